/*
 * Backs the bank web-pay screen by giving it the 12306 order-list page address from config.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.trainfinder.contract.train.PayWebListener;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.train.PayWebView;

public class PayWebBankControl extends BaseControl implements PayWebListener {
	
	private PayWebView view;
	
	public PayWebBankControl(ControlHost host) {
		this.view = (PayWebView) host;
	}
	
	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	@Override
	protected RequestListener initActionHelperOnHttpDownloadListener() {
		return null;
	}

	@Override
	public String getOrderListUrl(boolean isCompleted) {
		return isCompleted?ControlSettings.ConfigManager.getString("uri_12306_complete_orders"):ControlSettings.ConfigManager.getString("uri_12306_uncomplete_orders");
	}
}
