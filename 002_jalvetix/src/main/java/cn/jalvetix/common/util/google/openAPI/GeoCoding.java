/*
 * Turns a place name or a latitude/longitude pair into android Address objects by calling a Google
 * geocoding JSON endpoint over HTTP. The public methods build a query fragment, and getGeoCoding
 * fetches and parses the reply through HttpExecutor. getAddress then walks the results up to a
 * cap. For each result it fills locality-style fields through a static table of per-type handlers
 * and sets coordinates with parseGeometry. Failures in the request helpers become null, and
 * getAddress returns null for a non-OK status or any JSON error, so callers must handle a null
 * list as well as an empty one.
 */
package cn.jalvetix.common.util.google.openAPI;

import android.location.Address;

import cn.jalvetix.common.net.http.HttpExecutor;
import cn.jalvetix.common.util.ServerSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoding {
	/** Constant mapping type */
	private static final String TYPE_DEFAULT = "";
	private static final String TYPE_ROUTE = "route";
	private static final String TYPE_SUBLOCALITY = "sublocality";
	private static final String TYPE_LOCALITY = "locality";
	private static final String TYPE_ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
	private static final String TYPE_COUNTRY = "country";
	
	/** Mapping type  */
	private static Map<String, Handler> mHandlerMap = initHandlerMap();
	
	/**
	 * Upper bound on the returned list size; zero or a negative value makes getAddress return an
	 * empty list for any OK reply.
	 */
	private int mMaxResults = 10;
	
	/**
	 * Set the maximum return result
	 * @param maxResults
	 */
	public void setMaxResults(int maxResults){
		mMaxResults = maxResults;
	}
	
	/**
	 * Latitude and longitude from the coordinates of 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public List<Address> getFromLatLon(double latitude, double longitude) throws IOException{
		return getAddress(getGeoCodingByLatLon(latitude, longitude));
	}
	
	/**
	 * From the address information available to the coordinates of
	 * @param locationName
	 * @return
	 */
	public List<Address> getFromLocationName(String locationName) throws IOException{
		return getAddress(getGeoCodingByAddress(locationName));
	}
	
	/**
	 * Google OPEN API address descriptions
	 * 
	 * @param address
	 * @return
	 */
	private JSONObject getGeoCodingByAddress(String address) {
		try {
			// An exception here, including a null address, is printed and turned into a null
			// reply, which getAddress maps to a null list.
			return getGeoCoding("address="+URLEncoder.encode(address));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Google OPEN API latitude and longitude for search data
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	private JSONObject getGeoCodingByLatLon(double latitude, double longitude) {
		try {
			// Coordinates are concatenated with Java's default double formatting, for example 39.9
			// and 116.4 giving "latlng=39.9,116.4".
			return getGeoCoding("latlng="+latitude+","+longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Google OPEN API search data
	 * 
	 * @param mode
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws Exception
	 */
	private JSONObject getGeoCoding(String mode) throws IllegalStateException, IOException, Exception {
		// The query fragment sits after "?", followed by fixed sensor and Chinese-language
		// parameters; the finished URL is passed through ServerSetting.url before the GET.
		String url = String.format("http://ditu.google.cn/maps/api/geocode/json?%s&sensor=false&language=zh-CN", mode);
		@SuppressWarnings("unchecked")
		HttpExecutor<JSONObject> executor = new HttpExecutor<JSONObject>(new HttpGet(ServerSetting.url(url))) {

			@Override
			protected JSONObject onSuccess(InputStream stream) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
					StringBuffer sb = new StringBuffer();
					// Lines are joined without separators, which JSON parsing tolerates; a read or
					// parse error yields null.
					String result = reader.readLine();
					while (result != null) {
						sb.append(result);
						result = reader.readLine();
					}

					return new JSONObject(sb.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		return (JSONObject) executor.execute();
	}
	
	/**
	 * JSONObject address data into the address
	 * 
	 * @param mObj
	 * @return
	 */
	private List<Address> getAddress(JSONObject mObj) {
		try {
			// A reply without a "status" key throws JSONException, caught below, so it also yields
			// null.
			if (mObj != null && "OK".equalsIgnoreCase(mObj.getString("status"))) {
				List<Address> mList = new ArrayList<Address>();
				Address mAddress;
				JSONObject result;
				JSONArray array = mObj.getJSONArray("results");
				
				int size = array.length();
				// For example, 15 results with the default cap of 10 give 10 iterations; results
				// dropped below can make the list shorter still.
				size = (size>mMaxResults) ? mMaxResults : size;
				for (int i = 0; i < size; i++) {
					result = (JSONObject) array.get(i);
					mAddress = new Address(Locale.CHINA);
					parseAddressComponents(result.optJSONArray("address_components"), mAddress);
					
					// Only results with numeric lat and lng are kept. A missing "location" object
					// throws and ends the whole call with null, not just this result.
					if (parseGeometry(result.optJSONObject("geometry"), mAddress)) {
						// This runs after the component handlers, so it replaces any route name
						// set there with the full formatted address.
						mAddress.setThoroughfare(result.optString("formatted_address"));
						mAddress.setFeatureName(result.optJSONArray("types").optString(0));
						mList.add(mAddress);
					}
				}
				
				return mList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Property JSON
	 * 
	 * @param array
	 * @param mAddress
	 * @throws JSONException
	 */
	private void parseAddressComponents(JSONArray array, Address mAddress) throws JSONException {
		if (array != null) {
			int size = array.length();
			JSONObject temp;
			JSONArray tempArray;

			for (int i = 0; i < size; i++) {
				temp = array.getJSONObject(i);
				tempArray = temp.optJSONArray("types");
				if (tempArray != null) {
					// Only a component's first type picks the handler. Types with no entry in the
					// map get no handler, and a missing first type falls back to the empty key.
					Handler handler = mHandlerMap.get(tempArray.optString(0, TYPE_DEFAULT));
					if (handler != null) {
						handler.setType(temp.optString("long_name"),temp.optString("short_name"),mAddress);
					}
				}
				// Every component also becomes an address line at its own index, whatever its
				// type, so line order follows the reply's component order.
				mAddress.setAddressLine(i, temp.optString("long_name"));
			}
		}
	}
	
	/**
	 * Coordinate information and resolution
	 * 
	 * @param mObj
	 * @param mAddress
	 * @return
	 * @throws JSONException
	 */
	private boolean parseGeometry(JSONObject mObj, Address mAddress) throws JSONException {
		boolean isOk = false;
		if (mObj != null) {
			JSONObject location = mObj.getJSONObject("location");
			
			// optDouble gives NaN for a missing or non-numeric value, which the check below
			// rejects.
			double lat = location.optDouble("lat");
			double lon = location.optDouble("lng");
			
			if(!Double.isNaN(lat) && !Double.isNaN(lon)){
				mAddress.setLatitude(lat);
				mAddress.setLongitude(lon);
				isOk = true;
			}else{
				isOk = false;
			}
		}
		return isOk;
	}
	
	/**
	 * Runs once, when the class initialises mHandlerMap. It maps each component type to the
	 * Address setter it fills, and only the country entry uses the short name too.
	 */
	protected static Map<String,Handler> initHandlerMap() {
		Map<String,Handler> map = new HashMap<String,Handler>();
		
		// The empty-key handler does nothing, so components without a first type still get an
		// address line.
		map.put(TYPE_DEFAULT, new Handler() {
			@Override
			public void setType(String longName, String shortName, Address mAddress) {
				
			}
		    
		});
		
		map.put(TYPE_ROUTE, new Handler() {
			@Override
			public void setType(String longName, String shortName, Address mAddress) {
				mAddress.setThoroughfare(longName);
			}
		});
		
		map.put(TYPE_SUBLOCALITY, new Handler() {
			@Override
			public void setType(String longName, String shortName, Address mAddress) {
				mAddress.setSubLocality(longName);
			}
			
		});
		
		map.put(TYPE_LOCALITY, new Handler() {
			@Override
			public void setType(String longName, String shortName, Address mAddress) {
				mAddress.setLocality(longName);
			}
			
		});
		
		map.put(TYPE_ADMINISTRATIVE_AREA_LEVEL_1, new Handler() {
			@Override
			public void setType(String longName, String shortName, Address mAddress) {
				mAddress.setAdminArea(longName);
			}
			
		});
		
		map.put(TYPE_COUNTRY, new Handler() {
			@Override
			public void setType(String longName, String shortName, Address mAddress) {
				mAddress.setCountryName(longName);
				mAddress.setCountryCode(shortName);
			}
			
		});
		
		return map;
	}
	
	/**
	 * One callback per component type, writing the component's names into the Address being built.
	 */
	abstract static class Handler{
		public abstract void setType(String longName,String shortName,Address mAddress);
	}
}
