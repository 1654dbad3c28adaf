/*
 * Fetches an order's status as XML, and its refund and resign results as JSON, all into one
 * TFOrderStatusIkaAdapter. Each request method saves its NetworkManager task id in a dedicated
 * field. onDataParse compares the incoming id with those fields to decide how to read the stream.
 * getDataFromService and getOrderListStatusIka both start a status request, write the same id
 * field, and always use this service as the parse listener.
 */
package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TFOrderStatusIkaParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFOrderStatusIkaAdapter;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderListStatusIkaService<E extends TFOrderStatusIkaItem>
		extends BasicService<E, TFOrderStatusIkaAdapter> {
	/**
	 * All three ids start at -1. While more than one is unset, the if/else order in onDataParse
	 * decides which branch an id of -1 reaches, and status is checked first.
	 */
	private int mGetOrderListStatusIkaTaskId = -1;
	private int mGetOrderListRefundIkaTaskId = -1;
	private int mGetOrderListResignIkaTaskId = -1;
	public OrderListStatusIkaService() {
		adapter = new TFOrderStatusIkaAdapter();
	}
	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// The parseListener argument is ignored. This service always parses its own response.
		mGetOrderListStatusIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetOrderListStatusIkaTaskId;
	}
	
	public int getOrderListStatusIka(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		mGetOrderListStatusIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetOrderListStatusIkaTaskId;
	}
	
	public int getOrderListRefundIka(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		mGetOrderListRefundIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetOrderListRefundIkaTaskId;
	}
	
	public int getOrderListResignIka(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		mGetOrderListResignIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetOrderListResignIkaTaskId;
	}
	
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		// Status response: the XML is parsed into the adapter's item data.
		if (id == mGetOrderListStatusIkaTaskId) {
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new TFOrderStatusIkaParser(adapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == mGetOrderListRefundIkaTaskId) {
			try {
				// The whole body is read into a string and must be a JSON object with a "code"
				// key. If the key is missing, getString throws JSONException, so refundCode keeps
				// its previous value and null is returned.
				JSONObject j = new JSONObject(StringUtils.streamToString(is));
				adapter.refundCode = j.getString("code");
				result = "Success";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == mGetOrderListResignIkaTaskId) {
			try {
				JSONObject j = new JSONObject(StringUtils.streamToString(is));
				// Same handling as the refund branch, but the code is stored in resignCode.
				adapter.resignCode = j.getString("code");
				result = "Success";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null means either an unknown task id or a failed parse. "Success" means the adapter was
		// updated.
		return result;
	}
}
