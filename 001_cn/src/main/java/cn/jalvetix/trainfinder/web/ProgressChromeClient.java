package cn.jalvetix.trainfinder.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Tells a listener how far the web view has loaded its page (0 to 100).
 */
public class ProgressChromeClient extends WebChromeClient {

	public interface ProgressListener {
		public void onProgressChanged(int progress);
	}

	private ProgressListener progressListener;

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (progressListener != null) {
			progressListener.onProgressChanged(newProgress);
		}
	}
}
