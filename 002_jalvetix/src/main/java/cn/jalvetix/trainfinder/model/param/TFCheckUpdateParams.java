package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.trainfinder.TrainFinderApplication;

/**
 * 检查客户端新版本。
 */
public class TFCheckUpdateParams extends TFIkaParams {

	public TFCheckUpdateParams() {
		setParam("uri", "/client/update");
		setParam("client_agent", "Android");
		setParam("client_version", TrainFinderApplication.VERSION);
	}
}
