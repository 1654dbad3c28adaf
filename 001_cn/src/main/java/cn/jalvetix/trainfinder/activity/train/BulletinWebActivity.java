/*
 * Shows the web page whose URL arrives in the EXPLAIN_URL extra and keeps every followed link
 * inside the same WebView. Page starts and link clicks show the base loading dialog; a finished
 * page or a load error dismisses it.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class BulletinWebActivity extends BaseActivity {

	private WebView webView;
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.tf_webview);
		String url = getIntent().getStringExtra("EXPLAIN_URL");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// JavaScript, DOM storage and the web database are enabled, and the database is kept under
		// the app's private database directory.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				showLoading();
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the page has history, back destroys the WebView and closes the screen instead of
		// stepping back. Without history, the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.destroy();
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Without a network, showLoadingDialogWithMessage shows a tip and no dialog.
	 */
	private void showLoading(){
		showLoadingDialogWithMessage("正在加载");
	}
	private void hideLoading(){
		dismissLoadingDialog2();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
