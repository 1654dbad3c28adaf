/*
 * Shows an HTML page in a WebView, taken either from a string in the launching Intent or from the
 * URL in the "EXPLAIN_URL" extra, under a title from "EXTRA_TITLE". The WebViewClient decides each
 * navigation: share-scheme links are consumed, two fixed site-root URLs reload the explain URL,
 * http/https links are reloaded through ServerSetting.url, and any other scheme is handed to
 * another app. Page start, finish and error callbacks show and hide a loading dialog provided by
 * the base activity. A share button sends "EXTRA_SHARE_MSG" as plain text and is hidden when that
 * message is blank. On destroy, if music is playing, the activity requests transient audio focus.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

import java.lang.reflect.Field;
import java.net.URLDecoder;

public class TFAdInfoActivity extends BaseActivity {
    private String title;
    private WebView webView;

    /**
     * Packs the title, the raw HTML data and the load-data flag. When isLoadData is true, onCreate
     * renders data as HTML; otherwise data is ignored and the page comes from "EXPLAIN_URL", which
     * this method does not set.
     */
    public static final void start(Context context, String data, String title, boolean isLoadData) {
        Intent intent = new Intent(context, TFAdInfoActivity.class);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_DATA", data);
        intent.putExtra("EXTRA_IS_LOAD_DATA", isLoadData);
        context.startActivity(intent);

        LogUtil.debug("TFAdInfoActivity", "launch():data=" + data);

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter backs this screen; all behaviour comes from the WebView callbacks below.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_ad_info_activity);

        title = getIntent().getStringExtra("EXTRA_TITLE");
        // Both values are final so the anonymous listeners below can capture them; either is null
        // when the launching Intent lacks that extra.
        final String explainUrl = getIntent().getStringExtra("EXPLAIN_URL");
        final String shareMsg = getIntent().getStringExtra("EXTRA_SHARE_MSG");

        ((TextView) findViewById(R.id.head_title)).setText(title);

        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // Mode 0 is MODE_PRIVATE; getDir creates the directory if it does not exist, and the
        // WebView's database storage is pointed at it.
        String cacheDirPath = getApplicationContext().getDir("database", 0).getPath();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setDomStorageEnabled(true);
        // Overview mode together with a wide viewport makes pages open zoomed out to the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Downloads are not handled in-app: the download URL is passed to any activity accepting
        // ACTION_VIEW. If none exists, the exception is only logged and nothing visible happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("trainfinder://share/weixin")
                        || url.contains("trainfinder://share/weibo")) {
                    StringBuffer originUrlBfr = new StringBuffer(url);
                    String channel = url.substring(url.lastIndexOf('/') + 1);
                    // 去除channel
                    originUrlBfr = originUrlBfr.delete(url.lastIndexOf('/'), url.length());

                    // The two segments before the channel are peeled off in turn and each is
                    // URL-decoded as UTF-8. A malformed escape throws, is caught and logged, and
                    // leaves the buffer where it stopped.
                    try {
                        URLDecoder.decode(originUrlBfr.substring(originUrlBfr.lastIndexOf("/") + 1),
                                "UTF-8");
                        originUrlBfr = originUrlBfr.delete(originUrlBfr.lastIndexOf("/"),
                                originUrlBfr.length());
                        URLDecoder.decode(originUrlBfr.substring(originUrlBfr.lastIndexOf("/") + 1),
                                "UTF-8");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (getDrawableId(channel) != -1) {
                    }
                    String url2 = explainUrl == null ? "" : explainUrl.substring(0,
                            explainUrl.indexOf(".html") + ".html".length());
                    if (url.contains("trainfinder://share/weixin-session")) {
                        url2 += "?partnerId=weixin";
                    } else if (url.contains("trainfinder://share/weixin-timeline")) {
                        url2 += "?partnerId=weixin";
                    }
                    // Share links are always consumed here, so the WebView never tries to load the
                    // custom scheme.
                    return true;
                } else if (url.equals("http://m.elong.com/hotel/")
                        || url.equals("http://m.elong.com/")) {
                    // Either fixed site-root URL is swapped for the explain URL instead of being
                    // followed; control then falls through to showLoading.
                    view.loadUrl(ServerSetting.url(explainUrl));
                } else {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Web links stay inside this WebView after ServerSetting.url rewrites
                        // them.
                        view.loadUrl(ServerSetting.url(url));
                    } else {
                        // Other schemes (for example tel:) go to external apps. CATEGORY_BROWSABLE
                        // limits the match to activities that accept links from a browser, and
                        // setComponent(null) drops any explicit target. No loading dialog is
                        // shown, because this page does not change.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                }
                // Reached only from the two reload branches; onPageStarted shows the dialog again,
                // and onPageFinished or onReceivedError dismisses it.
                showLoading();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Without this, a failed load would leave the loading dialog on screen.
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

        // With the flag set, EXTRA_DATA is rendered as HTML declared as UTF-8; a null encoding
        // means the data is not treated as base64.
        if (getIntent().getBooleanExtra("EXTRA_IS_LOAD_DATA", false)) {
            webView.loadData(getIntent().getStringExtra("EXTRA_DATA"),
                    "text/html; charset=UTF-8", null);
        } else {

            webView.loadUrl(ServerSetting.url(explainUrl));
        }

        View shareBtn = findViewById(R.id.ad_info_share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                startActivity(intent);
            }
        });
        // A null, empty or whitespace-only message hides the button; INVISIBLE keeps its layout
        // space, so the header does not shift.
        if (shareMsg == null || shareMsg.trim().length() == 0) {
            shareBtn.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only on API 11 and later. Requesting AUDIOFOCUS_GAIN_TRANSIENT while music plays
        // makes the current focus holder receive a transient focus loss. Any failure, including
        // the service lookup, is caught and logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (aManager.isMusicActive()) {
                    requestAudioFocus(aManager);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Repeats the request until it is granted or 10 attempts have been made. If every call returns
     * AUDIOFOCUS_REQUEST_FAILED, n runs from 1 to 10 and the loop stops. The listener ignores all
     * focus changes.
     */
    private void requestAudioFocus(AudioManager am) {
        int n = 0;
        int re = 0;
        do {
            re = am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            n++;
        } while (re != AudioManager.AUDIOFOCUS_REQUEST_GRANTED && n < 10);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // When the WebView has history, Back destroys the WebView and leaves the screen instead of
        // stepping back a page; every other key, and Back without history, gets default handling.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up a field of the generated R.drawable class by name through reflection and returns
     * its resource id. The object passed to getInt is ignored because the field is static. A
     * missing class, an unknown name or a null name throws inside the try, and -1 is returned.
     */
    private int getDrawableId(String name) {
        int iconRes = -1;
        try {
            Class R_drawable = Class.forName("cn.jalvetix.trainfinder.R$drawable");
            Field userNameField = R_drawable.getField(name);
            iconRes = userNameField.getInt(userNameField);
        } catch (Exception ex) {
        }
        return iconRes;
    }

}
