/*
 * Runs chains of network requests described by rules. Each ActionItem comes from the static mRules
 * map under mActionListKey, fills its params from the shared mDataSource, and is sent through the
 * HTML service. When that download finishes, the helper starts the item named by getNextActionKey,
 * either at once or after a delay posted to mHandler. mRules, mDataSource and mConfigStorage are
 * static and shared by every instance. onDataParse hands the raw response to the current action,
 * and onHttpDownLoadDone forwards each completion to the control's listener before chaining. Call
 * setControl before any action runs, because the loading dialog and the page-shown check go
 * through mBaseControl.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFDocItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.param.TFHtmlParams;
import cn.jalvetix.trainfinder.rules.ActionItem;
import cn.jalvetix.trainfinder.rules.ConfigStorage;
import cn.jalvetix.trainfinder.rules.DataItem;
import cn.jalvetix.trainfinder.rules.DataItemStorage;
import cn.jalvetix.trainfinder.rules.Rules;
import cn.jalvetix.trainfinder.service.ServiceFactory;
import cn.jalvetix.trainfinder.service.TFHtmlService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ActionHelper implements NetworkManager.OnHttpDownloadListener,NetworkManager.OnDataParseListener {
	private final String tag = "ActionHelper";
	/**
	 * Maps an action key to its ActionItem. It is loaded lazily from mRules.mActionListMap on the
	 * first lookup and stays null while mActionListKey is null.
	 */
	private HashMap<String, ActionItem> mActionList;
	private Handler mHandler;
	private static final int MSG_RUN_ACTION = 100;
	
	private NetworkManager.OnHttpDownloadListener mOnHttpDownloadListenerInControl;//由于ActionHelper需要监听下载完成并作出相应处理，所以将它保存在此
	protected TFHtmlService<TFDocItem> htmlService;
	protected int htmlServiceId = -1;
	protected String mActionListKey = null;
	private String mCurrentRunningActionKey="";
	private BaseControl mBaseControl;
	
	public static Rules mRules = new Rules();
	public static DataItemStorage mDataSource = new DataItemStorage();
	public static ConfigStorage mConfigStorage = new ConfigStorage();
	
	public static ActionHelper getInstance(NetworkManager.OnHttpDownloadListener mOnHttpDownloadListenerInControl, String mActionListKey){
		ActionHelper action = new ActionHelper(mOnHttpDownloadListenerInControl, mActionListKey);
		return action;
	}
	
	public ActionHelper(NetworkManager.OnHttpDownloadListener onHttpDownloadListenerInControl, String mActionListKey){
		// The no-argument Handler binds to the Looper of the thread that builds this helper, so
		// delayed actions run on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_RUN_ACTION:
					LogUtils.e(tag, "MSG_RUN_ACTION");
					runNextActionItem();
					break;
				}
				super.handleMessage(msg);
			}
		};
		this.mOnHttpDownloadListenerInControl = onHttpDownloadListenerInControl;
		// The returned service is cast to TFHtmlService, and each request made with it later
		// returns a task id.
		htmlService = (TFHtmlService<TFDocItem>) ServiceFactory.instant().createService(2);
		this.mActionListKey = mActionListKey;
		// Every construction registers the same three static objects again.
		TrainFinderApplication.keepRuleDataInRAM(mRules, mDataSource, mConfigStorage);
	}
	
	public void setControl(BaseControl mBaseControl){
		this.mBaseControl = mBaseControl;
	}
	@Override
	public String onDataParse(int id, InputStream rawData) {
		// Only the response to the latest request is handed to the current action. Any other id is
		// ignored but still answers "Success".
		if (htmlServiceId == id) {
			ActionItem act = getCurrentRunningAction();	
			act.netRequestBack(rawData);
		}
		return "Success";
	}
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// The control's listener sees every completion first, including tasks this helper did not
		// start.
		mOnHttpDownloadListenerInControl.onHttpDownLoadDone(taskId, result);
		if (taskId == htmlServiceId) {
			if (this.isHaveNextAction()) {
				//如果页面已不在显示，则不执行下一个action
				if(!mBaseControl.getPageStatusIsShown()){
					return;
				}
				// 如果有延时时间，则延时执行下一条
				int delayTime = this.getNextActionDelayTime();
				if (delayTime > 0) {
					mHandler.sendEmptyMessageDelayed(MSG_RUN_ACTION, delayTime);
				} else {
					this.runNextActionItem();
				}
			}else{
				if(getCurrentRunningAction().getIsDismissDialog()){//由开关控制最后一个ACTION完成时是否关闭loading框
					mBaseControl.dismissLoadingDialog();
				}
			}
		}
		
		// 若网络错误, 则关闭loading框
		if("error_no_connect".equals(result)){
			mBaseControl.dismissLoadingDialog();
		}
	}
	/**
	 * Builds the params for the action that follows the current one, sends it, and makes it
	 * current. It returns null when there is no next action or no network. The request is sent
	 * before the connectivity check, so a null result does not mean nothing was sent.
	 */
	public ActionItem runNextActionItem() {
		ActionItem action = getNextAction();
		if (action != null) {
			List<TFParamItem> params = action.paramList;
			List<TFParamItem> tempParams = new LinkedList<TFParamItem>();
			for (int i = 0; i < params.size(); i++) {
				TFParamItem p = params.get(i);
				// A keyed param is filled from the data source. Type 1 gives a single string and
				// type 6 expands into name/value pairs. A missing item or any other type drops the
				// param.
				if (p.key != null) {
					DataItem dataItem = mDataSource.getDataItem(p.key);
					if (dataItem != null && dataItem.dataType == 1) {
						if(p.getIsEncrypt()){
							// The value is written into the ActionItem's own param object, so it
							// stays there for later runs of the same action.
							p.value = StringUtils.server_encrypt(dataItem.getStringData());
						}else{
							p.value = dataItem.getStringData();
						}
						// The field name can also come from the data source, but only when that
						// item passes isStringOK.
						if (p.httpNameKey != null) {
							DataItem nameDataItem = mDataSource.getDataItem(p.httpNameKey);
							if (nameDataItem != null && nameDataItem.isStringOK()) {
								p.name = nameDataItem.getStringData();
							}
						}
						tempParams.add(p);
					} else if (dataItem != null&& dataItem.dataType== 6) {
						String[][] temp = dataItem.getStringArrayTwoDimensionalData();
						// For example, {{"a","1"},{"","2"},{"b"}} yields the single param a=1. The
						// second pair is dropped for its empty name and the third because it has
						// fewer than two entries.
						for (int j = 0; j < temp.length; j++) {
							String[] pair = temp[j];
							if (pair != null && pair.length >= 2) {
								TFParamItem item = new TFParamItem();
								item.name = pair[0];
								item.value = pair[1];
								if(item.name!=null&&item.name.length()>0){
									tempParams.add(item);
								}
							}

						}
					}
				} else {
					tempParams.add(p);//	可能是一个url字段
				}

			}
			TFHtmlParams netParams = new TFHtmlParams(tempParams, action.getPost(), action.getParseEncode(), action.getIsEncode());
			// The new task id is stored so that onDataParse and onHttpDownLoadDone can match their
			// callbacks to this request.
			htmlServiceId = htmlService.getDataFromService(netParams, this,this);
			this.mCurrentRunningActionKey = action.actionKey;
			if(action.getIsShowDialog()){
				mBaseControl.showLoadingDialog();
			}
		} 
		//在执行的时候才判断网络连接是否可用
		if (!isConnectInternet()) {
			if (mBaseControl != null) {
				mBaseControl.dismissLoadingDialog();
			}
			action = null;
		}
		return action;
	}
	/**
	 * Asks the current action whether it links to another one. The result is false when nothing is
	 * current.
	 */
	protected boolean isHaveNextAction() {
		ActionItem a = getCurrentRunningAction();
		if (a != null) {
			return a.isHaveNextAction();
		}
		return false;
	}
	/**
	 * Returns -1 when there is no next action or its delay is not positive.
	 */
	protected int getNextActionDelayTime() {
		int delayTime = -1;
		ActionItem a = getNextAction();
		if (a != null) {
			if (a.getdelayTime() > 0) {
				delayTime = a.getdelayTime();
			}
		}
		return delayTime;
	}
	/**
	 * Returns null when the key is null, when the list is missing or empty, or when no action is
	 * stored under the current key.
	 */
	public ActionItem getCurrentRunningAction() {
		if (mActionList == null&&mActionListKey!=null) {
			mActionList = mRules.mActionListMap.get(mActionListKey);
			if(mActionList==null||mActionList.size()==0){
				return null;
			}
		}
		if(mActionList!=null&&mActionList.size()>0&&mCurrentRunningActionKey!=null){
			ActionItem a = mActionList.get(mCurrentRunningActionKey);
			return a;
		}else{
			return null;
		}
	}
	/**
	 * Walks one step from the current item through getNextActionKey. It returns null when no item
	 * is current or the current item has no successor.
	 */
	protected ActionItem getNextAction() {
		if (mActionList == null&&mActionListKey!=null) {
			mActionList = mRules.mActionListMap.get(mActionListKey);
			if(mActionList==null||mActionList.size()==0){
				return null;
			}
		}
		if(mActionList!=null&&mActionList.size()>0){
			ActionItem currentItem = getCurrentRunningAction();
			if(currentItem!=null&&currentItem.isHaveNextAction()){
				return mActionList.get(currentItem.getNextActionKey());
			}else{
				return null;
			}
		}
		return null;
	}
	/**
	 * Runs the named action straight away, whatever the chain position, and makes it current so
	 * later completions continue from its successor. Unlike runNextActionItem, it keeps pairs with
	 * empty names. It does nothing when the key is absent or the stored item's actionKey differs
	 * from the key.
	 */
	public void runHandAction(String key) {
		LogUtils.e(tag, "runHandAction:key="+key);
		if (mActionList == null&&mActionListKey!=null) {
			mActionList = mRules.mActionListMap.get(mActionListKey);
		}
		if(mActionList!=null&&mActionList.size()>0){
			ActionItem a = mActionList.get(key);
			if(a!=null&&a.actionKey!=null&&a.actionKey.equals(key)){
				List<TFParamItem> params = a.paramList;
				List<TFParamItem> paramsTemp = new LinkedList<TFParamItem>();
				for (int j = 0; j < params.size(); j++) {
					TFParamItem p = params.get(j);
					if (p.key != null) {
						DataItem dataItem = mDataSource.getDataItem(p.key);
						if (dataItem != null&& dataItem.dataType == 1) {
							if(p.getIsEncrypt()){
								p.value = StringUtils.server_encrypt(dataItem.getStringData());
							}else{
								p.value = dataItem.getStringData();
							}
							if (p.httpNameKey != null) {
								DataItem nameDataItem = mDataSource.getDataItem(p.httpNameKey);
								if (nameDataItem != null && nameDataItem.isStringOK()) {
									p.name = nameDataItem.getStringData();
								}
							}
							paramsTemp.add(p);
						} else if (dataItem != null&& dataItem.dataType == 6) {
							String[][] temp =dataItem.getStringArrayTwoDimensionalData();
							for (int k = 0; k < temp.length; k++) {
								String[] pair = temp[k];
								if (pair != null && pair.length >= 2) {
									TFParamItem item = new TFParamItem();
									item.name = pair[0];
									item.value = pair[1];
									paramsTemp.add(item);
								}
							}
						}
					} else {
						paramsTemp.add(p);
					}

				}
				TFHtmlParams netParams = new TFHtmlParams(paramsTemp, a.getPost(), a.getParseEncode(), a.getIsEncode());
				htmlServiceId = htmlService.getDataFromService(netParams, this,this);
				this.mCurrentRunningActionKey = a.actionKey;
				if(a.getIsShowDialog()){
					mBaseControl.showLoadingDialog();
				}
			}
		}

		//在执行的时候才判断网络连接是否可用
		if (!isConnectInternet()) {
			if (mBaseControl != null) {
				mBaseControl.dismissLoadingDialog();
			}
		}
	}
	
	/**
	 * True only when there is an active network and it reports isAvailable.
	 */
	private boolean isConnectInternet(){
		ConnectivityManager conManager = (ConnectivityManager) ContextSaveUtils.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	
}
