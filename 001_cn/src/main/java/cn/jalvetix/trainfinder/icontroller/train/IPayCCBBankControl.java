/*
 * Init and a verify-code fetch, then three steps taking card details, SMS code and verify code.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IPayCCBBankControl extends IControl {

	public void ccbInit();
	public void getVerifyCode();
	public void payCCBStep1(String cardNo, String cardPwd);
	public void payCCBStep2(String smsCode);
	public void payCCBStep3(String verifyCode);
}
