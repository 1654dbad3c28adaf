/*
 * Downloads version-check XML and parses it into the CheckUpdateAdapter that this service owns and
 * exposes through getAdapter. getDataFromService saves the task id, and onDataParse parses only
 * the response carrying that id. Any other id, or a parse failure, returns null.
 */
package cn.jalvetix.trainfinder.service;

import android.util.Xml;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;
import cn.jalvetix.trainfinder.model.parser.TFCheckUpdateParser;
import cn.jalvetix.trainfinder.model.parser.adapter.CheckUpdateAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class TFCheckUpdateService<E extends CheckVerisonData> extends BasicService<E, CheckUpdateAdapter> {
	/**
	 * -1 until the first version check is started.
	 */
	private int mCheckUpdateTaskId = -1;
	public TFCheckUpdateService() {
		adapter = new CheckUpdateAdapter();
	}
	@Override
	public int getDataFromService(TFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// The parseListener argument is not used. This service is always registered so that it
		// parses its own response.
		mCheckUpdateTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
		return mCheckUpdateTaskId;
	}

	public CheckUpdateAdapter getAdapter() {
		return adapter;
	}
	
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		// Responses from other tasks are ignored.
		if (id == mCheckUpdateTaskId) {
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new TFCheckUpdateParser(adapter));
				// Set only when Xml.parse completes without an IOException or SAXException.
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
