package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 通知服务器改签；tickets 为 {"order","tickets":[{key,type,fee,amount}]}。
 */
public class TFOrderResignIkaParams extends TFHttpParams {

	public TFOrderResignIkaParams(String json) {
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/order/resign");
		setParam("tickets", json);
	}
}
