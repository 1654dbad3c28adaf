/*
 * Builds feedback-submission parameters; a null contact is sent as an empty string, while the
 * feedback text passes unchanged.
 */
package cn.jalvetix.trainfinder.model.param;

public class TFSuggestionParams extends TFIkaParams {

	public TFSuggestionParams(String back, String contact) {
		/**添加路径**/
		setParam("uri", "/client/feedback");
		
		setParam("contact", null == contact ? "" : contact);
		setParam("feedback", back);
	}

}
