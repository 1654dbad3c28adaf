/*
 * Shows a payment web page in a WebView and reports how the user left it to the launching activity
 * through result codes. start() puts the URL in an extra and launches for a result, and onCreate
 * loads that URL. The WebView stays hidden behind a progress bar until the chrome client reports
 * 100 percent. All navigation stays inside the same WebView. A URL containing "alipay:back"
 * finishes with 10010, either back control finishes with 10000, and pages with SSL errors are
 * cancelled.
 */
package cn.jalvetix.trainfinder.activity.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.activity.train.BaseActivity;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.web.ProgressChromeClient;
import cn.jalvetix.trainfinder.web.ProgressChromeClient.ProgressListener;

/**
 * 支付宝—定制的webView
 */
public class PurPayAlipayWebActivity extends BaseActivity implements View.OnClickListener{
    private final String tag = "PurPayAlipayWebActivity";

    private ProgressBar progressBar;
    private WebView webView;
    private ProgressChromeClient chromeClient;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Launched with request code 10086, so the caller's onActivityResult receives 10010 when the
     * page signals back, or 10000 when the user leaves through a back control.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, PurPayAlipayWebActivity.class);
        intent.putExtra("key_bank_url_extr", url);
        activity.startActivityForResult(intent, 10086);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_pur_pay_alipay_web_activity);
        initViews();

        // The key must match the one written in start(); any other launch path leaves url null.
        String url = getIntent().getStringExtra("key_bank_url_extr");
        LogUtil.log(tag, "url="+url);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and each call simply replaces the previous listener.
        findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.head_title)).setText(R.string.pur_title_alipay_bank_pay_title);
        progressBar = (ProgressBar) findViewById(R.id.pur_pay_alipay_web_progress_bar);
        webView = (WebView) findViewById(R.id.pur_pay_alipay_web_web_view);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        //enable multi window
        webView.getSettings().setSupportMultipleWindows(true);
        //enable zoom
        webView.getSettings().setSupportZoom(true);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Kept hidden until progressListener sees 100, so a half-loaded page is never shown.
        webView.setVisibility(View.GONE);
        webView.requestFocus();
        chromeClient = new ProgressChromeClient();
        chromeClient.setProgressListener(progressListener);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new AlipayWebViewClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_btn_parent_layout:
                finishWithResult();
                break;
        }
    }

    private class AlipayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link reloads in this WebView and true is returned so no outside browser takes
            // over; the marker check runs after the load starts.
            view.loadUrl(url);
            LogUtil.log(tag, "shouldOverrideUrlLoading():url="+url);
            // Substring match, so the marker anywhere in the URL, query included, ends the
            // activity.
            if (url != null && url.contains("alipay:back")) {
                setResult(10010);
                finish();
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // refuse pages with invalid certificates
            handler.cancel();
        }
    }

    private final ProgressListener progressListener = new ProgressChromeClient.ProgressListener() {

        @Override
        public void onProgressChanged(int progress) {
            // Only exactly 100 reveals the page; the bar is never shown again for later
            // navigations.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }
        }
    };


    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Shared by the header and system back actions so both report the same code.
     */
    private void finishWithResult() {
        setResult(10000);
        finish();
    }
}
