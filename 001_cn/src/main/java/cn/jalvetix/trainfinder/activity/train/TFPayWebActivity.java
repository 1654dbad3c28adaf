package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.contract.train.PayWebListener;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.view.train.PayWebView;
import cn.jalvetix.trainfinder.webviewclient.WebViewClient12306;

/**
 * 网银支付页：显示StartPayAction返回的银行表单（html），用户在页面中完成支付。
 * The form posts to the payment gateway inside this WebView. Leaving the screen opens the order
 * list, where the order shows whether it was paid.
 */
public class TFPayWebActivity extends BaseActivity<PayWebListener> implements View.OnClickListener, PayWebView {

	private static final String tag = "TFPayWebActivity";

	private WebView webView;
	private String sequenceNo;
	private String bankCode;
	private boolean backToOrderList;

	@Override
	protected PayWebListener createPresenter() {
		return (PayWebListener) ControlFactory.create(this).getControl(37, this);
	}

	/**
	 * @param html the bank's form, as StartPayAction gives it
	 * @param backToOrderList whether leaving this screen opens the order list
	 */
	public static void start(Activity activity, String html, boolean backToOrderList, String sequenceNo, String bankCode) {
		Intent intent = new Intent(activity, TFPayWebActivity.class);
		intent.putExtra("key_bank_html", html);
		intent.putExtra("key_back_to_order_list", backToOrderList);
		intent.putExtra("SEQUENCE_NO", sequenceNo);
		intent.putExtra("key_bank_code", bankCode);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_pay_web_activity);
		String html = getIntent().getStringExtra("key_bank_html");
		backToOrderList = getIntent().getBooleanExtra("key_back_to_order_list", false);
		sequenceNo = getIntent().getStringExtra("SEQUENCE_NO");
		bankCode = getIntent().getStringExtra("key_bank_code");
		LogUtil.info(tag, "onCreate():sequenceNo=" + sequenceNo + ",bankCode=" + bankCode);

		((TextView) findViewById(R.id.head_title)).setText(R.string.pay_web_title);
		webView = (WebView) findViewById(R.id.pay_web_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		// When the bank hands back to the railway site, its page shows the unpaid orders in its
		// "main" frame.
		String orderListUrl = presenter == null ? null : presenter.getOrderListUrl(false);
		webView.setWebViewClient(new WebViewClient12306(this, orderListUrl));
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_btn_parent_layout:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (backToOrderList) {
			TFOrderListFragActivity.start(this);
		}
		finish();
	}
}
