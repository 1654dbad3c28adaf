/*
 * Gets a verify code, initializes, then pays with verify code, mobile number and SMS code.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IPayCMBBankControl extends IControl {

	public void getVerifyCode();
	public void initCmb();
	public void payCMB(boolean isConfirmDialogFromGoPay, String verifyCode, String mobileNo, String smsCode);

}
