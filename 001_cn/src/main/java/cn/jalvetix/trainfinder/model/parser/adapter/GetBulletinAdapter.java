package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.item.Bulletin;

/**
 * The bulletin reply, mapped from JSON {"status":200,"data":[{"title":..,"content":..}]}. Status
 * 200 means the data holds the notices to show.
 */
public class GetBulletinAdapter {
	private int status;
	private Bulletin[] data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Bulletin[] getData() {
		return data;
	}

	public void setData(Bulletin[] data) {
		this.data = data;
	}
}
