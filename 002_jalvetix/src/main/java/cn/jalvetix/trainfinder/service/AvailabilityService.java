package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AvailabilityItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TFAvailabilityParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAvailabilityAdapter;

import java.io.InputStream;

/**
 * Downloads the ticket availability level.
 */
public abstract class AvailabilityService<E extends AvailabilityItem> extends BasicService<E, TFAvailabilityAdapter> {
	private int mGetAvailabilityTaskId = -1;

	public AvailabilityService() {
		adapter = new TFAvailabilityAdapter();
	}

	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// This service parses the reply itself, so the parseListener argument is not used.
		mGetAvailabilityTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetAvailabilityTaskId;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		if (id == mGetAvailabilityTaskId) {
			try {
				// Each reply replaces the previous one.
				adapter.initList();
				Xml.parse(is, Xml.Encoding.UTF_8, new TFAvailabilityParser(adapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
