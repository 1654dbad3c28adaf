package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

/**
 * 保险单详情：显示保险单号，并打开保险公司提供的保单页面。
 */
public class TFInsuranceDetailInfoAcitivity extends Activity {

	private static final String KEY_INSURANCE_NO = "key_insurance_no";
	private static final String KEY_USER_NAME = "key_user_name";
	private static final String KEY_INSURANCE_URL = "key_insurance_url";

	public static void launch(Activity activity, String insuranceNo, String userName, String url) {
		Intent intent = new Intent(activity, TFInsuranceDetailInfoAcitivity.class);
		intent.putExtra(KEY_INSURANCE_NO, insuranceNo);
		intent.putExtra(KEY_USER_NAME, userName);
		intent.putExtra(KEY_INSURANCE_URL, url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.insurance_detail_title);
		LinearLayout parent = new LinearLayout(this);
		parent.setOrientation(LinearLayout.VERTICAL);
		TextView noView = new TextView(this);
		noView.setText(getString(R.string.insurance_detail_no) + getIntent().getStringExtra(KEY_INSURANCE_NO));
		parent.addView(noView);
		String url = getIntent().getStringExtra(KEY_INSURANCE_URL);
		if (url != null && url.length() > 0) {
			WebView web = new WebView(this);
			web.setWebViewClient(new WebViewClient());
			parent.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			web.loadUrl(url);
		}
		setContentView(parent);
	}
}
