package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 未登录时获取临时用户 id（uid）。
 */
public class PurUserGetTempUserIdParams extends TFHttpParams {

	public PurUserGetTempUserIdParams() {
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/user/temp_id");
	}
}
