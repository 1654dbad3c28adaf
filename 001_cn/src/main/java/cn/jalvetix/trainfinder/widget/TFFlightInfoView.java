package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.jalvetix.trainfinder.TrainJsEngine;

/** The route line over the ticket list: from city → to city and the date, the cities by the script's getCityName. */
public class TFFlightInfoView extends TextView {

	private String fromCityName;
	private String toCityName;

	public TFFlightInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoute(Context context, String fromStationName, String toStationName, String dateText) {
		fromCityName = (String) TrainJsEngine.getInstance().callFunction("getCityName", fromStationName);
		toCityName = (String) TrainJsEngine.getInstance().callFunction("getCityName", toStationName);
		setText(fromCityName + " → " + toCityName + "  " + dateText);
	}

	public String getFromCityName() {
		return fromCityName;
	}

	public String getToCityName() {
		return toCityName;
	}
}
