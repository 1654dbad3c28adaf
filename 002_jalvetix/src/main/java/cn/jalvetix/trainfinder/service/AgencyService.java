package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.AgencyParser;
import cn.jalvetix.trainfinder.model.parser.adapter.AgencyAdapter;

import java.io.InputStream;

/**
 * Downloads the ticket agencies near a place.
 */
public abstract class AgencyService<E extends AgencyItem> extends BasicService<E, AgencyAdapter> {
	private int mGetAgencyTaskId = -1;

	public AgencyService() {
		adapter = new AgencyAdapter();
	}

	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// This service parses the reply itself, so the parseListener argument is not used.
		mGetAgencyTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetAgencyTaskId;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		if (id == mGetAgencyTaskId) {
			try {
				// Each reply replaces the previous one.
				adapter.initList();
				Xml.parse(is, Xml.Encoding.UTF_8, new AgencyParser(adapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
