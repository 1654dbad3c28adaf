package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurPayOrderAdapter;

/**
 * PayOrderParser under the name the order list uses; same reply format.
 */
public class PurPayOrderParser extends PayOrderParser {

	public PurPayOrderParser(PurPayOrderAdapter adapter) {
		super(adapter);
	}
}
