/*
 * Shows the about screen: a version line built from stored preferences and four contact actions.
 * The version comes from the mobile core version key, with its default, when
 * TrainOrderSession.isJsUseMobile is true, and from the regular core key otherwise. Either value
 * is formatted with TrainFinderApplication.sharedValue into the same string resource. onClick
 * sends each tapped view to its own external intent: a browser page, another app's launcher
 * screen, a phone call or a mail composer.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.common.util.CoreVersion;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.service.train.TFCoreUpdateService;

public class TFAboutAcitivity extends BaseActivity implements View.OnClickListener {

	private final String TAG3 = "AboutAcitivity";

	protected BasePresenter createPresenter() {
		return null;
	}
	
	public static void start(Activity context) {
		Intent intent = new Intent(context, TFAboutAcitivity.class);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_about);
		findViewById(R.id.tf_about_share_sinna_weibo).setOnClickListener(this);
		findViewById(R.id.jalvetix_logo).setOnClickListener(this);
		findViewById(R.id.tf_about_call_service).setOnClickListener(this);
		findViewById(R.id.tf_about_mail_service).setOnClickListener(this);

		TextView version = (TextView) findViewById(R.id.version);
		// Reads the versions from the preferences file that TFCoreUpdateService names. The
		// CoreVersion defaults apply until a value has been stored under the key.
		SharedPreferences sp = getSharedPreferences(TFCoreUpdateService.PREFS_NAME, Activity.MODE_PRIVATE);
		if(TrainOrderSession.isJsUseMobile(TFAboutAcitivity.this)) {
			int ver = sp.getInt(TFCoreUpdateService.KEY_MOBILE_CORE_VERSION, CoreVersion.DEFAULT_MOBILE_VERSION);
			version.setText(getString(R.string.trainfinder2_value_version,
					TrainFinderApplication.sharedValue , ver));
		}else {
			int ver = sp.getInt(TFCoreUpdateService.KEY_CORE_VERSION, CoreVersion.DEFAULT_VERSION);
			version.setText(getString(R.string.trainfinder2_value_version,
					TrainFinderApplication.sharedValue, ver));
		}
		TextView headTitleText = (TextView) findViewById(R.id.head_title);
		headTitleText.setText(R.string.trainfinder2_title_about);
	}

	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.jalvetix_logo:
			Uri websiteUri = Uri.parse("http://www.company.example");
			Intent webIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
			startActivity(webIntent);
			break;

		case R.id.tf_about_share_sinna_weibo:
			try {
				// The intent URI names a component of another app directly. If it cannot be
				// started, for example because that app is absent, the exception is caught and
				// only printed.
				startActivity(Intent.parseUri("intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;component=com.sina.weibo/.MainTabActivity;end", Intent.URI_INTENT_SCHEME));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.tf_about_call_service:
			Uri number = Uri.parse("tel:400-000-0000");
			// ACTION_CALL dials directly and needs the CALL_PHONE permission. Without it, the
			// exception is only printed.
			Intent myIntent = new Intent(Intent.ACTION_CALL, number);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(myIntent);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			break;

		case R.id.tf_about_mail_service:
			try {
				Uri uri = Uri.parse("mailto:support@company.example");
				// ACTION_SENDTO with a mailto URI reaches only apps that handle mail. When none
				// can, the thrown exception leads to the no-mail toast.
				Intent email = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(email);
			} catch (Exception e) {
				ToastUtil.showToast(this, getString(R.string.no_available_mail));
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
}
