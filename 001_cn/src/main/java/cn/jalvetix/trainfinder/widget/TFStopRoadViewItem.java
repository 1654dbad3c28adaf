package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.jalvetix.trainfinder.model.item.TFStopItem;

/** The line from a stop to the next one; none after the last stop. */
public class TFStopRoadViewItem extends View {

	public TFStopRoadViewItem(Context context, TFStopItem item, boolean enabled) {
		super(context);
		setMinimumHeight(item.isEndStation ? 0 : 2);
		setBackgroundColor(enabled && item.isSelfEnable ? Color.DKGRAY : Color.LTGRAY);
	}
}
