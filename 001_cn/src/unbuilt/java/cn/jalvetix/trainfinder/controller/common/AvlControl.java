/*
 * Shows availability information on the hosting view when the request whose id matches requestId
 * finishes. Only the first item of the first adapter is passed on, and only when it has a level
 * description. A null service, empty results, an empty adapter or a missing description leave the
 * view unchanged.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.trainfinder.control.page.AvailabilityListener;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.AvailabilityItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAvailabilityAdapter;
import cn.jalvetix.trainfinder.service.AvailabilityService;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.ui.page.AvailabilityView;

import java.util.List;

public class AvlControl extends BaseControl implements AvailabilityListener, ControlEvents.RequestListener {

	private AvailabilityView view;
	private AvailabilityService<AvailabilityItem> availabilityService;
	private int requestId = -1;
	public AvlControl(ControlHost controlHost) {
		super();
		view = (AvailabilityView)controlHost;
	}

	
	@Override
	public void onRequestDone(int resultCode, String msg) {
		if (resultCode == requestId) {
			showAvailability();
		}
	}
	
	private void showAvailability() {
    	if (availabilityService != null) {
    		List<TFAvailabilityAdapter> list = availabilityService.getResults();
    		if (list.size() > 0) {
    			TFAvailabilityAdapter adapter = list.get(0);
    			if (adapter != null && adapter.size() > 0) {
    				// Later items in the adapter are ignored.
    				AvailabilityItem item = adapter.get(0);
    				if (item != null && item.getLevelDesc() != null) {
    					view.showAvailability(item);
    				}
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
