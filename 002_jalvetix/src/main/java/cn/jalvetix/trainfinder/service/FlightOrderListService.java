/*
 * Requests the flight order list as XML and parses the response into the FlightOrderAdapter that
 * this service owns. getOrderListDataFromService records the caller's context and the task id.
 * onDataParse acts only when the incoming id equals that recorded id. getDataFromService is inert
 * and returns 0, so orders are fetched only through the dedicated method.
 */
package cn.jalvetix.trainfinder.service;

import android.content.Context;
import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.FlightOrderItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.FlightOrderParser;
import cn.jalvetix.trainfinder.model.parser.adapter.FlightOrderAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class FlightOrderListService<E extends FlightOrderItem>
		extends BasicService<E, FlightOrderAdapter> {
	/**
	 * -1 until the first order list request, which means no response matches before one is
	 * started.
	 */
	private int mGetOrderListTaskID = -1;
	public FlightOrderListService() {
		adapter = new FlightOrderAdapter();
	}
	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return 0;
	}

	public FlightOrderAdapter getAdapter() {
		return adapter;
	}
	
	public int getOrderListDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener, Context context) {
		// The context goes into the shared mContext field of the base class.
		mContext = context;
		mGetOrderListTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(param, httpListener, this));
		return mGetOrderListTaskID;
	}
	
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		// A response from any other task is ignored and yields null.
		if (id == mGetOrderListTaskID) {
			try {
				// Parses straight into the shared adapter, so callers read the orders from
				// getAdapter once "Success" comes back.
				Xml.parse(is, Xml.Encoding.UTF_8, new FlightOrderParser(adapter));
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
