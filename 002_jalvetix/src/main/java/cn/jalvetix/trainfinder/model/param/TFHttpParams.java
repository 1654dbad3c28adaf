package cn.jalvetix.trainfinder.model.param;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The parameters of one request to a server. Two names are not sent: "new_main" is the server
 * address and "uri" the path under it; every other name/value pair is a request parameter, sent in
 * the order set.
 */
public class TFHttpParams {
	public static final String MAIN = "new_main";
	public static final String URI = "uri";

	private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();

	public TFHttpParams() {
	}

	/**
	 * Sets a parameter; a later value for the same name replaces the earlier one.
	 */
	public void setParam(String name, String value) {
		for (int i = 0; i < mParams.size(); i++) {
			if (mParams.get(i).getName().equals(name)) {
				mParams.set(i, new BasicNameValuePair(name, value));
				return;
			}
		}
		addParam(name, value);
	}

	/**
	 * Adds a parameter even if the name is already there (forms that repeat a name).
	 */
	protected void addParam(String name, String value) {
		mParams.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Sets every parameter of base (the common ones) on this request; null sets nothing.
	 */
	protected void copyParams(TFHttpParams base) {
		if (base != null) {
			for (NameValuePair pair : base.mParams) {
				setParam(pair.getName(), pair.getValue());
			}
		}
	}

	public String getParam(String name) {
		for (NameValuePair pair : mParams) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}

	/**
	 * The address: "new_main" followed by "uri" (either may be missing).
	 */
	public String getUrl() {
		String main = getParam(MAIN);
		String uri = getParam(URI);
		return (main == null ? "" : main) + (uri == null ? "" : uri);
	}

	/**
	 * The request parameters, without "new_main" and "uri".
	 */
	public List<NameValuePair> getParams() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (NameValuePair pair : mParams) {
			if (!MAIN.equals(pair.getName()) && !URI.equals(pair.getName())) {
				result.add(pair);
			}
		}
		return result;
	}

	/**
	 * Whether the parameters go in a POST body; otherwise they go in the query string of a GET.
	 */
	public boolean isPost() {
		return true;
	}

	/**
	 * The character set of the request parameters and of the reply.
	 */
	public String getEncoding() {
		return "UTF-8";
	}
}
