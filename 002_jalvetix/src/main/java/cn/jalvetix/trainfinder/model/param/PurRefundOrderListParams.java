package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 代购订单退票。
 */
public class PurRefundOrderListParams extends TFHttpParams {

	public PurRefundOrderListParams(String seqNo, String orderNo) {
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/order/refund_ticket");
		setParam("seq_no", seqNo);
		setParam("order_no", orderNo);
	}
}
