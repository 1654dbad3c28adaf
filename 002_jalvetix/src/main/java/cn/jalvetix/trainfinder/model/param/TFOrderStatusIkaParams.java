package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 查询代购订单中各车票的状态；orders 为 {"orders":[订单号…]}。
 */
public class TFOrderStatusIkaParams extends TFHttpParams {

	public TFOrderStatusIkaParams(String json) {
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/order/status");
		setParam("orders", json);
	}
}
