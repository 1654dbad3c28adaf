package com.jalvetix.util;

import java.io.IOException;
import java.io.InputStream;

/** 以 UTF-8 读出整个流 */
public class StreamUtil {

	public static String readAll(InputStream in) throws IOException {
		return new String(IoUtils.readBytes(in), "UTF-8");
	}
}
