package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.jalvetix.trainfinder.model.item.TFStopItem;

/** One stop in a stop list: name, arrival, departure and stay; stops off the journey in gray. */
public class TFStopViewItem extends TextView {

	public TFStopViewItem(Context context, TFStopItem item, boolean showTimes) {
		super(context);
		StringBuilder text = new StringBuilder(item.stopName == null ? "" : item.stopName);
		if (showTimes) {
			text.append("  ").append(item.arriveTime).append(" / ").append(item.startTime);
			if (item.stayLong != null && !"----".equals(item.stayLong)) {
				text.append("  ").append(item.stayLong);
			}
		}
		setText(text);
		if (!item.isSelfEnable) {
			setTextColor(Color.GRAY);
		}
	}
}
