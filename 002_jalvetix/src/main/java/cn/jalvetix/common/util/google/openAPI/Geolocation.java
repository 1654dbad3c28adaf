/*
 * Estimates the device position from the serving cell tower. The code reads the cell location and
 * network operator through TelephonyManager and builds a GSM or CDMA request in JSON. It posts
 * that to a Google location endpoint through HttpExecutor, and setCityInfo turns the JSON reply
 * into an Address. Every failure along the way, from missing cell data to network or JSON errors,
 * ends as a null result from getMyPosition.
 */
package cn.jalvetix.common.util.google.openAPI;

import android.location.Address;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jalvetix.common.net.http.HttpExecutor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geolocation {
	
	/**
	 * All cell data is read through this on each getMyPosition call, so results follow the phone's
	 * current cell.
	 */
	private TelephonyManager mTelephonyManager;
	
	/**
	 * Public Constructor
	 * 
	 * @param telephonyManager
	 */
	public Geolocation(TelephonyManager telephonyManager){
		mTelephonyManager = telephonyManager;
	}
	
	/**
	 * Get the current position
	 * 
	 * @return
	 */
	public Address getMyPosition(){
		Address mAddress = null;
		try {
			JSONObject object = getPostParam();
			// getPostParam gives null when there is no cell location, the operator string is under
			// five characters, or the phone is neither GSM nor CDMA.
			if(object == null){
				return mAddress;
			}
			
			HttpPost mHttpPost = new HttpPost("http://www.google.com/loc/json");
			StringEntity se = new StringEntity(object.toString());
			mHttpPost.setEntity(se);
			
			@SuppressWarnings("unchecked")
			HttpExecutor<Address> executor = new HttpExecutor<Address>(mHttpPost) {

				@Override
				protected Address onSuccess(InputStream stream) {
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
						StringBuffer sb = new StringBuffer();
						String result = reader.readLine();
						while (result != null) {
							sb.append(result);
							result = reader.readLine();
						}

						// The whole body is joined into one string and parsed as JSON before the
						// address fields are pulled out.
						return setCityInfo(new JSONObject(sb.toString()));

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			mAddress = (Address) executor.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAddress;
	}
	
	/**
	 * JSONObject data into the white field objects
	 * 
	 * @param mObj
	 * @return
	 */
	private Address setCityInfo(JSONObject mObj) {
		// latitude, longitude and city are required, and any missing one turns the result into
		// null. Country name and code use optString, so a missing value is stored as an empty
		// string.
		Address mAddress = null;
		try {
			mAddress = new Address(Locale.CHINA);
			JSONObject loca = mObj.getJSONObject("location");
			JSONObject addr = loca.getJSONObject("address");

			mAddress.setLatitude(loca.getDouble("latitude"));
			mAddress.setLongitude(loca.getDouble("longitude"));
			mAddress.setLocality(addr.getString("city"));
			mAddress.setCountryName(addr.optString("country"));
			mAddress.setCountryCode(addr.optString("country_code"));

		} catch (JSONException e) {
			e.printStackTrace();
			mAddress = null;
		}
		return mAddress;
	}
	
	/**
	 * Create the GSM JSON Object
	 * 
	 * @param location
	 * @param carrier
	 * @return
	 */
	private JSONObject createGsmSendData(CellLocation location,String carrier){
		JSONObject object;
		try {
			// A location that is not a GsmCellLocation, or a non-numeric operator string, throws
			// here and is caught, giving null.
			GsmCellLocation gsmLocation = (GsmCellLocation) location;
			
			int cid = gsmLocation.getCid();
			int lac = gsmLocation.getLac();
			// The first three characters are the country code and the next two the network code;
			// for example, "12345" gives mcc 123 and mnc 45.
			int mcc = Integer.valueOf(carrier.substring(0, 3));
			int mnc = Integer.valueOf(carrier.substring(3, 5));
			
			object = new JSONObject();
			object.put("version", "1.1.0");
			object.put("host", "ditu.google.cn");
			object.put("address_language", "zh_CN");
			object.put("request_address", true);
			object.put("radio_type", "gsm");
			
			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("cell_id", cid);
			data.put("location_area_code", lac);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", mnc);
			array.put(data);
			object.put("cell_towers", array);
			
		} catch (Exception e) {
			object = null;
		}
		
		return object;
	}
	
	/**
	 * Create the CDMA JSON Object
	 * 
	 * @param location
	 * @param carrier
	 * @return
	 */
	private JSONObject createCdmaSendData(CellLocation location,String carrier){
		JSONObject object;
		try {
			
			CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
			
			int bid = cdmaLocation.getBaseStationId();
			int sid = cdmaLocation.getSystemId();
			int nid = cdmaLocation.getNetworkId();
			// Only the country code comes from the operator string here; the network values come
			// from the CDMA cell itself.
			int mcc = Integer.valueOf(carrier.substring(0, 3));
			
			object = new JSONObject();
			object.put("version", "1.1.0");
			object.put("host", "maps.google.com");
			object.put("address_language", "zh_CN");
			object.put("request_address", true);
			object.put("radio_type", "cdma");

			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			// The CDMA values go into the GSM-style field names: base station id as cell_id,
			// network id as location_area_code and system id as mobile_network_code.
			data.put("cell_id", bid);
			data.put("location_area_code", nid);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", sid);
			array.put(data);
			object.put("cell_towers", array);
			
		} catch (Exception e) {
			object = null;
		}
		
		return object;
	}
	
	private JSONObject getPostParam() throws Exception {
		JSONObject object = null;
		
		CellLocation location = mTelephonyManager.getCellLocation();
		String carrier = mTelephonyManager.getNetworkOperator();
		
        // Requiring at least five characters keeps the substring(0, 5) calls in the create methods
        // within bounds.
        if(location == null || carrier == null || carrier.length()<5){
        	return  object;
        }
        
        // Phone types other than GSM and CDMA leave object null, so no request is sent.
        switch(mTelephonyManager.getPhoneType()){
	    	case TelephonyManager.PHONE_TYPE_GSM:
	    		object = createGsmSendData(location,carrier);
	    		break;
	    	case TelephonyManager.PHONE_TYPE_CDMA:
	    		object = createCdmaSendData(location,carrier);
	    		break;
	    }
        
        return object;
	}
	
}
