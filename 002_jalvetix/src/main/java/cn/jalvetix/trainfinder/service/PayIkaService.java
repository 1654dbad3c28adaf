/*
 * Loads insurance offers as XML into a TFPayIkaInsuranceAdapter and separately fetches an on/off
 * code as JSON. The code is kept trimmed and exposed through getPayIkaOnOffCode. Each request
 * method records its NetworkManager task id, and onDataParse routes the response stream by
 * comparing the incoming id with those two fields.
 */
package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TFPayIkaInsuranceParser;
import cn.jalvetix.trainfinder.model.parser.adapter.TFPayIkaInsuranceAdapter;

import java.io.InputStream;

import org.json.JSONObject;

public abstract class PayIkaService<E extends TFPayIkaInsuranceItem>
		extends BasicService<E, TFPayIkaInsuranceAdapter> {
	private int mGetPayIkaTaskId = -1;
	/**
	 * Starts at -2, which keeps it distinct from the -1 initial value of the offers id.
	 */
	private int mGetPayIkaOnOffTaskId = -2;
	/**
	 * Empty until an on/off response parses successfully. The getter returns it exactly as stored.
	 */
	private String mPayIkaOnOffCode = "";
	public PayIkaService() {
		adapter = new TFPayIkaInsuranceAdapter();
	}
	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// The offers are cleared when the request starts, not when the response arrives, so the
		// old list disappears even if the download fails.
		adapter.getList().clear();
		mGetPayIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetPayIkaTaskId;
	}
	
	public int getPayIkaOnOffFromService(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener) {
		// Uses this service as the parse listener, so the JSON response comes back to onDataParse.
		mGetPayIkaOnOffTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetPayIkaOnOffTaskId;
	}
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		if (id == mGetPayIkaTaskId) {
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new TFPayIkaInsuranceParser(adapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == mGetPayIkaOnOffTaskId) {
			try {
				// The value is assigned only after getString succeeds. A missing "code" key
				// therefore throws first and leaves the previous code unchanged.
				mPayIkaOnOffCode = new JSONObject(StringUtils.streamToString(is)).getString("code");
				if (mPayIkaOnOffCode != null) {
					// Strips surrounding whitespace, so " 1 " is stored as "1".
					mPayIkaOnOffCode = mPayIkaOnOffCode.trim();
				}
				result = "Success";
			} catch (Exception e) {
				// Any failure, JSON or stream, is caught and makes this call return null.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public String getPayIkaOnOffCode () {
		return mPayIkaOnOffCode;
	}
}
