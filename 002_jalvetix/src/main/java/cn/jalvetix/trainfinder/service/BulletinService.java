package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.Item;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;

/**
 * The simple service (code 9) under the name the newer controllers use: it sends the request and
 * leaves the reply to the caller's parse listener.
 */
public abstract class BulletinService<E extends Item> extends BasicSimpleService<E> {

	public int request(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return getDataFromService(param, httpListener, parseListener);
	}
}
