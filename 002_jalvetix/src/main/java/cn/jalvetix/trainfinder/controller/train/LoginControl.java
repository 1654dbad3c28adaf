/*
 * Drives the login page. It fetches or refreshes the verify-code image, writes the user's name,
 * password and code into the shared data store, and starts the login action chain. ActionHelper
 * runs the actions and calls onHttpDownLoadDone here for each finished request. That method looks
 * at the key of the action just run to decide what the reply means: it builds the logged-in user
 * or passes back the error texts. Results reach the page only through the ILoginControlBack it was
 * given.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.icontroller.train.ILoginControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.ILoginControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.rules.DataItem;

import com.jalvetix.trainPlatform.domain.TFUserItem;

public class LoginControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, ILoginControl{

	private ILoginControlBack mILoginControlBack;
	
	public LoginControl(IControlBack iLoginControlBack) {
		// The cast throws ClassCastException if the given back-end is not an ILoginControlBack.
		mILoginControlBack = (ILoginControlBack) iLoginControlBack;
		
		// Cookies are cleared when the control is built, so requests from this page start without
		// cookies from earlier ones.
		NetworkManager.clearCookies();			
	}
	
	public void getLoginVerifyCode() {
		mActionHelper.runHandAction("action_verify_code");
		
		
	}
	
	public void refreshLoginVerifyCode() {
		mActionHelper.runHandAction("action_refresh_verify_code");
	}
	
	public void login(String userName, String password, String verifyCode) {
		
		//清除datastorage中数据
		mDataSource.removeByKey("input_login_user_name");
		mDataSource.removeByKey("input_login_user_password");
		mDataSource.removeByKey("input_login_rand_code");

		// Old results are removed too, so the reply handler can't read a name or error left over
		// from an earlier try.
		mDataSource.removeByKey("res_login_error_1");
		mDataSource.removeByKey("res_login_error_2");
		mDataSource.removeByKey("res_login_error_3");
		mDataSource.removeByKey("res_login_error_4");
		mDataSource.removeByKey("res_login_login_name");
		
		// The earlier values are cleared even when an argument is null, so a null argument leaves
		// the store without inputs and sends no request.
		if (userName == null || password == null || verifyCode == null) {
			return;
		}
		
		//设置新的
		DataItem dataItem = new DataItem();
		dataItem.setStringData(userName.toString());
		mDataSource.putDataItem("input_login_user_name", dataItem);

		DataItem dataItem1 = new DataItem();
		dataItem1.setStringData(password.toString());
		mDataSource.putDataItem("input_login_user_password", dataItem1);

		DataItem dataItem2 = new DataItem();
		dataItem2.setStringData(verifyCode.toString());
		mDataSource.putDataItem("input_login_rand_code", dataItem2);
		
		showLoadingDialog("正在登录");
		
		// The chain begins at action_pre_login, and ActionHelper reads the inputs stored above
		// when it fills that action's parameters. Success or failure is judged later, when the
		// action whose result key is action_login finishes.
		mActionHelper.runHandAction("action_pre_login");
		
		CacheUtils.setLoginUserNamePassword(userName, password);
	}

	@Override
	public void onHttpDownLoadDone(int id, String filePath) {

		// ActionHelper calls this before it moves to the next action, so the current action is
		// still the one whose reply just came in.
		String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
		if (key != null && key.equals("action_login")) {
			DataItem data = mDataSource.getDataItem("res_login_login_name");
			// A login-name result that passes isStringOK counts as success. The name and password
			// come from the inputs login() stored.
			if (null != data && data.isStringOK()) {
				
				TFUserItem user = new TFUserItem();
	            DataItem userName = mDataSource.getDataItem("input_login_user_name");
	            DataItem userPassword = mDataSource.getDataItem("input_login_user_password");
	            user.userName = userName.getStringData();
	            user.password = userPassword.getStringData();
	            user.realName = data.getStringData();
				CacheUtils.setUser(user);
				TrainOrderSession.setLoginUser(user);
				// The passenger list is set to null so the new user starts without the previous
				// list.
				TrainOrderSession.setPassengerList(null);
				
				
				mILoginControlBack.loginSuccess(user);
			}
			else {
				//登录失败，返回错误信息
				loginFail();
			}
			
			dismissLoadingDialog();
		}
		else if (key != null && key.equals("action_verify_code")) {
			DataItem verifyData = mDataSource.getDataItem("res_login_verify_code");
			// Only items whose dataType is 3 are decoded, since they are read as a stream. If
			// decoding yields no bitmap, the page is not called.
			if (null != verifyData && verifyData.dataType == 3) {
				Bitmap mVerifyCodeBitmap = BitmapFactory.decodeStream(verifyData.getInputStreamData());
				if (mVerifyCodeBitmap != null) {
					mILoginControlBack.getLoginVerifyDone(mVerifyCodeBitmap);
				}
			} 
		}
		
	}
	
	private void loginFail() {
        
        // login() cleared these four items before sending, so any value found here came from this
        // reply.
        DataItem data1 = mDataSource.getDataItem("res_login_error_1");
        DataItem data2 = mDataSource.getDataItem("res_login_error_2");
        DataItem data3 = mDataSource.getDataItem("res_login_error_3");
        DataItem data4 = mDataSource.getDataItem("res_login_error_4");
        
        // 失败时并非每个错误项都有值
        mILoginControlBack.loginFail(data1 != null ? data1.getStringData() : null,
        		data2 != null ? data2.getStringData() : null,
        		data3 != null ? data3.getStringData() : null,
        		data4 != null ? data4.getStringData() : null);
        
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// The control itself receives the download callbacks that ActionHelper forwards.
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		// Names the list in the rules that holds this page's actions.
		return "list_action_login";
	}

}
