package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;

public class TFOrderStatusIkaAdapter extends BasicAdapter<TFOrderStatusIkaItem> {

	/**
	 * Result codes of the refund and resign requests (JSON replies).
	 */
	public String refundCode;
	public String resignCode;
}
