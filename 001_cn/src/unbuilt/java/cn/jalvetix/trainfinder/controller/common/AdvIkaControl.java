/*
 * Shows advertisements on the hosting AdvertiseView when the request whose id matches requestId
 * finishes. The first entry of the service's results is treated as a TFAdvertiseAdapter, and its
 * list is passed on only when it is non-empty. Other request ids are ignored.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.control.page.DownloadListener2;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.AdvertiseItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAdvertiseAdapter;
import cn.jalvetix.trainfinder.service.AdvertiseService;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.ui.page.AdvertiseView;

/**
 * 负责展示广告的Control类
 *
 */
public class AdvIkaControl extends BaseControl implements DownloadListener2, ControlEvents.RequestListener {

	private AdvertiseView view;
	private AdvertiseService<AdvertiseItem> advertiseService;
	private int requestId = -1;
	public AdvIkaControl(ControlHost controlHost) {
		super();

		view = (AdvertiseView) controlHost;
	}

	@Override
    public void onRequestDone(int reqId, String result) {
		LogUtil.debug("AdvIkaControl", "AdvIkaControl onHttpDownLoadDone");
		if(reqId == requestId){
			// These checks skip the display when the service is unset or has no results. The first
			// entry must be a TFAdvertiseAdapter, or the cast throws ClassCastException.
			if (advertiseService != null && advertiseService.getResults() != null&& advertiseService.getResults().size() > 0){
				TFAdvertiseAdapter advertiseAdapter = (TFAdvertiseAdapter) advertiseService.getResults().get(0);
				if(advertiseAdapter != null && advertiseAdapter.size() > 0){
					LogUtil.debug("AdvIkaControl", "AdvIkaControl onHttpDownLoadDone2222");
					view.showAdvertisements(advertiseAdapter.getList());
				}
			}
		}
	}

	@Override
	protected ControlEvents.RequestListener getCallback() {
		return this;
	}

	@Override
	protected String getPageName() {
		return null;
	}

}
