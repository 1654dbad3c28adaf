package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.TFUserItem;

/**
 * Reply to a purchase-platform login: the user the server knows (null when the reply has none).
 */
public class PurUserSysAdapter extends DefaultBasicAdapter {
	private TFUserItem user;

	public TFUserItem getUser() {
		return user;
	}

	public void setUser(TFUserItem user) {
		this.user = user;
	}
}
