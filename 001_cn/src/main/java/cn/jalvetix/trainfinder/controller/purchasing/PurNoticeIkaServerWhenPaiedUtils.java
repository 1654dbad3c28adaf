/*
 * Sends a notice to the server that an order was paid, through the bulletin service, and ignores
 * the reply, since both listener callbacks do nothing. Each create() call gives a new instance,
 * which looks up the service under key 9 in its constructor.
 */
package cn.jalvetix.trainfinder.controller.purchasing;

import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents.ActivityListener;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.model.param.PurNoticeIkaServerWhenPaiedParams;
import cn.jalvetix.trainfinder.presenter.purchasing.PaidNoticeRequest;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.io.InputStream;

public class PurNoticeIkaServerWhenPaiedUtils extends BaseControl implements PaidNoticeRequest, ActivityListener,
		RequestListener {

	public static PurNoticeIkaServerWhenPaiedUtils create() {
		return new PurNoticeIkaServerWhenPaiedUtils();
	}

	@Override
	protected RequestListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	private BulletinService bulletinService;

	public PurNoticeIkaServerWhenPaiedUtils() {
		bulletinService = (BulletinService) ServiceLocator.getInstance().getService(9);
	}

	/**
	 * The host is not used; this only runs the no-argument constructor.
	 */
	public PurNoticeIkaServerWhenPaiedUtils(ControlHost host) {
		this();
	}

	/**
	 * Sends orderId as given; the task ID returned by request is discarded, so replies are not
	 * matched to it.
	 */
	public void notifyPaid(String orderId) {
		PurNoticeIkaServerWhenPaiedParams params = new PurNoticeIkaServerWhenPaiedParams(orderId);
		bulletinService.request(params, this, this);
	}

	/**
	 * The reply callback is empty, and onDataParse returns null for every task.
	 */
	@Override
	public void onHttpDownLoadDone(int taskID, String result) {
	}

	@Override
	public String onDataParse(int taskID, InputStream inputStream) {
		return null;
	}

}
