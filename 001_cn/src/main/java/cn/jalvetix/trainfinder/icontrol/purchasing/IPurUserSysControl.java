package cn.jalvetix.trainfinder.icontrol.purchasing;

import cn.jalvetix.trainfinder.icontroller.train.IControl;
import cn.jalvetix.trainfinder.model.item.TFUserItem;

/**
 * The agent-platform account presenter: login, SMS code, registration, password reset and the
 * saved login choices.
 */
public interface IPurUserSysControl extends IControl {

	public void login(String telNo, String password);

	public void register(String telNo, String password, String verificationCode);

	public void resetPassword(String mobile, String newPassword, String verifyCode);

	public void sendVerifyCode(String telNo, boolean needVoice);

	public void setAutoLogin(boolean isAutoLogin);

	public void setSavePasswords(boolean isSavePassword);

	public boolean isAutoLogin();

	public boolean isSavePasswords();

	public TFUserItem getSavedUser();
}
