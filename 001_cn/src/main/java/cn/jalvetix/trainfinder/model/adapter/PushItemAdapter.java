package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.View;

import cn.jalvetix.trainfinder.model.item.BDPushDataItem;

import java.util.List;

/**
 * The push-message rows of BDPushListAdapter under the name BDPushListActivity uses.
 */
public class PushItemAdapter extends BDPushListAdapter {

	public PushItemAdapter(Context context, View.OnClickListener onClick) {
		super(context, onClick);
	}

	public void setItems(List<BDPushDataItem> items) {
		setData(items);
	}
}
