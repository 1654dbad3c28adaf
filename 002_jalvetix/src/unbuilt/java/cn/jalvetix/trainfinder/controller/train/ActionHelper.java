/*
 * Runs a page's chain of configured network actions. The list key picks a map of ActionItems from
 * the shared Rules, runHandAction starts one action by name, and each finished request moves on to
 * the action its item names as next. Before each request, the action's parameters are filled from
 * the shared DataItemStorage and sent through the HTML service; the reply stream goes to the
 * running ActionItem in onDataParse. onHttpDownLoadDone forwards to the owning control first, then
 * schedules the next action, at once or after its delay through a Handler, or closes the loading
 * dialog. Rules, data and config are static, so every helper shares them.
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

public class ActionHelper implements NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener{
	
	private final String tag = "ActionHelper";

	protected TFHtmlService<TFDocItem> htmlService;
	/**
	 * Id of the last request sent. Callbacks with another id are not passed to the action and do
	 * not move the chain on.
	 */
	protected int htmlServiceId = -1;
	protected String mActionListKey = null;
	
	public static Rules mRules = new Rules();
	//核心库中统一用DataItemStorage来管理数据
	public static DataItemStorage mDataSource = new DataItemStorage();
	public static ConfigStorage mConfigStorage = new ConfigStorage();
		
	private NetworkManager.OnHttpDownloadListener mOnHttpDownloadListenerInControl; 
	private BaseControl mBaseControl;
	
	/**
	 * Set to an action's key each time a request is sent; the current and next actions are looked
	 * up from it.
	 */
	private String mCurrentRunningActionKey = "";
	
	/**
	 * Looked up in Rules on first use and then kept, so replacing the map under the same key in
	 * Rules later is not picked up.
	 */
	private HashMap<String, ActionItem> mActionList;
	
	
	private static final int MSG_RUN_ACTION = 100;			//若无delayTime属性,则无需使用handler,立即执行
	/**
	 * The no-argument Handler uses the looper of the thread that builds the helper, so delayed
	 * actions run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RUN_ACTION:
				LogUtils.e(tag, "MSG_RUN_ACTION");
				runNextActionItem();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	
	@SuppressWarnings("unchecked")
	public ActionHelper(NetworkManager.OnHttpDownloadListener onHttpDownloadListenerInControl, String actionListKey) {
		mOnHttpDownloadListenerInControl = onHttpDownloadListenerInControl;
		htmlService = (TFHtmlService<TFDocItem>) ServiceFactory.instant().createService(2);
		mActionListKey = actionListKey;
		// Every new helper passes the three shared stores to the application object.
		TrainFinderApplication.keepRuleDataInRAM(mRules, mDataSource, mConfigStorage);
	}
	
	/**
	 * Returns a new helper on each call, not a shared one.
	 */
	public static ActionHelper getInstance(NetworkManager.OnHttpDownloadListener onHttpDownloadListenerInControl, 
			String actionListKey) {
		ActionHelper action = new ActionHelper(onHttpDownloadListenerInControl, actionListKey);
		return action;
	}
	
	public void setControl(BaseControl control) {
		mBaseControl = control;
	}

	
	@Override
	public String onDataParse(int id, InputStream is) {
		// Replies to older requests are dropped: only the latest request's id reaches the running
		// action.
		if (htmlServiceId == id) {
			ActionItem act = getCurrentRunningAction();
			act.netRequestBack(is);
		}
		
		// The same text is returned whether or not the reply was handed on.
		return "Success";
	}
	
	@Override
	public void onHttpDownLoadDone(int id, String filePath) {
		// The control sees the reply first, while the current action is still the one just
		// finished; only then does the chain move on.
		mOnHttpDownloadListenerInControl.onHttpDownLoadDone(id, filePath);

		if (id == htmlServiceId) {
			if (isHaveNextAction()) {
				if (getCurrentRunningAction().getIsDismissDialog()) {
					LogUtils.e(tag, "getCurrentRunningAction().getIsDismissDialog()=true");
					mBaseControl.dismissLoadingDialog();
				}
				
				// If the page has been hidden, the chain stops here and no later actions are sent.
				if (!mBaseControl.getPageStatusIsShown()) {
					return;
				}
				
				// A next action with a delay of 0 or less runs at once. With a delay of 1500, for
				// example, MSG_RUN_ACTION is posted to run it after 1500 ms.
				int delayTime = getNextActionDelayTime();
				if (delayTime > 0) {
					mHandler.sendEmptyMessageDelayed(MSG_RUN_ACTION, delayTime);
				}
				else {
					runNextActionItem();
				}
				
			}
			else {
				mBaseControl.dismissLoadingDialog();
			}
		}
		
		// Any callback whose path is error_no_connect closes the dialog, whatever its id.
		if ("error_no_connect".equals(filePath)) {
			mBaseControl.dismissLoadingDialog();
		}

	}
	
	/**
	 * Builds and sends the request for the action after the current one. Returns that action, or
	 * null when there is no next action or no network.
	 */
	public ActionItem runNextActionItem() {
		ActionItem action = getNextAction();
		if (null != action) {
			List<TFParamItem> params = action.paramList;
			List<TFParamItem> tempParams = new LinkedList<TFParamItem>();
			// Each parameter with a key takes its value from the data item under that key. A
			// dataType 1 item fills the value, encrypted with server_encrypt when marked, and
			// httpNameKey may rename the parameter. A dataType 6 item expands into one parameter
			// per row, for example rows {"a","1"},{"b","2"} give a=1 and b=2. A parameter with no
			// key is sent as configured, while a key with no usable item drops the parameter.
			for(int i = 0;i < params.size();i++) {
				TFParamItem p = params.get(i);
				if (p.key != null) {
					DataItem dataItem = mDataSource.getDataItem(p.key);
					if (dataItem != null && dataItem.dataType == 1) {
						if (p.getIsEncrypt()) {
							// The configured parameter object itself is changed, so the value
							// stays on the shared ActionItem for later runs.
							p.value = StringUtils.server_encrypt(dataItem.getStringData());
						} else {
							p.value = dataItem.getStringData();
						}
						
						if (p.httpNameKey != null) {
							DataItem nameDataItem = mDataSource.getDataItem(p.httpNameKey);
							if (nameDataItem != null && (nameDataItem.isStringOK() == true)) {
								p.name = nameDataItem.getStringData();
							}
						}
						tempParams.add(p);
					} else if (dataItem != null && dataItem.dataType == 6) {
						String[][] temp = dataItem.getStringArrayTwoDimensionalData();
						for(int j = 0;j < temp.length;j++) {
							String[] pair = temp[j];
							if (pair != null && pair.length >= 2) {
								TFParamItem item = new TFParamItem();
								item.name = pair[0];
								item.value = pair[1];
								// Rows with a null or empty name are skipped here; runHandAction
								// keeps them.
								if (null != item.name && item.name.length() > 0) {
									tempParams.add(item);
								}
							}
						}
					}
				}
				else {
					tempParams.add(p);
				}
				
			}
			
			TFHtmlParams netParams = new TFHtmlParams(tempParams
					, action.getPost(), action.getParseEncode(), action.getIsEncode());
			// The helper is both the parse and the done listener, so the reply reaches onDataParse
			// and onHttpDownLoadDone under this id.
			htmlServiceId = htmlService.getDataFromService(netParams, this, this);
			// The running key changes only after sending; from here on getCurrentRunningAction
			// refers to the new action.
			mCurrentRunningActionKey = action.actionKey;
			
			if (action.getIsShowDialog()) {
				mBaseControl.showLoadingDialog();
			}
		}
		// The network check comes after the send. With no network, the request has still been
		// started, but the dialog is closed and null is returned.
		if (!isConnectInternet()) {
			if (null != mBaseControl) {
				mBaseControl.dismissLoadingDialog();
			}
			action = null;
		}
		
		return action;
	}
	
	protected boolean isHaveNextAction() {
		boolean isHave = false;
		
		ActionItem current = getCurrentRunningAction();
		if (null != current) {
			isHave = current.isHaveNextAction();
		}
		
		return isHave;
	}
	
	/**
	 * -1 stands for no delay: there is no next action, or its delay is 0 or less.
	 */
	protected int getNextActionDelayTime() {
		ActionItem a = getNextAction();
		if (null != a) {
			if (a.getdelayTime() > 0) {
				return a.getdelayTime();
			}
		}
		
		return -1;
	}
	
	/**
	 * With a null list key there is never a current action.
	 */
	public ActionItem getCurrentRunningAction() {
		if (null == mActionList && null != mActionListKey) {
			mActionList = mRules.mActionListMap.get(mActionListKey);
			// A missing list leaves mActionList null, so the lookup is tried again on the next
			// call; an empty list is kept.
			if (null == mActionList || mActionList.size() == 0) {
				return null;
			}
		}
		if (null != mActionList && mActionList.size() > 0) {
			if (null != mCurrentRunningActionKey) {
				return mActionList.get(mCurrentRunningActionKey);
			}
		}
		
		return null;
	}
	
	protected ActionItem getNextAction() {
		if (null == mActionList && null != mActionListKey) {
			mActionList = mRules.mActionListMap.get(mActionListKey);
			if (null == mActionList || mActionList.size() == 0) {
				return null;
			}
		}
		if (null != mActionList && mActionList.size() > 0) {
			ActionItem currentItem = getCurrentRunningAction();
			if (null != currentItem && currentItem.isHaveNextAction()) {
				// The next action is found, within the same list, by the key that the current item
				// names.
				return mActionList.get(currentItem.getNextActionKey());
			}
		}
		return null;
	}
	
	/**
	 * Starts the action named by key, whatever ran before; this is how a control begins a chain.
	 * Nothing is sent when the key is not in this page's list.
	 */
	public void runHandAction(String key) {
		LogUtils.e(tag, "runHandAction:key=" + key);
		if (null == mActionList && null != mActionListKey) {
			mActionList = mRules.mActionListMap.get(mActionListKey);
		}
		if (null != mActionList && mActionList.size() > 0) {
			ActionItem a = mActionList.get(key);
			if (null != a && null != a.actionKey && a.actionKey.equals(key)) {
				List<TFParamItem> params = a.paramList;
				List<TFParamItem> paramsTemp = new LinkedList<TFParamItem>();
				// Fills parameters the same way as runNextActionItem, except that dataType 6 rows
				// are added even when their name is empty.
				for(int j = 0;j < params.size();j++) {
					TFParamItem p = params.get(j);
					if (p.key != null) {
						DataItem dataItem = mDataSource.getDataItem(p.key);
						if (dataItem != null && dataItem.dataType == 1) {
							if (p.getIsEncrypt()) {
								p.value = StringUtils.server_encrypt(dataItem.getStringData());
							} else {
								p.value = dataItem.getStringData();
							}
							
							if (p.httpNameKey != null) {
								DataItem nameDataItem = mDataSource.getDataItem(p.httpNameKey);
								if (nameDataItem != null && nameDataItem.isStringOK()) {
									p.name = nameDataItem.getStringData();
								}
							}
							paramsTemp.add(p);
						} else if (dataItem != null && dataItem.dataType == 6){
							String[][] temp = dataItem.getStringArrayTwoDimensionalData();
							for(int k = 0;k < temp.length;k++) {
								String[] pair = temp[k];
								if (pair != null && pair.length >= 2) {
									TFParamItem item = new TFParamItem();
									item.name = pair[0];
									item.value = pair[1];
									paramsTemp.add(item);
								}
							}
							
						}
					}
					else {
						paramsTemp.add(p);
					}				
				}
				
				TFHtmlParams netParams = new TFHtmlParams(paramsTemp
						, a.getPost(), a.getParseEncode(), a.getIsEncode());
				htmlServiceId = htmlService.getDataFromService(netParams, this, this);
				mCurrentRunningActionKey = a.actionKey;
				
				if (a.getIsShowDialog()) {
					mBaseControl.showLoadingDialog();
				}
				
			}
		}
		
		// With no network, the dialog is closed after the attempt.
		if (!isConnectInternet()) {
			if (null != mBaseControl) {
				mBaseControl.dismissLoadingDialog();
			}
		}
	}
	
	/**
	 * Uses the application context, so it works before any control has an activity. It returns
	 * false when there is no active network.
	 */
	private boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) ContextSaveUtils.getAppContext()
				.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
}
