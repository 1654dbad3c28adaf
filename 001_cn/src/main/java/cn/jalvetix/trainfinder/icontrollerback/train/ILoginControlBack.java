/*
 * Reports the login flow's outcomes: a verification Bitmap, success with a TFUserItem, or failure.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import android.graphics.Bitmap;

import cn.jalvetix.trainfinder.model.item.TFUserItem;

public interface ILoginControlBack extends IControlBack {
	public void getLoginVerifyDone(Bitmap bitmap);
	public void loginSuccess(TFUserItem user);
	/**
	 * Failure passes back four strings: userag, userName, password and loginVerify.
	 */
	public void loginFail(String userag,String userName,String password,String loginVerify);
}
