// Stand-in for the AMap search services SDK (com.amap.api.services, not available here): looks an address up with
// AMap's geocoding web service (restapi.amap.com/v3/geocode/geo; where the system property "trainfinder.server" is
// set, that server answers under the host's name) on a thread of its own, and answers the listener on the main
// thread with the SDK's codes: 0 found (the list may be empty), 27 no network, 32 key refused.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private static final String URL = "https://restapi.amap.com/v3/geocode/geo";

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				GeocodeResult result = null;
				int code;
				try {
					String server = System.getProperty("trainfinder.server");
					String url = (server == null ? URL : server + "/" + URL.substring(URL.indexOf("://") + 3))
							+ "?address=" + URLEncoder.encode(query.locationName, "UTF-8")
							+ "&city=" + URLEncoder.encode(query.city == null ? "" : query.city, "UTF-8");
					JSONObject answer = new JSONObject(get(url));
					if ("1".equals(answer.optString("status"))) {
						List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
						JSONArray geocodes = answer.optJSONArray("geocodes");
						for (int i = 0; geocodes != null && i < geocodes.length(); i++) {
							// "location" is "longitude,latitude".
							String[] location = geocodes.getJSONObject(i).getString("location").split(",");
							addresses.add(new GeocodeAddress(new LatLonPoint(Double.parseDouble(location[1]),
									Double.parseDouble(location[0]))));
						}
						result = new GeocodeResult(addresses);
						code = 0;
					} else {
						code = "INVALID_USER_KEY".equals(answer.optString("info")) ? 32
								: answer.optInt("infocode", 1900);
					}
				} catch (Exception e) {
					code = 27;
				}
				final GeocodeResult found = result;
				final int rCode = code;
				main.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGeocodeSearched(found, rCode);
						}
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
