package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.trainfinder.TrainFinderApplication;

/**
 * 获取规则模板（version、template）。
 */
public class TFRuleXmlParams extends TFIkaParams {

	public TFRuleXmlParams() {
		setParam("uri", "/client/rules");
		setParam("client_version", TrainFinderApplication.VERSION);
	}
}
