package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurRegisterAdapter;

/**
 * 注册. Reply: <code> and <msg> only, as BasicParser reads them.
 */
public class PurRegisterParser extends BasicParser<PurRegisterAdapter> {

	public PurRegisterParser(PurRegisterAdapter adapter) {
		super(adapter);
	}
}
