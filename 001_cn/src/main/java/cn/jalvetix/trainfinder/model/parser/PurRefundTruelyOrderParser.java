package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurRefundTruelyOrderAdapter;

/**
 * 退票提交. Reply: <code> and <msg> only, as BasicParser reads them.
 */
public class PurRefundTruelyOrderParser extends BasicParser<PurRefundTruelyOrderAdapter> {

	public PurRefundTruelyOrderParser(PurRefundTruelyOrderAdapter adapter) {
		super(adapter);
	}
}
