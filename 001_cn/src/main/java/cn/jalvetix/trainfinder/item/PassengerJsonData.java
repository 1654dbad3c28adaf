/*
 * Holds one passenger's details as public String fields with no methods or checks, so callers read
 * and write every field directly.
 */
package cn.jalvetix.trainfinder.item;

import java.io.Serializable;

public class PassengerJsonData implements Serializable {
	public String allEncStr;
	public String passengerTypeCode;
	public String isSave;
	public String name;
	public String countryCode;
	public String certNo;
	public String certCode;
	public String mobile;
	public String seatCode;
	public String seatCode2;
	public String gender;
	public String gatValidDateEnd;
	public String gatBornDate;
}
