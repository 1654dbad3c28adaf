package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.common.util.Constants;

/**
 * Parameters of a request to the app's own server (Constants.TF_IKA_SERVER_URL); the subclass sets
 * the "uri" and its fields.
 */
public class TFIkaParams extends TFHttpParams {

	public TFIkaParams() {
		setParam(MAIN, Constants.TF_IKA_SERVER_URL);
	}
}
