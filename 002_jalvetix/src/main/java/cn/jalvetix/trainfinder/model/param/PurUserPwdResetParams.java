package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 代购用户重设密码；base 为公共参数。
 */
public class PurUserPwdResetParams extends TFHttpParams {

	public PurUserPwdResetParams(TFHttpParams base, String mobile, String password, String verifyCode) {
		copyParams(base);
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/user/reset_password");
		setParam("mobile", mobile);
		setParam("password", password);
		setParam("verify_code", verifyCode);
	}
}
