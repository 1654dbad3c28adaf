package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to an order submit: the sequence number the platform gave the order.
 */
public class PurSubmitOrderAdapter extends DefaultBasicAdapter {
	private String seqNo;

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
}
