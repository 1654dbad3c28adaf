package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a web pay request: the (URL-encoded) address of the payment page.
 */
public class PurPayOrderWebAdapter extends DefaultBasicAdapter {
	private String urlString;

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
}
