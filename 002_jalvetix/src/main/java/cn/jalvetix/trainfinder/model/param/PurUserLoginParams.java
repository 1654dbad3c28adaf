package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 代购用户登录；base 为公共参数。
 */
public class PurUserLoginParams extends TFHttpParams {

	public PurUserLoginParams(TFHttpParams base, String mobile, String password) {
		copyParams(base);
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/user/login");
		setParam("mobile", mobile);
		setParam("password", password);
	}
}
