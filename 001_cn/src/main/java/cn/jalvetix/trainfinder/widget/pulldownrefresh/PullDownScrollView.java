package cn.jalvetix.trainfinder.widget.pulldownrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view whose pull past the top asks its listener to refresh. */
public class PullDownScrollView extends ScrollView {

	public interface PullDownRefreshListener {
		public void onPullDownRefresh(PullDownScrollView view);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
