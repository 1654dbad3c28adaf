package cn.jalvetix.trainfinder.html;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlUtils {

	/**
	 * Parses a page; the charset comes from the page itself, UTF-8 when it names none.
	 */
	public static Document jsoupParse(InputStream is) throws IOException {
		return Jsoup.parse(is, null, "");
	}

	/**
	 * Returns the first match of regex in str: its first group when the pattern has one, else the
	 * whole match. Null when either is null or nothing matches.
	 */
	public static String regex(String str, String regex) {
		if (str == null || regex == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(str);
		if (!m.find()) {
			return null;
		}
		return m.groupCount() > 0 ? m.group(1) : m.group();
	}
}
