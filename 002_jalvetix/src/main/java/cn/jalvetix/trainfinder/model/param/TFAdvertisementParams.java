package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.trainfinder.TrainFinderApplication;

/**
 * 获取广告（banner）列表。
 */
public class TFAdvertisementParams extends TFIkaParams {

	public TFAdvertisementParams() {
		setParam("uri", "/client/banners");
		setParam("client_agent", "Android");
		setParam("client_version", TrainFinderApplication.VERSION);
	}
}
