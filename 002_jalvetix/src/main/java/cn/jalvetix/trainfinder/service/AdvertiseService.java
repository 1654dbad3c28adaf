package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AdvertiseItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.AdvertiseParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAdvertiseAdapter;

import java.io.InputStream;

/**
 * Downloads the banners.
 */
public abstract class AdvertiseService<E extends AdvertiseItem> extends BasicService<E, TFAdvertiseAdapter> {
	private int mGetAdvertiseTaskId = -1;

	public AdvertiseService() {
		adapter = new TFAdvertiseAdapter();
	}

	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// This service parses the reply itself, so the parseListener argument is not used.
		mGetAdvertiseTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetAdvertiseTaskId;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		if (id == mGetAdvertiseTaskId) {
			try {
				// Each reply replaces the previous one.
				adapter.initList();
				Xml.parse(is, Xml.Encoding.UTF_8, new AdvertiseParser(adapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
