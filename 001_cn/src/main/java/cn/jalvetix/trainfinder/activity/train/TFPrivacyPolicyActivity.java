package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.os.Bundle;

import cn.jalvetix.trainfinder.R;

/**
 * The privacy policy, as plain text.
 */
public class TFPrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.layout_privacy_policy_text);
		TFUserAgreementActivity.showText(this, R.string.account_privacy_policy);
	}
}
