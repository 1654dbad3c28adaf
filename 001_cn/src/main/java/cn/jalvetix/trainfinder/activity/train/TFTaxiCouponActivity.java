/*
 * Hosts a taxi web page in a WebView and warns with a long toast when neither GPS nor network
 * location is on. The WebView gets JavaScript, DOM and database storage, an application cache and
 * geolocation. Geolocation requests are granted only to the scheme and host of TAXI_URL and are
 * never retained. Every http or https navigation is reloaded through ServerSetting.url, and page
 * start, finish and error drive the shared loading dialog.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;

public class TFTaxiCouponActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, TFTaxiCouponActivity.class);
        context.startActivity(intent);
    }

    private static final String TAXI_URL = "http://m.ctrip.com/webapp/car/index?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID&autowaken=close&popup=close&hidercommapp=1";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_taxi_coupon_activity);

        // This only warns; the page loads either way.
        checkLocationEnabled();

        initHeaderAndWebView();
        initWebView();
    }
    
    private void checkLocationEnabled(){
    	if (!isLocationEnabled()) {
    		ToastUtil.showLong(this, "为方便使用，请开启定位功能");
    	}
    }

    private void initHeaderAndWebView() {
        TextView titleTxt = (TextView) findViewById(R.id.head_title);
        titleTxt.setText(getString(R.string.trainfinder2_find_taxi));

        webView = (WebView) findViewById(R.id.taxi_coupon_webView);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);

        // One private app directory holds both the web database and the geolocation database.
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setDomStorageEnabled(true);
        // 8 MiB: 1024 * 1024 * 8 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(databasePath);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants only when isTaxiOrigin matches. Retain false means the choice is not
                // remembered, so the next request prompts again.
                callback.invoke(origin, isTaxiOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links load inside this WebView; other schemes are not opened.
                String scheme = Uri.parse(url).getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return true;
                }
                // True is returned after loadUrl because the rewritten URL is loaded here rather
                // than by the WebView's default handling.
                view.loadUrl(ServerSetting.url(url));
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the dialog that onPageStarted opened, as onPageFinished does.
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
        webView.loadUrl(ServerSetting.url(TAXI_URL));
    }

    private boolean isTaxiOrigin(String origin) {
        // A null origin is refused before any parsing.
        if (origin == null) {
            return false;
        }
        // Compares scheme and host without regard to case; port and path are ignored. Example: an
        // origin with scheme https fails against the http of TAXI_URL even on the same host.
        Uri expected = Uri.parse(TAXI_URL);
        Uri actual = Uri.parse(origin);
        // A missing scheme or host is compared as an empty string and so never matches.
        return expected.getScheme().equalsIgnoreCase(actual.getScheme() == null ? "" : actual.getScheme())
                && expected.getHost().equalsIgnoreCase(actual.getHost() == null ? "" : actual.getHost());
    }
    
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Either provider being enabled counts as location being on.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps || network;
    }

    private void showLoading(){
        showLoadingDialogWithMessage("正在加载");
    }

    private void hideLoading(){
        dismissLoadingDialog2();
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this screen only drives the WebView.
        return null;
    }
}
