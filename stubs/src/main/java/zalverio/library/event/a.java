// Stand-in for the zalverio ad SDK (not available here): a click listener that passes on one click
// and drops the clicks that follow within half a second.
package zalverio.library.event;

import android.os.SystemClock;
import android.view.View;

public abstract class a implements View.OnClickListener {

	private static final long MIN_INTERVAL = 500;

	private long lastClickTime;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime >= MIN_INTERVAL) {
			lastClickTime = now;
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);
}
