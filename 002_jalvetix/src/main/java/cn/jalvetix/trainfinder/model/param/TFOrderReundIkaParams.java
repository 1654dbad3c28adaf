package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 通知服务器退票；tickets 为 {"number","tickets":[{key,fee,amount}]}。
 */
public class TFOrderReundIkaParams extends TFHttpParams {

	public TFOrderReundIkaParams(String json) {
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/order/refund");
		setParam("tickets", json);
	}
}
