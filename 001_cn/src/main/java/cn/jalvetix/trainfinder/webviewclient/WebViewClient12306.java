/*
 * Web view client that, once a page finishes loading, runs a script that sets the src of the page
 * element with id main to jumpURL. It also stores the view and the full URL of any loaded resource
 * whose URL contains jumpURL in mView and mLoadUrl. A null jumpURL skips both steps, and any SSL
 * error cancels the load.
 */
package cn.jalvetix.trainfinder.webviewclient;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClient12306 extends WebViewClient{
	
    private static final String tag = "WebViewClient12306";
	/**
	 * Holds the last resource URL that contained jumpURL. It stays null until such a resource
	 * loads.
	 */
	public String mLoadUrl;
	public WebView mView;
	String jumpURL;
	
	Context context;
	
	
    public WebViewClient12306(Context context,String jumpURL) {
        super();
        
        this.context = context;
        this.jumpURL = jumpURL;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    	if(jumpURL!=null)
    	{
    		// Point the "main" frame of the loaded page at the target URL
    		view.loadUrl("javascript:document.getElementById('main').src='" + jumpURL + "'");
    	}
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) 
    {
    	if(jumpURL!=null)
    	{
    		// This is a substring test, so a URL that carries jumpURL with extra query parameters
    		// still matches.
    		if(url.contains(jumpURL))
    		{
    			mLoadUrl = url;
    			mView = view;
    		}
    	}
    	super.onLoadResource(view, url);
	} 
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
    		SslError error) {
    	handler.cancel();
    }
}
