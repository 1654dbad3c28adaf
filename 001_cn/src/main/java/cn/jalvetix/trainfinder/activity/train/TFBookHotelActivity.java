/*
 * Opens the hotel booking page given by "key_url" in a WebView with JavaScript, database and DOM
 * storage enabled. Every link the page follows, whatever its scheme, is rewritten with
 * ServerSetting.url and loaded in the same WebView. A loading dialog is shown right after the
 * first load is requested and dismissed when a page finishes or fails; onPageStarted does not show
 * it again, so later navigations run without it.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class TFBookHotelActivity extends BaseActivity {
    private WebView webView;

    /**
     * The URL travels under "key_url", the same key onCreate reads.
     */
    public static final void start(Context context, String url) {
        Intent intent = new Intent(context, TFBookHotelActivity.class);
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_book_hotel_activity);

        String url = getIntent().getStringExtra("key_url");

        ((TextView) findViewById(R.id.head_title))
                .setText(getString(R.string.trainfinder2_book_hotel));

        webView = (WebView) findViewById(R.id.book_hotel_webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // Mode 0 is MODE_PRIVATE; the WebView's database storage lives in this app-private
        // directory.
        String cacheDirPath = getApplicationContext().getDir("database", 0).getPath();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the rewritten URL stops the WebView from also
                // following the original link.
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
            }
        });

        webView.loadUrl(ServerSetting.url(url));
        // Shown after the load request; onPageFinished or onReceivedError dismisses it.
        showLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // When the WebView has history, Back destroys the WebView and closes the screen instead of
        // stepping back a page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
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

}
