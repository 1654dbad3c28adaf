/*
 * Fetches the flight ticket list as XML and parses it into the FlightAdapter that this service
 * owns. The parser also receives the stored context. getTicketListDataFromService records the
 * context and the task id, and onDataParse handles only the response with that id. The generic
 * getDataFromService starts nothing and returns 0.
 */
package cn.jalvetix.trainfinder.service;

import android.content.Context;
import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.FlightItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.FlightNewParser;
import cn.jalvetix.trainfinder.model.parser.adapter.FlightAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class FlightTicketListService<E extends FlightItem>
		extends BasicService<E, FlightAdapter> {
	/**
	 * -1 until a ticket list request has been started.
	 */
	private int mGetTicketListTaskID = -1;
	public FlightTicketListService() {
		adapter = new FlightAdapter();
	}
	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return 0;
	}

	public FlightAdapter getAdapter() {
		return adapter;
	}
	
	public int getTicketListDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener, Context context) {
		// FlightNewParser receives mContext, so it has to be set before the response arrives.
		mContext = context;
		mGetTicketListTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(param, httpListener, this));
		return mGetTicketListTaskID;
	}
	
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		// Only the response to the latest ticket list request is parsed. Any other id returns
		// null.
		if (id == mGetTicketListTaskID) {
			try {
				// The list is emptied before parsing, so each response replaces earlier results
				// instead of adding to them. If parsing then throws, the old entries are already
				// gone.
				adapter.getList().clear();
				Xml.parse(is, Xml.Encoding.UTF_8, new FlightNewParser(adapter, mContext));
				// Reached only when Xml.parse finishes without an IOException or SAXException.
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
