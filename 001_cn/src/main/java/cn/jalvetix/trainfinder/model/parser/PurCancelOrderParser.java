package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurCancelOrderAdapter;

/**
 * 取消订单. Reply: <code> and <msg> only, as BasicParser reads them.
 */
public class PurCancelOrderParser extends BasicParser<PurCancelOrderAdapter> {

	public PurCancelOrderParser(PurCancelOrderAdapter adapter) {
		super(adapter);
	}
}
