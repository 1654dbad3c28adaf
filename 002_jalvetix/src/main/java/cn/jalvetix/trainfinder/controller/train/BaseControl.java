/*
 * Base for the train controls. The constructor asks the subclass for a download listener and an
 * action-list key, builds a new ActionHelper from them and registers itself with it. The helper
 * can then open or close this control's loading dialog and read its page flag. The static data
 * store is the helper's shared DataItemStorage, so every control reads and writes the same items.
 * An activity must be set with setContextToControl before any loading dialog can appear.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.app.Activity;
import android.app.Dialog;

import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.rules.DataItemStorage;

/**
 * 此control为其他control类的基类，维护一个ActionHelper\n
 * 提供setContext、设置网络请求处理回调对象(设置回调对象为子类)\n
 * 提供loading dialog等初始化功能\n
 * mDataSource中保存数据，供核心库区分页面\n
 */
public abstract class BaseControl{
	private static final String tag = "BaseControl";
	
	protected ActionHelper mActionHelper;
	private Dialog mDialog;

	protected Activity mActivityContext;
	protected Activity context;						//同一个页面，供ControlFactory生成的control使用
	protected static DataItemStorage mDataSource;
	
	private boolean mIsPageShown = true;				//每次生成一个页面，设置为true，切换窗口等，则设置为false，供核心处理机器回执后的loading窗口、输入框等做处理
	

	protected abstract NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener();
	protected abstract String initActionHelperActionListKey();
	
	public BaseControl() {
		// The two abstract methods run here, inside the base constructor and before the subclass
		// constructor body, so their results must not depend on subclass fields.
		mActionHelper = ActionHelper.getInstance(initActionHelperOnHttpDownloadListener()
				, initActionHelperActionListKey());	

		mActionHelper.setControl(this);
		mDataSource = ActionHelper.mDataSource;
		mIsPageShown = true;
	}
	
	public void setContextToControl(Activity act) {
		mActivityContext = act;
		context = act;
	}
	
	public void setPageStatus(boolean isPageShown) {
		mIsPageShown = isPageShown;
	}
	
	public boolean getPageStatusIsShown() {
		return mIsPageShown;
	}
	
	public void showLoadingDialog() {

		try{
			// A dialog is built only when none is visible; with no activity set, the call does
			// nothing.
			if ((mDialog == null || !mDialog.isShowing()) && mActivityContext != null) {
				mDialog = DialogUtils.getDialog(mActivityContext);
				mDialog.show();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void showLoadingDialog(String msg) {

		try{
			// If a dialog is already up, only its text changes, so repeated calls don't stack
			// dialogs.
			if (mDialog != null && mDialog.isShowing()) {
				DialogUtils.setShowLoadingText(mDialog, msg);
			} else if(mActivityContext != null) {
					mDialog = DialogUtils.getDialog(mActivityContext, msg);
					mDialog.show();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void dismissLoadingDialog() {

		try{
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				// Cleared after dismissing, so both show methods build a new dialog next time.
				mDialog = null;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** A request has come back: the loading dialog goes. */
	protected void finishRequest() {
		dismissLoadingDialog();
	}
    

}
