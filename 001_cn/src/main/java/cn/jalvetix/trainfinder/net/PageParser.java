/*
 * Static helpers over Jsoup and java.util.regex for reading HTML responses. Both parseStream
 * overloads parse a stream with a fixed path as the base URI; one uses UTF-8 and the other a given
 * charset, and either returns null if parsing throws. select runs a CSS query on an Elements set,
 * and extractFirstMatch returns the first regex match or an empty string.
 */
package cn.jalvetix.trainfinder.net;

import android.util.Log;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageParser {

	public static Document parseStream(InputStream in) {
		Log.e("jsoup","jsoupParse(InputStream in)");
		Document doc = null;
		try {
			// Jsoup uses the third argument to resolve relative links. A parse error is printed
			// and null is returned, so callers must check for null.
			doc = Jsoup.parse(in, "UTF-8", "/mnt/sdcard/Android/data/cn.jalvetix.trainfinder/cache/cache.temp");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return doc;
	}
	
	public static Document parseStream(InputStream in,String charset) {
		Log.e("jsoup","jsoupParse(InputStream in)");
		Document doc = null;
		try {
			doc = Jsoup.parse(in, charset, "/mnt/sdcard/Android/data/cn.jalvetix.trainfinder/cache/cache.temp");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return doc;
	}
	
	public static Elements select(Elements ele, String cssQuery) {
		Elements tmpEle = ele.select(cssQuery);
		return tmpEle;
	}

	/**
	 * Returns the whole first match, not a capture group. For example, src "seat 12 left" with
	 * regex "\\d+" gives "12", and no match gives "". A bad regex throws PatternSyntaxException,
	 * which is not caught.
	 */
	public static String extractFirstMatch(String src, String regex) {
		String temp = "";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(src);
		if (mat.find()) {
			temp = mat.group();
		}
		Log.d("regex","temp="+temp);
		return temp;
	}
	
}
