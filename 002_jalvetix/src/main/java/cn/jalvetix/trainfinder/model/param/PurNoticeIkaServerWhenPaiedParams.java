package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 代购订单支付完成后通知服务器。
 */
public class PurNoticeIkaServerWhenPaiedParams extends TFHttpParams {

	public PurNoticeIkaServerWhenPaiedParams(String orderId) {
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/order/paid");
		setParam("order_id", orderId);
	}
}
