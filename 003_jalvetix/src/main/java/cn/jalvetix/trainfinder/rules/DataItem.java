package cn.jalvetix.trainfinder.rules;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jsoup.nodes.Element;

/**
 * One value in DataItemStorage. dataType tells what it holds: 0 nothing (an error), 1 a string,
 * 2 parsed html elements, 3 a stream (kept as bytes, so it can be read more than once),
 * 5 a string array, 6 a two-dimensional string array.
 */
public class DataItem {
	public static final int TYPE_ERROR = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_ELEMENTS = 2;
	public static final int TYPE_STREAM = 3;
	public static final int TYPE_STRING_ARRAY = 5;
	public static final int TYPE_STRING_ARRAY_TWO_DIMENSIONAL = 6;

	public int dataType = TYPE_ERROR;
	private Object mData;

	public DataItem() {
	}

	public static DataItem getStringDataItem(String str) {
		DataItem item = new DataItem();
		item.setStringData(str);
		return item;
	}

	public void setError() {
		dataType = TYPE_ERROR;
		mData = null;
	}

	public boolean isDataOK() {
		return dataType != TYPE_ERROR && mData != null;
	}

	public void setStringData(String str) {
		set(TYPE_STRING, str);
	}

	public String getStringData() {
		return dataType == TYPE_STRING ? (String) mData : null;
	}

	public boolean isStringOK() {
		return dataType == TYPE_STRING && mData != null;
	}

	public void setStringArrayData(String[] strs) {
		set(TYPE_STRING_ARRAY, strs);
	}

	public String[] getStringArrayData() {
		return dataType == TYPE_STRING_ARRAY ? (String[]) mData : null;
	}

	public boolean isStringArrayOK() {
		return dataType == TYPE_STRING_ARRAY && mData != null;
	}

	public void setStringArrayTwoDimensionalData(String[][] strs) {
		set(TYPE_STRING_ARRAY_TWO_DIMENSIONAL, strs);
	}

	public String[][] getStringArrayTwoDimensionalData() {
		return dataType == TYPE_STRING_ARRAY_TWO_DIMENSIONAL ? (String[][]) mData : null;
	}

	public boolean isArrayTwoDimensionalOK() {
		return dataType == TYPE_STRING_ARRAY_TWO_DIMENSIONAL && mData != null;
	}

	public void setInputStreamData(byte[] data) {
		set(TYPE_STREAM, data);
	}

	public InputStream getInputStreamData() {
		return dataType == TYPE_STREAM && mData != null ? new ByteArrayInputStream((byte[]) mData) : null;
	}

	public boolean isStreamDataOK() {
		return dataType == TYPE_STREAM && mData != null;
	}

	public void setElementData(Element element) {
		set(TYPE_ELEMENTS, element);
	}

	public Element getElementData() {
		return dataType == TYPE_ELEMENTS ? (Element) mData : null;
	}

	private void set(int type, Object data) {
		if (data == null) {
			setError();
		} else {
			dataType = type;
			mData = data;
		}
	}
}
