/*
 * Exposes the inherited HTTP client to script code. Each request method reads a script object with
 * the keys method, url, data, headers and referer, and turns headers into Apache Header objects.
 * Most methods turn data into form pairs; sendRequestWithBody turns it into a raw body string. The
 * superclass performs the call, and the result is converted back into something a script can use.
 * addCookie edits the client's cookie list through the inherited getCookies and setCookies.
 */
package com.jalvetix.js;

import com.jalvetix.common.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

public class JsHttp extends HttpClient {
	
	private Scriptable scope;

	public JsHttp(String charset, Scriptable scope) {
		super(charset);
		this.scope = scope;
	}

	public Scriptable sendRequest(NativeObject params) throws IOException {
		
		// method and url must be present. data and headers must be script objects or absent,
		// because they are cast below.
		String method = params.get("method").toString();
		String url = params.get("url").toString();
		NativeObject data = (NativeObject) params.get("data");
		NativeObject headers = (NativeObject) params.get("headers");
		List<Header> headerList = new ArrayList<Header>();
		// Both spellings are checked. If a script passes both, two Referer headers go out,
		// followed by the entries of headers in key order.
		if (params.get("referer") != null) {
			headerList.add(new BasicHeader("referer", params.get("referer")
					.toString()));
		}
		if (params.get("Referer") != null) {
			headerList.add(new BasicHeader("Referer", params.get("Referer")
					.toString()));
		}
		
		if (headers != null) {
			for (Object key : headers.keySet()) {
				headerList.add(new BasicHeader(key.toString(), headers.get(key).toString()));
			}
		}
		
		return Context.toObject(super.sendRequest(method, url,
				headerList.toArray(new Header[0]),
				objectToNameValuePairs(data) ), scope);
	}
	
	/**
	 * Returns JSON text holding statusCode and content, instead of a wrapped string. Only the
	 * lowercase referer key is honoured here.
	 */
	public Object sendRequest2(NativeObject params) throws IOException {
		
		String method = params.get("method").toString();
		String url = params.get("url").toString();
		NativeObject data = (NativeObject) params.get("data");
		NativeObject headers = (NativeObject) params.get("headers");
		List<Header> headerList = new ArrayList<Header>();
		if (params.get("referer") != null) {
			headerList.add(new BasicHeader("referer", params.get("referer")
					.toString()));
		}
		
		if (headers != null) {
			for (Object key : headers.keySet()) {
				headerList.add(new BasicHeader(key.toString(), headers.get(key).toString()));
			}
		}
		Response2 response = super.sendRequest2(method, url,
				headerList.toArray(new Header[0]),
				objectToNameValuePairs(data) );
		
		JSONObject json = new JSONObject();
		try {
			json.put("statusCode", response.statusCode);
			json.put("content", response.content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public Scriptable sendRequestWithBody(NativeObject params) throws IOException {
		
		String method = params.get("method").toString();
		String url = params.get("url").toString();
		NativeObject data = (NativeObject) params.get("data");
		NativeObject headers = (NativeObject) params.get("headers");
		List<Header> headerList = new ArrayList<Header>();
		if (params.get("referer") != null) {
			headerList.add(new BasicHeader("referer", params.get("referer")
					.toString()));
		}
		if (params.get("Referer") != null) {
			headerList.add(new BasicHeader("Referer", params.get("Referer")
					.toString()));
		}
		
		if (headers != null) {
			for (Object key : headers.keySet()) {
				headerList.add(new BasicHeader(key.toString(), headers.get(key).toString()));
			}
		}
		
		// Only values are used, and each non-null value overwrites the one before. For data
		// {a:"x", b:"y"} the body is "y". Absent or empty data sends "".
		String body = "";
		if (data != null) {
			for (Object key : data.keySet()) {
				if (data.get(key) != null)
					body = data.get(key).toString();
			}
		}
		// Only the response content reaches the script, while the status is dropped.
		return Context.toObject(super.sendRequestWithBody(method, url,
				headerList.toArray(new Header[0]), body).content, scope);
	}
	
	/**
	 * No method key is read here. The URL, the form pairs and the headers are passed on as they
	 * are.
	 */
	public InputStream getStream(NativeObject params) throws IOException {
		
		String url = params.get("url").toString();
		NativeObject data = (NativeObject) params.get("data");
		NativeObject headers = (NativeObject) params.get("headers");
		List<Header> headerList = new ArrayList<Header>();
		if (params.get("referer") != null) {
			headerList.add(new BasicHeader("referer", params.get("referer")
					.toString()));
		}
		
		if (headers != null) {
			for (Object key : headers.keySet()) {
				headerList.add(new BasicHeader(key.toString(), headers.get(key).toString()));
			}
		}
		
		Header[] headerArray = headerList.toArray(new Header[0]);
		
		return super.getStream(url, objectToNameValuePairs(data), headerArray);
	}
	
	public void addCookie(NativeObject cookieParam) throws IOException {
		if (cookieParam != null) {
			List<Cookie> cookies = new ArrayList<Cookie>();
			// Every cookie with the new name is dropped, and the new one goes in at the last
			// matching index. For [A,B,C] with a new B, the list becomes [A,C] and B is inserted
			// at index 1, giving [A,B,C]. With no match, the cookie is appended.
			List<Cookie> currentCookies = getCookies();
			// the new cookie takes the place of the one it replaces
			int position = currentCookies.size();
			for (int i = 0; i < currentCookies.size(); i++) {
				Cookie cookie = currentCookies.get(i);
				if (cookieParam.get("name").equals(cookie.getName())) {
					position = i;
				} else {
					cookies.add(cookie);
				}
			}
				
			BasicClientCookie cookie = 
				new BasicClientCookie((String) cookieParam.get("name"), (String) cookieParam.get("value"));
			cookie.setDomain((String) cookieParam.get("domain"));
			cookie.setPath((String) cookieParam.get("path"));
			// When the name matched more than once, the list has shrunk past position. For
			// [A,B,B], position is 2 but the list is [A], so min puts the cookie at index 1.
			cookies.add(Math.min(position, cookies.size()), cookie);
			
			setCookies(cookies);
		}
	}
	
	/**
	 * Keys keep script order, and a null value becomes an empty string. For example, {q:null}
	 * sends q= with nothing after it.
	 */
	private List<NameValuePair> objectToNameValuePairs(NativeObject data) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (data != null) {
			for (Object key :  data.keySet() ) {
				if (data.get(key) != null) {
					nvps.add(new BasicNameValuePair(key.toString(), data.get(key).toString()));
				} else nvps.add(new BasicNameValuePair(key.toString(), ""));
			}
		}
		
		return nvps;
	}

	public static void main(String[] args) {
	}
}
