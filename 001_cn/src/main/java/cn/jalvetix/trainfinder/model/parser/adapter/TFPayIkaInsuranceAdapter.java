package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;

public class TFPayIkaInsuranceAdapter extends BasicAdapter<TFPayIkaInsuranceItem> {

	public String mFeeType;
}
