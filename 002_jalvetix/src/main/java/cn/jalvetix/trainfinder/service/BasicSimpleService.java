package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.Item;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.adapter.DefaultBasicAdapter;

/**
 * Sends a request and leaves the reply to the caller's parse listener.
 */
public abstract class BasicSimpleService<E extends Item> extends BasicService<E, DefaultBasicAdapter> {

	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, parseListener));
	}
}
