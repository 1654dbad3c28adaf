/*
 * Loads bank data, pays by bank code, and handles an optional mobile-number confirmation.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IPayBankListControl extends IControl {

	public void getBankListData();

	public void pay(String bankCode);

	public boolean isConfirmMobile();

	public String getOneMobileNoForUserConfirm();

	public void setMobileNoUserConfirmed(String mobileNo);

}
