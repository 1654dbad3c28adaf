package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a flight order cancel: code and message, and the airline's service line, name and pay
 * limit.
 */
public class FlightCancelResultAdapter extends DefaultBasicAdapter {
	public String code;
	public String message;
	public String telephone;
	public String companyName;
	public String payLimitTime;
}
