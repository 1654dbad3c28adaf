/*
 * Requests the app list from a service made by ServiceFactory and reports it to the callback.
 * getMoreApp creates the service once and stores the task id. onHttpDownLoadDone handles only that
 * id. It passes the list when the result is "Success" and the adapter code is "0", and passes null
 * otherwise.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.IMoreAppControl;
import cn.jalvetix.trainfinder.icontrollerback.common.IMoreAppControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.param.TFMoreAppsParams;
import cn.jalvetix.trainfinder.model.parser.adapter.AppAdapter;
import cn.jalvetix.trainfinder.service.AppService;
import cn.jalvetix.trainfinder.service.ServiceFactory;

public class MoreAppControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, IMoreAppControl {

	private AppService<AppItem> appService;

	/**
	 * Stays -1 until the first request; each request overwrites it, so only the latest reply is
	 * handled.
	 */
	private int mGetAppListTaskID = -1;

	private IMoreAppControlBack mIMoreAppControlBack;

	public MoreAppControl(IControlBack iMoreAppControlBack) {
		this.mIMoreAppControlBack = (IMoreAppControlBack) iMoreAppControlBack;
	}

	public void getMoreApp() {
		if (appService == null) {
			appService = (AppService) ServiceFactory.instant()
					.createService(1);
		}
		TFMoreAppsParams param = new TFMoreAppsParams();
		mGetAppListTaskID = appService.getDataFromService(param, this, null);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mGetAppListTaskID) {
			// For a matching task the callback always runs exactly once, with the list or with
			// null.
			if ("Success".equals(result)) {
				AppAdapter adapter = (AppAdapter) appService
						.getDownloadAdapterData().get(0);
				// Only adapter code "0" counts as success; any other code reports null.
				if (adapter != null && adapter.getCode().equals("0")) {
					mIMoreAppControlBack.getMoreAppDone(adapter.getList());
				} else {
					mIMoreAppControlBack.getMoreAppDone(null);
				}
			} else {
				mIMoreAppControlBack.getMoreAppDone(null);
			}
		}
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

}
