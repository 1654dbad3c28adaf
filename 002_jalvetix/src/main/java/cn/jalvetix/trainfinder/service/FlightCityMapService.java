/*
 * Downloads the flight city map as XML through NetworkManager and parses it into the
 * TrainFlightCityMapAdapter that this service owns and exposes through getAdapter.
 * getCityMapDataFromService keeps the returned task id, so onDataParse parses only the response to
 * the latest such request. The generic getDataFromService starts nothing and returns 0.
 */
package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TrainFlightCityMapItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TrainFlightCityMapParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TrainFlightCityMapAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class FlightCityMapService<E extends TrainFlightCityMapItem> extends BasicService<E, TrainFlightCityMapAdapter> {
	/**
	 * -1 marks that no city map request has been started yet.
	 */
	private int mGetCityMapTaskID = -1;
	public FlightCityMapService() {
		adapter = new TrainFlightCityMapAdapter();
	}
	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return 0;
	}

	public TrainFlightCityMapAdapter getAdapter() {
		return adapter;
	}
	
	public int getCityMapDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		// Passing this as the parse listener is what routes the response stream back to
		// onDataParse together with this task id.
		mGetCityMapTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(param, httpListener, this));
		return mGetCityMapTaskID;
	}
	
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		// Responses for any other task id return null and leave the adapter untouched.
		if (id == mGetCityMapTaskID) {
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new TrainFlightCityMapParser(adapter));
				// "Success" is returned only when the parse finishes without an IOException or
				// SAXException. Otherwise the result stays null.
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
