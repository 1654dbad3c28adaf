/*
 * Exposes a mobile-confirmation flag and insurance tips (two messages and a PDF URL), loads
 * insurances, confirms an address and email, optionally paying at once, and pays.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IPayIkaBankControl extends IControl {

	public boolean isConfirmMobile();
	public String getInsranceTipsMsg();
	public String getInsranceTipsMsgOld();
	public String getInsranceTipsPDFurl();
	public String getOneMobileNoForUserConfirm();
	public void getInsurances();

	public void confirmPhoneAddrss(String address7, String emailName);

	public void confirmPhoneAddrssAndPay(String address7, String EmailAddress);

	public void payIka();

}
