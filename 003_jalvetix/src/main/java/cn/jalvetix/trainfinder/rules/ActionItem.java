package cn.jalvetix.trainfinder.rules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

/**
 * One action of rules.xml: the request (its params, isPost, encoding, isEncodeParam), how its answer
 * is read (resultType) and parsed (its parsers, into ActionHelper.mDataSource), and which action
 * runs next (actionResult). Switch attributes are on for "Y" and off for "N"; isDismissDialog and
 * isEncodeParam are on when absent, isShowDialog and isPost off.
 */
public class ActionItem {
	private final String tag = "ActionItem";

	private static final int BACK_DATA_ELEMENTS = 0;
	private static final int BACK_DATA_STRING = 1;
	private static final int BACK_DATA_STREAM = 2;

	public String actionKey;
	public List<TFParamItem> paramList = new ArrayList<TFParamItem>();
	public ActionResult actionResult = new ActionResult();

	private List<ParserItem> mParserList = new LinkedList<ParserItem>();
	private int mBackDataType = BACK_DATA_ELEMENTS;
	private boolean mIsShowDialog = false;
	private boolean mIsDismissDialog = true;
	private boolean mIsPost = false;
	private boolean mIsEncode = true;
	private String mParseEncode;
	private int mDelayTime = 0;

	public ActionItem() {
	}

	public void setBackDataElements() {
		mBackDataType = BACK_DATA_ELEMENTS;
	}

	public void setBackDataString() {
		mBackDataType = BACK_DATA_STRING;
	}

	public void setBackDataStream() {
		mBackDataType = BACK_DATA_STREAM;
	}

	public void setIsShowDialog(String str) {
		mIsShowDialog = "Y".equals(str);
	}

	public boolean getIsShowDialog() {
		return mIsShowDialog;
	}

	public void setIsDismissDialog(String str) {
		mIsDismissDialog = !"N".equals(str);
	}

	public boolean getIsDismissDialog() {
		return mIsDismissDialog;
	}

	public void setPost(String str) {
		mIsPost = "Y".equals(str);
	}

	public boolean getPost() {
		return mIsPost;
	}

	public void setIsEncode(String str) {
		mIsEncode = !"N".equals(str);
	}

	public boolean getIsEncode() {
		return mIsEncode;
	}

	public void setParseEncode(String encode) {
		mParseEncode = encode;
	}

	public String getParseEncode() {
		return mParseEncode;
	}

	/**
	 * The delay in milliseconds before this action runs as the next one of a chain.
	 */
	public void setdelayTime(String str) {
		try {
			mDelayTime = str == null ? 0 : Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			mDelayTime = 0;
		}
	}

	public int getdelayTime() {
		return mDelayTime;
	}

	public void setParamList(List<TFParamItem> list) {
		paramList = list != null ? list : new ArrayList<TFParamItem>();
	}

	public void setParserList(List<ParserItem> list) {
		mParserList = list != null ? list : new LinkedList<ParserItem>();
	}

	/**
	 * The key the controllers tell this action's answer by: the resultKey element, else the action
	 * key.
	 */
	public String getActionResultKey() {
		return actionResult.mActionResultKey != null ? actionResult.mActionResultKey : actionKey;
	}

	public String getNextActionKey() {
		return actionResult.getNextActionKey();
	}

	public boolean isHaveNextAction() {
		return getNextActionKey() != null;
	}

	/**
	 * Reads the answer the way resultType says and runs every parser over it.
	 */
	public void netRequestBack(InputStream in) {
		DataItem input = new DataItem();
		try {
			if (mBackDataType == BACK_DATA_STREAM) {
				input.setInputStreamData(readBytes(in));
			} else if (mBackDataType == BACK_DATA_STRING) {
				String encode = mParseEncode == null || mParseEncode.length() == 0 ? "UTF-8" : mParseEncode;
				input.setStringData(new String(readBytes(in), encode));
			} else {
				input.setElementData(Jsoup.parse(in, mParseEncode == null || mParseEncode.length() == 0 ? null
						: mParseEncode, ""));
			}
		} catch (IOException e) {
			LogUtils.e(tag, "netRequestBack(): " + actionKey + ": " + e);
			input.setError();
		}
		for (ParserItem parser : mParserList) {
			parser.parse(input, ActionHelper.mDataSource);
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Which action follows: the first next element whose expectation holds, else nextActionKey.
	 * An expectation looks at the data under expResultKey: "ok" holds when it is there and sound,
	 * "error" when it is not, "equals" and "contains" compare its string with expectResultValue.
	 */
	public static class ActionResult {
		private String mActionResultKey;
		private String mNextSingleActionKey;
		private final List<String[]> mNextItems = new LinkedList<String[]>();

		public void setActionResultKey(String key) {
			mActionResultKey = key != null && key.length() > 0 ? key : null;
		}

		public void setNextSingleActionKey(String key) {
			mNextSingleActionKey = key != null && key.length() > 0 ? key : null;
		}

		public void addNextItem(String expResultKey, String expectResultType, String expectResultValue,
				String nextActionKey) {
			mNextItems.add(new String[] { expResultKey, expectResultType, expectResultValue, nextActionKey });
		}

		public String getNextActionKey() {
			for (String[] next : mNextItems) {
				if (isExpected(ActionHelper.mDataSource.getDataItem(next[0]), next[1], next[2])) {
					return next[3];
				}
			}
			return mNextSingleActionKey;
		}

		private static boolean isExpected(DataItem data, String type, String value) {
			boolean ok = data != null && data.isDataOK();
			if ("ok".equals(type)) {
				return ok;
			} else if ("error".equals(type)) {
				return !ok;
			}
			String str = data != null ? data.getStringData() : null;
			if ("equals".equals(type)) {
				return str != null && str.equals(value);
			} else if ("contains".equals(type)) {
				return str != null && value != null && str.contains(value);
			}
			return false;
		}
	}
}
