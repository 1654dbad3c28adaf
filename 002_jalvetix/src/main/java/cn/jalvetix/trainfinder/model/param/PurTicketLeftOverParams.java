package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 上报代购订单所购车次的余票数。
 */
public class PurTicketLeftOverParams extends TFHttpParams {

	public PurTicketLeftOverParams(String seqNo, String leftTicket) {
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/order/ticket_left");
		setParam("seq_no", seqNo);
		setParam("left_ticket", leftTicket);
	}
}
