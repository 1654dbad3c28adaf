package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 订单信息中的一行：左边名称，右边值（值可以为空）。
 */
public class TFNameValuePairItem4Order extends LinearLayout {

	private TextView mName;
	private TextView mValue;

	public TFNameValuePairItem4Order(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		mName = new TextView(context);
		addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mValue = new TextView(context);
		mValue.setGravity(Gravity.RIGHT);
		addView(mValue, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setName(String name) {
		mName.setText(name);
	}

	public void setValue(String value) {
		mValue.setText(value);
	}
}
