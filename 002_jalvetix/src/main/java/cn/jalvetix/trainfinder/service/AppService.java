package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TFAppListParser;
import cn.jalvetix.trainfinder.model.parser.adapter.AppAdapter;

import java.io.InputStream;

/**
 * Downloads the list of recommended apps.
 */
public abstract class AppService<E extends AppItem> extends BasicService<E, AppAdapter> {
	private int mGetAppTaskId = -1;

	public AppService() {
		adapter = new AppAdapter();
	}

	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// This service parses the reply itself, so the parseListener argument is not used.
		mGetAppTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetAppTaskId;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		if (id == mGetAppTaskId) {
			try {
				// Each reply replaces the previous one.
				adapter.initList();
				Xml.parse(is, Xml.Encoding.UTF_8, new TFAppListParser(adapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
