package cn.jalvetix.trainfinder.model.param;

/**
 * 获取服务可用状态（level、value、time）。
 */
public class TFAvaliabilityParams extends TFIkaParams {

	public TFAvaliabilityParams() {
		setParam("uri", "/client/availability");
		setParam("client_agent", "Android");
	}
}
