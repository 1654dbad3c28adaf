package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;

/**
 * The insurances offered for an order, one per ticket, and the fee type they are charged under.
 */
public class PurGetInsuranceAdapter extends BasicAdapter<PurInsuranceItem> {
	public String feeType;
}
