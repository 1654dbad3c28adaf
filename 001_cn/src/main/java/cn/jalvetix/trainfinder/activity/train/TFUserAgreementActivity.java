package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

/**
 * The user agreement, as plain text.
 */
public class TFUserAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.layout_user_agreement_text);
		showText(this, R.string.account_user_agreement);
	}

	/** Shows the text in a scrolling page; the privacy policy screen uses it too. */
	static void showText(Activity activity, int textId) {
		TextView text = new TextView(activity);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(textId);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(text);
		activity.setContentView(scroll);
	}
}
