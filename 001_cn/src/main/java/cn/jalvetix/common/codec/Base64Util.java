package cn.jalvetix.common.codec;

import android.util.Base64;

/** Base64 解码（android.util.Base64）；Base64Utils 是它的别名 */
public class Base64Util {

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
