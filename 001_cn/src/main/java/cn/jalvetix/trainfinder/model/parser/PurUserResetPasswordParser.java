package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurUserResetPasswordAdapter;

/**
 * 重置密码. Reply: <code> and <msg> only, as BasicParser reads them.
 */
public class PurUserResetPasswordParser extends BasicParser<PurUserResetPasswordAdapter> {

	public PurUserResetPasswordParser(PurUserResetPasswordAdapter adapter) {
		super(adapter);
	}
}
