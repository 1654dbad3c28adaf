/*
 * Reports CMB payment events: tip messages, parameter errors, a verification-code Bitmap and a
 * final result paired with a network-success flag.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import android.graphics.Bitmap;

public interface IPayCMBBankControlBack extends IControlBack {

	// 提示信息
	public void cmbTipsShowMsg(boolean flag, String ret);

	// 支付参数传递不正确；
	public void payCMBParamsError(String s);

	// 获取验证码
	public void getVerifyCodeDone(Bitmap bitmap);

	// 支付结果返回
	public void payCMBDone(boolean netWorkSuccess, String result);
}
