package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A round badge with the number of orders or messages: red with white text, or white with red text. */
public class TFIconOrderOrMessageNumber extends TextView {

	public TFIconOrderOrMessageNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setCycle(Color.RED, Color.WHITE);
	}

	public void setTypeWhiteCycle() {
		setCycle(Color.WHITE, Color.RED);
	}

	public void setOrderOrMessageNumber(String number) {
		setText(number);
	}

	private void setCycle(int fill, int text) {
		GradientDrawable cycle = new GradientDrawable();
		cycle.setShape(GradientDrawable.OVAL);
		cycle.setColor(fill);
		setBackgroundDrawable(cycle);
		setTextColor(text);
	}
}
