/*
 * Shows a titled screen from a static layout; launch starts it from any activity. onClick has no
 * cases, so clicks on views registered with it do nothing.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

/**
 * 提醒时间设置Activity
 */
public class TFNoticeDepartureMusicAcitivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = "TFNoticeDepartureMusicAcitivity";

	/**
	 * Plain explicit intent with no extras.
	 */
	public static void launch(Activity prev) {
		Intent i = new Intent(prev, TFNoticeDepartureMusicAcitivity.class);
		prev.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_notice_departure_music_activity);
		TextView titleView = (TextView) findViewById(R.id.head_title);
		// Only the header title is set; everything else comes from the layout.
		titleView.setText(R.string.trainfinder2_title_notice_departure_title);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
}
