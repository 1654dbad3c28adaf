/*
 * Shows an insurance reminder passed in by the caller, with a link that opens in an external
 * viewer. start packs the message and the address into the intent. initViews renders the message
 * as HTML and underlines the link text, and onClick hands the address to ACTION_VIEW. An analytics
 * event is logged each time the screen is created.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class TFInsruanceRemineActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Intent extra keys shared by start and by the two readers in initViews and onClick.
	 */
	private static final String KEY_INSRUANCE_MSG = "key_instrance_msg";
	private static final String KEY_INSRUANCE_URL = "key_instrance_url";


	public static void start(Context context, String msg , String url) {
		Intent activity = new Intent(context, TFInsruanceRemineActivity.class);
		activity.putExtra(KEY_INSRUANCE_MSG, msg);
		activity.putExtra(KEY_INSRUANCE_URL, url);
		context.startActivity(activity);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tf_insurance_remine_activity);
		
		initViews();
		UmengAnalytics.onEvent(this, "TFInsruanceRemineActivity_create");
	}
	
	
	private void initViews(){
		((TextView) findViewById(R.id.head_title)).setText(getString(R.string.trainfinder2_title_pay_ika_insurance_remine_btn));
		// The message is rendered through Html.fromHtml, so the caller may pass markup such as
		// line breaks or bold text.
		String strInsMsg = getIntent().getStringExtra(KEY_INSRUANCE_MSG);
		((TextView)findViewById(R.id.tf_insruance_remine_text_view)).setText(Html.fromHtml(strInsMsg));
		
		TextView insUrlTextView = (TextView)findViewById(R.id.tf_insruance_url_text_view);
		insUrlTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		insUrlTextView.setText(R.string.trainfinder2_title_pay_ika_insurance_url_btn);
		insUrlTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tf_insruance_url_text_view:
			String insUrlString = getIntent().getStringExtra(KEY_INSRUANCE_URL);
			// The address is read from the intent on each click, and the system chooses which app
			// handles it.
			Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(insUrlString));
			startActivity(intent);
			
			LogUtil.debug("TFInsruanceRemineActivity", "insUrlString="+insUrlString);
			break;

		default:
			break;
		}
		
	}


	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
}
