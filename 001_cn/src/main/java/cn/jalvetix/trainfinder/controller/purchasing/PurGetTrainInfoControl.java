/*
 * Handles the train-information reply for a purchase: the XML body is parsed into a train-list
 * adapter, and the result goes to the host as a train map or an error message. onDataParse must
 * fill the adapter before onHttpDownLoadDone reads it, and both act only on trainInfoTaskId.
 */
package cn.jalvetix.trainfinder.controller.purchasing;

import android.util.Xml;

import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents.ActivityListener;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.model.parser.PurGetTrainListParser;
import cn.jalvetix.trainfinder.model.parser.adapter.PurGetTrainListAdapter;
import cn.jalvetix.trainfinder.presenter.purchasing.TrainInfoRequest;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.purchasing.TrainInfoListener;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class PurGetTrainInfoControl extends BaseControl implements TrainInfoRequest, ActivityListener,
		RequestListener {

	/**
	 * Starts at -1, which means no train-info request has been recorded yet.
	 */
	private int trainInfoTaskId = -1;
	private BulletinService bulletinService;
	private TrainInfoListener trainInfoListener;
	private PurGetTrainListAdapter trainListAdapter;

	/**
	 * The host must implement TrainInfoListener, or the cast throws ClassCastException.
	 */
	public PurGetTrainInfoControl(ControlHost host) {
		trainInfoListener = (TrainInfoListener) host;
		bulletinService = (BulletinService) ServiceLocator.getInstance().getService(9);
	}

	@Override
	protected RequestListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int taskID, String result) {
		if (taskID == trainInfoTaskId) {
			if ("Success".equals(result)) {
				// Code "0" passes the train map; any other code passes the server's message.
				if ("0".equals(trainListAdapter.getCode())) {
					trainInfoListener.onTrainInfoLoaded(trainListAdapter.getTrainMap());
				} else {
					trainInfoListener.onTrainInfoFailed(trainListAdapter.getErrorDescription());
				}
			} else {
				// Any result other than "Success" gives this generic failure message.
				trainInfoListener.onTrainInfoFailed("获取票价信息失败");
			}
		}
	}

	@Override
	public String onDataParse(int taskID, InputStream inputStream) {
		if (trainInfoTaskId == taskID) {
			// A new adapter per reply keeps data from an earlier reply out of this one.
			trainListAdapter = new PurGetTrainListAdapter();
			// Only IOException and SAXException are caught; either leaves the method returning
			// null.
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, new PurGetTrainListParser(trainListAdapter));
				return "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

		}
		return null;
	}
}
