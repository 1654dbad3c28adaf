/*
 * Shows the plane-ticket booking page from "key_url" in a WebView with JavaScript, database, DOM
 * storage, file access and an application cache enabled. Navigations are filtered by scheme: http
 * and https links are rewritten with ServerSetting.url and loaded in place, and every other link
 * is dropped. Each page start shows the loading dialog and each finish or error hides it. No
 * presenter is involved, and Back with history closes the screen.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class TFBookPlaneTicketActivity extends BaseActivity {
    private WebView webView;

    public static final void start(Context context, String url) {
        Intent intent = new Intent(context, TFBookPlaneTicketActivity.class);
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_book_plane_ticket_activity);

        String url = getIntent().getStringExtra("key_url");

        webView = (WebView) findViewById(R.id.book_plane_ticket_webView);

        webView.getSettings().setJavaScriptEnabled(true);
        String cacheDirPath = getApplicationContext().getDir("database", 0).getPath();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 is 8,388,608 bytes of application cache, stored in the app's cache
        // directory set just below.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links load inside this WebView; other schemes are not opened.
                String scheme = Uri.parse(url).getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return true;
                }
                view.loadUrl(ServerSetting.url(url));
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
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
                // Fires for every navigation, including redirects, so the dialog reappears on each
                // page change.
                showLoading();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

        });
        webView.loadUrl(ServerSetting.url(url));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // When the WebView has history, Back destroys the WebView and closes the screen
            // instead of stepping back a page.
            webView.destroy();
            onBackPressed();

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void showLoading() {
        showLoadingDialogWithMessage("正在加载");
    }

    private void hideLoading() {
        dismissLoadingDialog2();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter backs this screen.
        return null;
    }

}
