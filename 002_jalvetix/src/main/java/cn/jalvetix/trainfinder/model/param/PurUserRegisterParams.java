package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 代购用户注册；base 为公共参数。
 */
public class PurUserRegisterParams extends TFHttpParams {

	public PurUserRegisterParams(TFHttpParams base, String mobile, String password, String verifyCode, String inviteCode) {
		copyParams(base);
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/user/register");
		setParam("mobile", mobile);
		setParam("password", password);
		setParam("verify_code", verifyCode);
		setParam("invite_code", inviteCode);
	}
}
