/*
 * Hosts a WebView that opens a caller-supplied URL and keeps every followed link inside it,
 * showing a loading dialog while pages load. Each URL is passed through ServerSetting.url before
 * loading.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class TFSearchHotelActivity extends BaseActivity
{
	/**
	 * The URL goes into the url extra that onCreate reads.
	 */
	public static final void startSearchHotel(Context context, String url) {
		Intent intent = new Intent(context, TFSearchHotelActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_search_hotel_activity);

		final String forwardUrl = getIntent().getStringExtra("url");
		System.out.println("forwardUrl:" +  forwardUrl);

		((TextView) findViewById(R.id.head_title)).setText("附近酒店");

		webView = (WebView) findViewById(R.id.search_hotel_webView);
		webView.getSettings().setJavaScriptEnabled(true);

		// The WebView's database files go to the app-private database directory, and DOM storage
		// is on so pages can keep local data.
		String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(cacheDirPath);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals("http://m.elong.com/Hotel/") || url.equals("http://m.elong.com/"))
				{
					view.loadUrl(ServerSetting.url(forwardUrl));
				}
				else
				{
					view.loadUrl(ServerSetting.url(url));
				}
				showLoading();
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the dialog on a load error as well as when a page finishes.
				hideLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.requestFocus();
				hideLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}
		});

		webView.loadUrl(ServerSetting.url(forwardUrl));
	}

	private void showLoading()
	{
		showLoadingDialogWithMessage("正在加载");
	}

	private void hideLoading()
	{
		dismissLoadingDialog2();
	}

	/**
	 * No presenter backs this screen, so it returns null.
	 */
	@Override
	protected BasePresenter createPresenter()
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}
