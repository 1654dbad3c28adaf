package cn.jalvetix.trainfinder.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The last cell of the booking screens' contact grid: shows all contacts or folds them back to the
 * first few. Its id is the one the screens' click listeners switch on.
 */
public class TFContactMoreView extends LinearLayout {

	private TextView text;
	private boolean isShowAll = false;

	public TFContactMoreView(Activity activity) {
		super(activity);
		setId(-16777214);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		text = new TextView(activity);
		text.setPadding(10, 20, 10, 20);
		addView(text);
		setIsShowAll(false);
	}

	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
		text.setText(isShowAll ? "收起" : "更多");
	}

	public boolean getIsShowAll() {
		return isShowAll;
	}
}
