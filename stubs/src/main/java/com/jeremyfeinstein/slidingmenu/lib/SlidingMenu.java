// Stand-in for the SlidingMenu library (not available here): a plain ViewGroup. The content, its last
// child, fills it and covers the menu, its first child, which lies beneath at its own width. A drag to
// the right (from the left edge, or from anywhere in the full-screen touch mode) moves the content aside
// to open the menu; a drag to the left, or a tap on the content beside the open menu, closes it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private int touchModeAbove = TOUCHMODE_MARGIN;

	private boolean open;

	private float downX;

	private float downY;

	private boolean dragging;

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
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content takes the touches that its own views leave, so none reach the menu beneath it.
		getChildAt(getChildCount() - 1).setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int widthSpec;
			if (i == count - 1) {
				widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			} else {
				widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
						child.getLayoutParams().width);
			}
			child.measure(widthSpec, heightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int x = i == count - 1 && open ? menuWidth() : 0;
			child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && (dragging || open && downX >= menuWidth())) {
			open = !open;
			dragging = false;
			requestLayout();
		}
		return true;
	}

	/** Notes where a touch went down and whether it has become a drag that opens or closes the menu. */
	private boolean track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return open && downX >= menuWidth();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = ev.getX() - downX;
			boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= getWidth() / 10;
			dragging = Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY) && (open ? dx < 0 : dx > 0 && fromEdge);
		}
		return dragging;
	}

	private int menuWidth() {
		return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
	}
}
