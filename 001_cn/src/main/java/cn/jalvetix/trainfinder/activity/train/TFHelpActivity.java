/*
 * Shows the help page in a WebView with JavaScript enabled and an emptied cache. The address
 * carries the client type, the install channel and a millisecond timestamp, and is passed through
 * ServerSetting.url before loading.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.ChannelUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class TFHelpActivity extends BaseActivity{

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_help);
		loadHelpPage();
	}

	private void loadHelpPage() {
		setupToolbar();
		((TextView)findViewById(R.id.help_title).findViewById(R.id.head_title)).setText(getString(R.string.trainfinder2_title_help));
		webView = (WebView) findViewById(R.id.browse);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.clearCache(true); // 清楚网页访问留下的缓存
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.requestFocusFromTouch(); // 触摸焦点起作用

		// The rand parameter holds the current time in milliseconds, so each opening requests a
		// distinct address. ChannelUtil is given a fallback channel name as its second argument.
		String str = "http://help.example/trainfinder/help/tip?client_agent=Android"
				+ "&market="
				+ ChannelUtil.getChannel(TFHelpActivity.this, "acme")
				+ "&rand=" + CalendarUtil.now().getTimeInMillis();
		LogUtil.debug("TFHelpActivity", "mUrl="+str);
		webView.loadUrl(ServerSetting.url(str));
	}

	private void setupToolbar() {

	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
}
