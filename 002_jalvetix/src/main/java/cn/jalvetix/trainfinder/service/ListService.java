package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.adapter.AppAdapter;

import java.util.List;

/**
 * The app list service (code 1) under the name the older more-apps screen uses: load sends the
 * request, getItems gives the parsed adapter as the only element.
 */
public abstract class ListService<E extends AppItem> extends AppService<E> {

	public int load(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return getDataFromService(param, httpListener, parseListener);
	}

	public List<AppAdapter> getItems() {
		return getDownloadAdapterData();
	}
}
