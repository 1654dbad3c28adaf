/*
 * Drives a three-step CCB payment: tips before init, init errors, a verification-code Bitmap, then
 * one result per step. Only step 1 returns a payId, along with a network-success flag.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import android.graphics.Bitmap;

public interface IPayCCBBankControlBack extends IControlBack {

	// 初始化前的提示信息
	public void ccbPayTipsShowContent(boolean resume, String tips);

	// 初始化失败
	public void ccbInitError(String tips);

	// 获取验证码
	public void getVerifyCodeDone(Bitmap bitmap);

	// 第一次支付
	public void payCCBStep1Back(boolean netWorkSuccess, String tips,
			String payId);

	// 第二次支付
	public void payCCBStep2Back(boolean resume, String tips);

	// 第三次支付
	public void payCCBStep3Back(boolean resume, String tips);
}
