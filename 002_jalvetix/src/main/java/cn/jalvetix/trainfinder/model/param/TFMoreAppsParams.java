package cn.jalvetix.trainfinder.model.param;

/**
 * 获取推荐应用列表。
 */
public class TFMoreAppsParams extends TFIkaParams {

	public TFMoreAppsParams() {
		setParam("uri", "/client/apps");
		setParam("client_agent", "Android");
	}
}
