package cn.jalvetix.trainfinder.iview.purchasing;

import cn.jalvetix.trainfinder.model.item.TFUserItem;

/**
 * The screen that IPurUserSysControl answers: the result of each account request.
 */
public interface PurCallback {

	public void onLoginSuccess(TFUserItem user);

	public void onLoginFailed(String message);

	public void onVerifyCodeSent(boolean isSent, String message);

	public void onRegisterResult(boolean isSuccess, String message);

	public void onResetPasswordResult(boolean isSuccess, String message);
}
