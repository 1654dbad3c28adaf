package cn.jalvetix.trainfinder.model.param;

import java.util.List;

/**
 * The country list for passports, read with Jackson from a JSON file: {"listCountry":[{"id","value"}]}.
 */
public class PassPortCountryData {
	public List<PassPortCountry> listCountry;

	/**
	 * id is the country code sent with the passenger, value the name shown.
	 */
	public static class PassPortCountry {
		public String id;
		public String value;
	}
}
