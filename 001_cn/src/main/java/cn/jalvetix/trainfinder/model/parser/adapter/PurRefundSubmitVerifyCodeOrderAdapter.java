package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a refund pre-submit: the refund policy, the fee and the amount refunded.
 */
public class PurRefundSubmitVerifyCodeOrderAdapter extends DefaultBasicAdapter {
	public String policy;
	public String fee;
	public String refund;
}
