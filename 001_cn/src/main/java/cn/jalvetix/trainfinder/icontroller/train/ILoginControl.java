/*
 * Login actions: get or refresh a verification code; log in with user name, password and code.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface ILoginControl extends IControl {

	public void getLoginVerifyCode();

	public void login(String userName, String password, String verificationCode);

	public void refreshLoginVerifyCode();

}
