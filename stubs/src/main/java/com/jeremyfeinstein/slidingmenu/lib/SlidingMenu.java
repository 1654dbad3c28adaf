// Stand-in for the SlidingMenu library (not available here): a plain ViewGroup that does not slide.
// It shows its children side by side, the menu first at its own width and the content filling the
// rest; the touch mode is only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private int touchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int left = width;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int widthSpec;
			if (i == count - 1) {
				widthSpec = MeasureSpec.makeMeasureSpec(left, MeasureSpec.EXACTLY);
			} else {
				widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(left,
						MeasureSpec.AT_MOST), 0, child.getLayoutParams().width);
			}
			child.measure(widthSpec, heightSpec);
			left = Math.max(0, left - child.getMeasuredWidth());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
			x += child.getMeasuredWidth();
		}
	}
}
