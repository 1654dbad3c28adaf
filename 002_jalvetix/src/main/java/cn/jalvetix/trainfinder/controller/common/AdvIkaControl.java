/*
 * Loads advertisement items from a service made by ServiceFactory and passes them to a callback,
 * but only when the config item "availability_show" is "Y". getAdv starts the request and keeps
 * its task id. onHttpDownLoadDone accepts only the completion with that id, reads the first
 * adapter from the service's downloaded data, and hands its list on when it is non-empty. The same
 * instance is the download listener given to the service and the one returned to the base class.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.trainfinder.control.base.DownloadListener2;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.IAdvIkaControl;
import cn.jalvetix.trainfinder.icontrollerback.common.IAdvIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.AdvertiseItem;
import cn.jalvetix.trainfinder.model.param.TFAdvertisementParams;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAdvertiseAdapter;
import cn.jalvetix.trainfinder.service.AdvertiseService;
import cn.jalvetix.trainfinder.service.ServiceFactory;
import cn.jalvetix.trainfinder.ui.callback.AdvertiseView;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.List;

public class AdvIkaControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, IAdvIkaControl, DownloadListener2 {

	/**
	 * Stays -1 until getAdv sends a request, then holds that request's id, so completions from
	 * other tasks are ignored.
	 */
	private int advertiseServiceTaskId = -1;
	private AdvertiseService<AdvertiseItem> advertiseService;

	private IAdvIkaControlBack mIAdvIkaControlBack;

	public AdvIkaControl(IControlBack iAdvControlBack) {
		// The cast throws ClassCastException here if the callback does not implement
		// IAdvIkaControlBack.
		this.mIAdvIkaControlBack = (IAdvIkaControlBack) iAdvControlBack;
	}

	/** As ControlFactory id 20: the banner widget hears the advertisements back as an AdvertiseView. */
	public AdvIkaControl(ControlHost host) {
		// The host is cast to AdvertiseView only when advertisements arrive, so a host of another
		// type fails at delivery time, not at construction.
		this(new IAdvIkaControlBack() {
			public void getAdvDone(List<AdvertiseItem> items) {
				((AdvertiseView) host).onAdvertiseItemsLoaded(items);
			}
		});
	}

	public void getAdv() {
		String isShow = ActionHelper.mConfigStorage
				.getConfigItem("availability_show");
		// A missing item or any value other than "Y" sends no request and produces no callback.
		if (isShow != null && isShow.equals("Y")) {
			// The service is created on first use and reused by later calls.
			if (advertiseService == null) {
				advertiseService = (AdvertiseService) ServiceFactory.instant()
						.createService(6);
			}
			TFAdvertisementParams mAdvParam = new TFAdvertisementParams();
			advertiseServiceTaskId = advertiseService.getDataFromService(
					mAdvParam, this, null);
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Also drops completions that arrive before getAdv has sent anything, since the id is then
		// -1 and the service is null.
		if (taskId == advertiseServiceTaskId && advertiseService != null) {
			if (advertiseService.getDownloadAdapterData() != null
					&& advertiseService.getDownloadAdapterData().size() > 0) {
				TFAdvertiseAdapter adapter = (TFAdvertiseAdapter) advertiseService
						.getDownloadAdapterData().get(0);
				if (adapter != null && adapter.size() > 0) {
					// A missing or empty result is silent: the callback is not called at all.
					mIAdvIkaControlBack.getAdvDone(adapter.getList());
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
