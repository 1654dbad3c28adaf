package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.Item;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;

/**
 * The simple service (code 9) as the user-account screens use it.
 */
public abstract class PurUserSysService<E extends Item> extends BulletinService<E> {

	public int sendRequest(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		return getDataFromService(param, httpListener, parseListener);
	}
}
