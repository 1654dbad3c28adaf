/*
 * Asks the order service for ticket order status, refunds and resigns. Each request is sent as a
 * JSON string and the returned task id is kept. onHttpDownLoadDone matches a completion to those
 * ids, and for a status task it passes the first parsed adapter's list to the callback. A refund
 * completion is recognised but reports nothing, and a resign completion is not matched at all.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.trainfinder.control.OrderListView;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.model.param.TFOrderResignIkaParams;
import cn.jalvetix.trainfinder.model.param.TFOrderReundIkaParams;
import cn.jalvetix.trainfinder.model.param.TFOrderStatusIkaParams;
import cn.jalvetix.trainfinder.model.parser.adapter.TFOrderStatusIkaAdapter;
import cn.jalvetix.trainfinder.service.OrderListStatusIkaService;
import cn.jalvetix.trainfinder.service.ServiceFactory;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.train.OrderCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListIkaControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, IOrderListIkaControl, OrderListView {

	private static final String tag = "OrderListIkaControl";
	private IOrderListIkaControlBack mIOrderListIkaControlBack;
	private OrderListStatusIkaService<TFOrderStatusIkaItem> mOrderListStatusService;
	/**
	 * Each id starts at 0 and is replaced by the id of the latest request of its kind.
	 */
	private int mOrderListStatusTaskId = 0;
	private int mOrderRefundTaskId = 0;
	private int mOrderResignTaskId = 0;

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	/** As ControlFactory id 36: the pay screen's presenter hears the orders' status back as an OrderCallback. */
	public OrderListIkaControl(ControlHost host) {
		// The host is cast to OrderCallback only when a status result arrives. A host that does
		// not implement it therefore fails at that moment, not at construction.
		this(new IOrderListIkaControlBack() {
			public void getOrderStatusBack(List<TFOrderStatusIkaItem> items) {
				((OrderCallback) host).onOrderStatusUpdated(items);
			}
		});
	}

	public OrderListIkaControl(IControlBack iOrderListIkaControlBack) {
		mIOrderListIkaControlBack = (IOrderListIkaControlBack) iOrderListIkaControlBack;
		if (this.mOrderListStatusService == null) {
			// The service is cast to a raw OrderListStatusIkaService, and status, refund and
			// resign requests all go through it.
			mOrderListStatusService = (OrderListStatusIkaService) ServiceFactory.instant()
					.createService(22);
		}
	}

	/**
	 * For tickets with order numbers A1 and B2, the body is {"orders":["A1","B2"]}. A null or
	 * empty list sends nothing, and duplicate numbers are all included.
	 */
	public void getOrderStatus(List<TFTicketInfoItem> ticInfoList) {
		if (ticInfoList != null && ticInfoList.size() > 0) {
			JSONObject ticParamJson = new JSONObject();
			try {
				JSONArray ticArrJson = new JSONArray();
				for (TFTicketInfoItem item : ticInfoList) {
					ticArrJson.put(item.orderNumber);
				}
				ticParamJson.put("orders", ticArrJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TFOrderStatusIkaParams params = new TFOrderStatusIkaParams(ticParamJson.toString());
			this.mOrderListStatusTaskId = this.mOrderListStatusService.getOrderListStatusIka(params, this);
		}
	}

	@Override
	public void notifyIkaRefundTicket(String orderNo, String ticketKey, String fee, String amount) {
		if (orderNo != null && ticketKey != null) {
			JSONObject ticParamJson = new JSONObject();
			try {
				JSONArray ticArrJson = new JSONArray();
				JSONObject ticKeyJson = new JSONObject();
				ticKeyJson.put("key", ticketKey);
				ticKeyJson.put("fee", fee);
				ticKeyJson.put("amount", amount);
				ticArrJson.put(ticKeyJson);
				ticParamJson.put("number", orderNo);
				ticParamJson.put("tickets", ticArrJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TFOrderReundIkaParams params = new TFOrderReundIkaParams(ticParamJson.toString());
			this.mOrderRefundTaskId = this.mOrderListStatusService.getOrderListRefundIka(params, this);
		}
	}

	@Override
	public void notifyIkaResignTicket(String orderNo, String ticketKey, String type, String fee, String amount) {
		if (orderNo != null && ticketKey != null) {
			JSONObject ticParamJson = new JSONObject();
			try {
				JSONArray ticArrJson = new JSONArray();
				JSONObject ticKeyJson = new JSONObject();
				ticKeyJson.put("key", ticketKey);
				ticKeyJson.put("type", type);
				ticKeyJson.put("fee", fee);
				ticKeyJson.put("amount", amount);
				ticArrJson.put(ticKeyJson);
				ticParamJson.put("order", orderNo);
				ticParamJson.put("tickets", ticArrJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TFOrderResignIkaParams params = new TFOrderResignIkaParams(ticParamJson.toString());
			this.mOrderResignTaskId = this.mOrderListStatusService.getOrderListResignIka(params, this);
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// The dialog is dismissed on every completion, before the id is checked.
		dismissLoadingDialog();
		if (this.mOrderListStatusTaskId == taskId) {
			// Only the first adapter from the download is read.
			if (this.mOrderListStatusService.getDownloadAdapterData() != null
					&& this.mOrderListStatusService.getDownloadAdapterData().size() > 0) {
				TFOrderStatusIkaAdapter adapter = (TFOrderStatusIkaAdapter) this.mOrderListStatusService
						.getDownloadAdapterData().get(0);
				if (adapter != null) {
					mIOrderListIkaControlBack.getOrderStatusBack(adapter.getList());
				}
			}
		} else if (taskId == this.mOrderRefundTaskId) {

		}
	}

}
