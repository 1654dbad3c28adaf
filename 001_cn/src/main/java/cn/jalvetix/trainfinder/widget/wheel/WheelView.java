package cn.jalvetix.trainfinder.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jalvetix.trainfinder.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: it shows the current item in the middle with two items above and below.
 * Dragging moves the current item by one for every item height the finger moves (scrolling
 * listeners are told when a drag starts and ends, changing listeners on every change); a tap on
 * an item tells the clicking listeners its index. Cyclic wheels wrap around at both ends.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private float downY;
	private int downItem;
	private boolean isScrolling;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. The change is shown at
	 * once; animated only tells whether the caller asked for a scroll.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * The distance between the two lines that frame the middle item: the height of one item.
	 */
	public int getCenterLineDistance() {
		return itemHeight();
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int itemHeight() {
		View item = getChildCount() > 0 ? getChildAt(0) : null;
		if (item == null) {
			return 0;
		}
		if (item.getHeight() > 0) {
			return item.getHeight();
		}
		item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return item.getMeasuredHeight();
	}

	/** The item index shown in row (0..VISIBLE_ITEMS-1), or -1 for an empty row. */
	private int indexOfRow(int row) {
		int count = itemsCount();
		int index = currentItem + row - VISIBLE_ITEMS / 2;
		if (isCyclic && count > 0) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void rebuildItems() {
		boolean reuse = getChildCount() == VISIBLE_ITEMS;
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			View old = reuse ? getChildAt(row) : null;
			int index = indexOfRow(row);
			View item = null;
			if (viewAdapter != null) {
				item = index >= 0 ? viewAdapter.getItem(index, old, this) : viewAdapter.getEmptyItem(old, this);
			}
			if (item == null) {
				item = old != null ? old : new View(getContext());
			}
			item.setAlpha(row == VISIBLE_ITEMS / 2 ? 1f : 0.5f);
			if (item != old) {
				if (old != null) {
					removeViewAt(row);
				}
				addView(item, row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		int height = Math.max(itemHeight(), 1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			isScrolling = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE: {
			int steps = (int) ((downY - event.getY()) / height);
			if (steps != 0 && !isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (isScrolling) {
				setCurrentItem(isCyclic ? downItem + steps
						: Math.max(0, Math.min(itemsCount() - 1, downItem + steps)));
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else {
				int row = (int) (event.getY() / height);
				int index = indexOfRow(Math.min(row, VISIBLE_ITEMS - 1));
				if (index >= 0) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
