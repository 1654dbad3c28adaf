package cn.jalvetix.trainfinder.model.param;

import java.util.List;

import cn.jalvetix.trainfinder.model.item.TFParamItem;

/**
 * Parameters of one rule action (rules.xml): the param named "url" is the address, the others are
 * sent in rule order. isPost, the reply's encoding and whether the values are URL-encoded come from
 * the action's attributes.
 */
public class TFHtmlParams extends TFHttpParams {
	public static final String URL = "url";

	private final boolean mIsPost;
	private final String mParseEncode;
	private final boolean mIsEncode;

	public TFHtmlParams(List<TFParamItem> params, boolean isPost, String parseEncode, boolean isEncode) {
		mIsPost = isPost;
		mParseEncode = parseEncode;
		mIsEncode = isEncode;
		if (params != null) {
			for (TFParamItem item : params) {
				if (URL.equals(item.name)) {
					setParam(MAIN, item.value);
				} else if (item.name != null) {
					addParam(item.name, item.value);
				}
			}
		}
	}

	@Override
	public boolean isPost() {
		return mIsPost;
	}

	/**
	 * The reply's character set; UTF-8 when the action names none.
	 */
	@Override
	public String getEncoding() {
		return mParseEncode == null || mParseEncode.length() == 0 ? super.getEncoding() : mParseEncode;
	}

	/**
	 * Whether the values are URL-encoded when sent.
	 */
	public boolean isEncode() {
		return mIsEncode;
	}
}
