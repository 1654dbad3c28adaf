/*
 * Connects the multi-passenger resign screen to the base control: it keeps the host as its view,
 * takes no action on request results and supplies no URL override.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.trainfinder.contract.train.ResignMultiListener;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.view.train.ControlHost;
import cn.jalvetix.trainfinder.view.train.ResignMultiView;

public class ResignMultiPassengersControl extends BaseControl implements ResignMultiListener, RequestListener {

	private ResignMultiView view;
	
	public ResignMultiPassengersControl(ControlHost host) {
		this.view = (ResignMultiView) host;
	}

	@Override
	public void onRequestResult(int requestId, String resultId) {
		
	}

	@Override
	protected RequestListener getListener() {
		return this;
	}

	@Override
	protected String getUrlOverride() {
		return null;
	}

}
