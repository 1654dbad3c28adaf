package cn.jalvetix.trainfinder.model.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A row of the "more" list: an icon, a title, and the intent started when the row is tapped.
 */
public class IntentItem {
	private final Activity mActivity;
	private final int mLogoResId;
	private final int mNameResId;
	private final Intent mIntent;

	public IntentItem(Activity activity, int logoResId, int nameResId, Intent intent) {
		mActivity = activity;
		mLogoResId = logoResId;
		mNameResId = nameResId;
		mIntent = intent;
	}

	public CharSequence getName() {
		return mActivity.getText(mNameResId);
	}

	public Drawable getLogo() {
		return mActivity.getResources().getDrawable(mLogoResId);
	}

	public void lanuch() {
		mActivity.startActivity(mIntent);
	}
}
