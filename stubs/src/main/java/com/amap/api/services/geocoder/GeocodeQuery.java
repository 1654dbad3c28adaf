// Stand-in for the AMap search services SDK (com.amap.api.services, not available here): what to look up, an
// address and the city to look in.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
