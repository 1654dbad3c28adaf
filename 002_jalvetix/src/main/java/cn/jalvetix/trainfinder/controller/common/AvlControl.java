/*
 * Requests availability data from a service made by ServiceFactory and reports the first item to
 * the callback. getAvl creates the service on first use and stores the request's task id.
 * onHttpDownLoadDone checks that id before showAvail reads the service's downloaded adapters.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.IAvlControl;
import cn.jalvetix.trainfinder.icontrollerback.common.IAvlControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AvailabilityItem;
import cn.jalvetix.trainfinder.model.param.TFAvaliabilityParams;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAvailabilityAdapter;
import cn.jalvetix.trainfinder.service.AvailabilityService;
import cn.jalvetix.trainfinder.service.ServiceFactory;

import java.util.List;

public class AvlControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, IAvlControl {


	private AvailabilityService<AvailabilityItem> availService;
	/**
	 * Stays -1 until getAvl runs; each new request replaces it, so a reply to an earlier request
	 * is ignored.
	 */
	private int mAvailTaskId = -1;

	private IAvlControlBack mIAvlControlBack;

	public AvlControl(IControlBack iAdvControlBack) {
		// Throws ClassCastException if the callback does not implement IAvlControlBack.
		this.mIAvlControlBack = (IAvlControlBack) iAdvControlBack;
	}

	public void getAvl() {
		if (availService == null) {
			availService = (AvailabilityService) ServiceFactory.instant()
					.createService(8);
		}

		mAvailTaskId = availService.getDataFromService(
				new TFAvaliabilityParams(), this, null);

	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mAvailTaskId) {
			showAvail();
		}
	}

	/**
	 * Only the item at index 0 of the first adapter is considered. An empty list, an empty
	 * adapter, or an item with no level description produces no callback.
	 */
	private void showAvail() {
		if (availService != null) {
			List<TFAvailabilityAdapter> list = availService
					.getDownloadAdapterData();
			if (list.size() > 0) {
				TFAvailabilityAdapter adapter = list.get(0);
				if (adapter != null && adapter.size() > 0) {
					AvailabilityItem item = adapter.get(0);
					if (item != null && item.getLevelDesc() != null) {
						mIAvlControlBack.getAvlDone(item);
					}
				}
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
