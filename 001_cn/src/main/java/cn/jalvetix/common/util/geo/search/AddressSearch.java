package cn.jalvetix.common.util.geo.search;

import android.location.Address;

import cn.jalvetix.common.util.google.openAPI.GeoCoding;

import java.io.IOException;
import java.util.List;

/** 按地名查坐标，见 GeoCoding */
public class AddressSearch extends GeoCoding {

	public List<Address> search(String locationName) throws IOException {
		return getFromLocationName(locationName);
	}
}
