package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.jalvetix.common.util.AppContext;

/**
 * The 12306 login screen: hosts LoginFragment. Extras: key_launch_from (which screen asked, e.g.
 * "launch_from_search_main", "launch_from_ticket_list", "launch_from_my_transit") and
 * key_block_username (the user name may not be changed). Finishes with RESULT_OK once logged in.
 */
public class TFLoginFragActivity extends FragmentActivity {

	public static void start(Context context, String from) {
		Intent intent = new Intent(context, TFLoginFragActivity.class);
		intent.putExtra("key_launch_from", from);
		context.startActivity(intent);
	}

	public static void launch(Context context, String from) {
		start(context, from);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.setContext(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new LoginFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.setContext(this);
	}

	/** Called by LoginFragment once the user is logged in. */
	public void onLoginSuccess() {
		if ("launch_from_my_transit".equals(getIntent().getStringExtra("key_launch_from"))) {
			TFMyTransitActivity.start(this);
		}
		setResult(RESULT_OK);
		finish();
	}

	/** Called by TFLoginFragment (the rule-driven login) once the user is logged in. */
	public void loginSuccessFromFrag() {
		onLoginSuccess();
	}
}
