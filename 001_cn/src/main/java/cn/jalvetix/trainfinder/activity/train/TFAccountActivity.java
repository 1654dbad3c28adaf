/*
 * Shows the account screen's layout and header title and keeps a reference to the user info
 * layout; no presenter is created.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class TFAccountActivity extends BaseActivity implements View.OnClickListener {

	private int selectedIndex = -1;
	private LinearLayout userInfoLayout;
	private final String TAG4 = "AccountActivity";

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_account);

		initViews();
	}

	private void initViews() {
		initData();
		// head_title is looked up inside the account_title header, so it finds that header's title
		// view even if the layout holds another view with the same id.
		TextView headerTile= (TextView) findViewById(R.id.account_title).findViewById(R.id.head_title);
		headerTile.setText(getString(R.string.trainfinder2_title_account));
		userInfoLayout = (LinearLayout) findViewById(R.id.user_info_parent);
	}

	private void initData() {
	}

	public void onClick(View view) {
		switch (view.getId()) {

		}
	}

}
