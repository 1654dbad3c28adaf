/*
 * Offers two download paths. getDataFromService and getDataFromServiceWithClientBack send the
 * response to a parse listener that the caller supplies. getHtml instead parses the page with
 * jsoup into a TFDocItem and appends it to the adapter. The class also passes cookie clearing,
 * cookie retrieval and task cancellation through to NetworkManager.
 */
package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.html.HtmlUtils;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFDocItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.adapter.TFDocAdapter;

import java.io.InputStream;

import org.apache.http.client.CookieStore;

public abstract class TFHtmlService<E extends TFDocItem> extends BasicService<E, TFDocAdapter> {

	private final String tag = "TFHtmlService";
	/**
	 * Id of the latest request that a caller parses. onDataParse never checks it, because those
	 * responses go to the caller's listener.
	 */
	private int mGetParserTaskId = -1;
	private int mGetHtmlTaskId = -1;

	public TFHtmlService() {
		super();
		adapter = new TFDocAdapter();
	}

	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener parseListener) {
		// The caller's parseListener receives the stream, so this service's onDataParse plays no
		// part in this request.
		mGetParserTaskId = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(param, httpListener,
						parseListener));
		return mGetParserTaskId;
	}

	public int getDataFromServiceWithClientBack(TFHttpParams param,
												NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener parseListener, NetworkManager.OnHttpClientListener clientBack) {
		// Same as getDataFromService, except that clientBack is also handed to the DownLoadTask.
		mGetParserTaskId = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(param, httpListener,
						parseListener, clientBack));
		return mGetParserTaskId;
	}

	public int getHtml(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener ) {
		// This service is registered as the parse listener, so the page returns to onDataParse
		// under mGetHtmlTaskId.
		mGetHtmlTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetHtmlTaskId;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		// Only the latest getHtml response is parsed. Other ids return null.
		if (id == mGetHtmlTaskId) {
			try {
				TFDocItem item = new TFDocItem();
				item.setDocument(HtmlUtils.jsoupParse(is));
				// Each successful page is appended and none are removed here, so the adapter
				// builds up one document per page fetched.
				adapter.add(item);
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public TFDocItem getDocItem() {
		// Returns the last appended document, which is the page from the most recent successful
		// getHtml.
		return adapter != null ? adapter.get(adapter.size() - 1) : null;
	}

	public void clearCookieStore() {
		NetworkManager.instance();
		NetworkManager.clearCookies();
	}

	public CookieStore get12306CookieStore() {
		return NetworkManager.instance().get12306Cookie();
	}

	public void stopRunningTask(int taskId) {
		NetworkManager.instance().stopRunningTask(taskId);
	}
}
