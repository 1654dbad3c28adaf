package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurSmsVerifyCodeAdapter;

/**
 * 短信验证码. Reply: <code> and <msg> only, as BasicParser reads them.
 */
public class PurSmsVerifyCodeParser extends BasicParser<PurSmsVerifyCodeAdapter> {

	public PurSmsVerifyCodeParser(PurSmsVerifyCodeAdapter adapter) {
		super(adapter);
	}
}
