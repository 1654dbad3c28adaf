/*
 * Shows the purchase service agreement, stored as HTML in the buy_ticket_rule config value, inside
 * a WebView. The text is loaded as data with no base URL, and links inside it open in the same
 * WebView. Back walks the page history and loads the text again when it returns to the first
 * entry. A page start shows the base loading dialog, and a finished page or an error dismisses it.
 * Any SSL error cancels that load.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;

public class TF12306RuleActivity extends BaseActivity {

    private static final String TAG2 = TF12306RuleActivity.class.getSimpleName();

    private WebView webView;
    private String ruleText;

    public TF12306RuleActivity() {
        super();
    }

    /**
     * With no presenter, the base class attaches and activates none.
     */
    protected BasePresenter createPresenter() {
        return null;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, TF12306RuleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_12306_rule_activity);

        ((TextView) findViewById(R.id.head_title)).setText("火车票12306购票服务协议");

        // Read once here and kept so onKeyDown can load the same text again later.
        ruleText = ConfigManager.getValue("buy_ticket_rule");

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view,
                                        int errorCode, String description, String failingUrl) {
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
                showLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling refuses the page that has the certificate error instead of proceeding
                // with it.
                handler.cancel();
            }


        });

        // Shown before the load starts; the onPageStarted call that follows updates this dialog's
        // message instead of opening another.
        showLoading();
        webView.loadDataWithBaseURL(null, ruleText, "text/html", "UTF-8", null);
    }

    private void showLoading() {
        showLoadingDialogWithMessage("正在加载");
    }

    private void hideLoading() {
        dismissLoadingDialog2();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // The copy is taken before goBack, so its current index is the position being left.
            // For example, with the rule text at 0 and a linked page at 1 and the current index at
            // 1, back moves to 0 and the text is loaded again.
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            webView.goBack();
            // going back to the first entry reloads the local rule text
            if (mWebBackForwardList.getCurrentIndex() == 1) {
                webView.loadDataWithBaseURL(null, ruleText, "text/html", "UTF-8", null);
            }
            return true;
        }
        // Without history, back falls through to the default handling and closes the screen.
        return super.onKeyDown(keyCode, event);
    }
}
