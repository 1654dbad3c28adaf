package cn.jalvetix.trainfinder.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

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
		LayoutInflater.from(activity).inflate(R.layout.tf_contact_more_view, this);
		text = (TextView) findViewById(R.id.contact_more_text);
		setIsShowAll(false);
	}

	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
		text.setText(isShowAll ? R.string.contact_more_fold : R.string.contact_more_show_all);
	}

	public boolean getIsShowAll() {
		return isShowAll;
	}
}
