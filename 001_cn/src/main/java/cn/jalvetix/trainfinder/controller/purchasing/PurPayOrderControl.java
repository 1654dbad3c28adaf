/*
 * Runs the ticket-purchase and payment step: submit either sends a pre-sale order at once or first
 * re-queries the train to check that the chosen seats still have tickets, then builds an Order
 * with one Ticket per passenger, serializes it with Jackson and runs it asynchronously through
 * TrainJsEngine, reporting the outcome to the PaymentView host. A second path handles HTTP tasks
 * for payment, insurance, queue size, order submission, captcha and the WeChat prepay request.
 * onDataParse fills a fresh adapter for the matching task id and returns "Success" when parsing
 * completes, and onHttpDownLoadDone then reads that same adapter. Both callbacks pick their branch
 * by comparing the incoming id with the stored task ids, in a fixed order. Shared fields carry
 * state between the steps: minSeatLeftCount and refundTicketInsurance across the async seat query,
 * and isFormPayOrder between a pay result and a later redirectToPay.
 */
package cn.jalvetix.trainfinder.controller.purchasing;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Xml;

import cn.jalvetix.common.codec.Base64Util;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.BaseActivity;
import cn.jalvetix.trainfinder.view.purchasing.PaymentView;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.parser.CaptchaParser;
import cn.jalvetix.trainfinder.model.parser.InsuranceParser;
import cn.jalvetix.trainfinder.model.parser.PayOrderParser;
import cn.jalvetix.trainfinder.model.parser.SubmitOrderHandler;
import cn.jalvetix.trainfinder.model.parser.WaitNumParser;
import cn.jalvetix.trainfinder.model.parser.adapter.GetWeixinPrePayInfoAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurGetCaptchaAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurGetInsuranceAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurGetWaitNumAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurPayOrderAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurPayOrderWebAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurSubmitOrderAdapter;
import cn.jalvetix.trainfinder.presenter.purchasing.PayPresenter;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.PlaceOrderToTrainPlatformResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.util.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Serves the payment view as its PayPresenter and receives HTTP parse and completion callbacks as
 * the RequestListener; every result goes back to the host through the listener field.
 */
public class PurPayOrderControl extends BaseControl implements PayPresenter, ControlEvents.ActivityListener, ControlEvents.RequestListener {
	
	/**
	 * The host passed to the constructor, cast to PaymentView; each success, failure, captcha and
	 * insurance result is delivered through it.
	 */
	private PaymentView listener = null;
	private BulletinService orderService;

	/**
	 * Each adapter is replaced by a new instance in onDataParse when its task's data arrives and
	 * is read afterwards in onHttpDownLoadDone, so it stays null until its first parse.
	 */
	private PurPayOrderAdapter payOrderAdapter = null;
	private PurPayOrderWebAdapter payOrderWebAdapter = null;
	private PurGetInsuranceAdapter insuranceAdapter = null;
	private PurGetWaitNumAdapter waitNumAdapter = null;
	private PurSubmitOrderAdapter submitOrderAdapter = null;
	private PurGetCaptchaAdapter captchaAdapter = null;
	private GetWeixinPrePayInfoAdapter weixinPrePayAdapter;

	/**
	 * Task ids start at -1 and are compared with the id of each incoming callback to choose the
	 * branch that handles it.
	 */
	private int payOrderTaskId = -1;
	private int payOrderWebTaskId = -1;
	private int insuranceTaskId = -1;
	private int waitNumTaskId = -1;
	private int submitOrderTaskId = -1;
	private int captchaTaskId = -1;
	/**
	 * Set once the insurance result or the queue-size result has been shown; the queue-size branch
	 * dismisses the loading dialog only when insuranceDone is already true.
	 */
	private boolean insuranceDone = false;
	private boolean waitNumDone = false;
	/**
	 * Records which pay task answered last (form-based or URL-based) so that redirectToPay repeats
	 * the same kind of payment; it starts as true.
	 */
	private boolean isFormPayOrder = true;
	/**
	 * Smallest remaining seat count found by the latest seat check, passed to showSubmitResult on
	 * success; the pre-sale path never updates it, so that path sends whatever value is left from
	 * an earlier check (0 before any check).
	 */
	private int minSeatLeftCount;
	/**
	 * Kept by submit so the asynchronous seat-query callback can hand the same choice to
	 * submitOrder.
	 */
	private boolean refundTicketInsurance;

	/**
	 * The host must also be a PaymentView; otherwise the cast throws ClassCastException.
	 */
	public PurPayOrderControl(ControlHost host) {
		super();
		listener = (PaymentView) host;
		orderService = (BulletinService) ServiceLocator.getInstance().getService(9);
	}

	/**
	 * Returns this controller so that onDataParse and onHttpDownLoadDone below receive the HTTP
	 * callbacks.
	 */
	@Override
	protected ControlEvents.RequestListener initActionHelperOnHttpDownloadListener() {
		return this;
	}


	/**
	 * Read by submitOrder for non-pre-sale orders: true sends needInsurance "N" with freeOrder
	 * "Y", and false sends needInsurance "Y".
	 */
	@Override
	public boolean isFreeOrder() {
		return freeOrder;
	}

	@Override
	public void setFreeOrder(boolean freeOrder) {
		this.freeOrder = freeOrder;
	}

	private int weixinTaskId = -1;
	/**
	 * Starts as true, so an order is sent as free and without insurance unless the view calls
	 * setFreeOrder(false) first.
	 */
	boolean freeOrder = true;

	/**
	 * The mobile number is kept in the app's key-value store, so it survives restarts; submitOrder
	 * uses it as the customer mobile when no purchase or login user supplies one.
	 */
	@Override
	public String getConfirmedMobile() {
		return AppContext.getString("key_sp_in_core", "key_pur_confirmed_mobile_in_no_account_submit");
	}

	@Override
	public void setConfirmedMobile(String number) {
		AppContext.putString("key_sp_in_core", "key_pur_confirmed_mobile_in_no_account_submit", number);
	}

	/**
	 * Builds the Order from the session's outbound train data and cached passengers and hands it
	 * to the JS engine. Nothing is sent when the passenger cache is null. Any exception while
	 * building, such as a null outbound train, an unknown station code or a passenger with no seat
	 * type, is caught at the end and reported as a failed submit after the loading dialog is
	 * dismissed.
	 */
	private void submitOrder(boolean preSale, boolean needRefundTicketInsurance, String chooseSeats) {
		final QueryTicketNewResponse.QueryTicketData currOutboundQueryData = TrainOrderSession.getOutboundQueryData();
		final List<QueryPassengersResponse.PassengerInfo> passengerInfoList = TrainOrderSession.getPassengerCache();
		if(passengerInfoList != null){
			try {
				String startCityName = StationUtil.getStation(currOutboundQueryData.startStation.code).getName();
				String endCityName = StationUtil.getStation(currOutboundQueryData.endStation.code).getName();

				// A normal order needs either a purchase user or a temporary user id; pre-sale
				// orders skip this check and can fall through to the temporary id later.
				if (!TrainOrderSession.hasPurchaseUserName() && TrainOrderSession.getTempUserId() == null && !preSale) {
					dismissLoadingDialog();
					ToastUtil.showToast(mActivityContext, "请先登录或先获取uid");
					return;
				}

				// Mobile priority for pre-sale is login user, then purchase user, then the stored
				// confirmed mobile; a normal order skips the login user.
				String customerMobile;
				if (preSale) {
					customerMobile = TrainOrderSession.hasLoginUserName() ? TrainOrderSession.getLoginUser().mobile
							: TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession.getPurchaseUser().mobile
									: getConfirmedMobile();
				} else {
					customerMobile = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession.getPurchaseUser().mobile : getConfirmedMobile();
				}

				Order order = new Order();

					// customerId uses the same priority as the mobile. Only a pre-sale order from
					// a logged-in user also carries the account's user name and password.
					if (preSale) {
						if (TrainOrderSession.hasLoginUserName()) {
							order.customerId = TrainOrderSession.getLoginAccount().userName;
							order.username_12306 = TrainOrderSession.getLoginAccount().userName;
							order.password_12306 = TrainOrderSession.getLoginAccount().password;
						} else if(TrainOrderSession.hasPurchaseUserName()) {
							order.customerId = TrainOrderSession.getPurchaseUserSysId();
						} else {
                            order.customerId = TrainOrderSession.getTempUserId();
						}
					} else {
						if (TrainOrderSession.hasPurchaseUserName()) {
							order.customerId = TrainOrderSession.getPurchaseUserSysId();
						} else {
							order.customerId = TrainOrderSession.getTempUserId();
						}
					}
				order.fromStationName = startCityName;
				order.fromStationCode = currOutboundQueryData.startStation.code;
				order.toStationName = endCityName;
				order.toStationCode = currOutboundQueryData.endStation.code;
				order.departDate = TrainOrderSession.getTicketDateText();
				order.departTime = currOutboundQueryData.startTime;
				order.arriveTime = currOutboundQueryData.arriveTime;
				order.trainNo = currOutboundQueryData.trainNumber;
				order.customerMobile = customerMobile;
				order.source = "TrainFinder_Android";
				order.type = "daigou";
				
				// Pre-sale orders never ask for insurance, and saleTime is set only when the
				// seat-selection key is non-empty. Normal orders take their insurance flags from
				// isFreeOrder and the refund-insurance choice, sent as "Y" or "N".
				if(preSale){
					String choiceSeat = TrainOrderSession.getSeatSelectionKey();
					order.needInsurance = "N";
					order.preSale = true;
					if(!(choiceSeat == null || choiceSeat.equals("")))
					{
						order.saleTime = TrainOrderSession.getSeatSelectionKey();
					}
				}
				else {
					if(isFreeOrder()){
						order.needInsurance = "N";
						order.freeOrder = "Y";
					}else{
						order.needInsurance = "Y";
					}
					if(needRefundTicketInsurance){
						order.needRefundTicketInsurance = "Y";
					}else{
						order.needRefundTicketInsurance = "N";
					}
				}

	            // activityNo is filled from the passenger-selection key only when the session
	            // marks this as a platform order.
	            if (TrainOrderSession.isPlatformOrderFlag()){
	                order.activityNo = TrainOrderSession.getPassengerSelectionKey();
	            }
				// clientVersion falls back to the empty string when the package lookup fails.
				String versionName = "";
				try {
					versionName = mActivityContext.getPackageManager().getPackageInfo(mActivityContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				order.clientVersion = versionName;
				order.tickets = new ArrayList<>(0);
				// One Ticket per non-null passenger; null entries are skipped without shifting
				// anything else.
				for (QueryPassengersResponse.PassengerInfo pei : passengerInfoList) {
					if (pei != null) {
						Ticket ticket = new Ticket();
						ticket.name = pei.name;
						ticket.idNo = pei.passengerIdNo;
						ticket.idTypeName = pei.passengerIdTypeName;
						ticket.idType = pei.passengerIdTypeCode;
						ticket.mobile = pei.mobile;

						// Optional identity fields are copied only when non-empty, so an empty
						// value leaves the ticket field null.
						if (pei.sexCode != null && !pei.sexCode.equals("")) {
							ticket.gender = pei.sexCode;
						}

						if (pei.validDateEnd != null && !pei.validDateEnd.equals("")) {
							ticket.gatValidDateEnd = pei.validDateEnd;
						}

						if (pei.bornDate != null && !pei.bornDate.equals("")) {
							ticket.gatBornDate = pei.bornDate;
						}

						if (pei.countryCode != null && !pei.countryCode.equals("")) {
							ticket.countryCode = pei.countryCode;
						}
						ticket.seatType = pei.seatTypeCode;

						// replaceAll rewrites every occurrence of each seat code: "A4" becomes "F"
						// and "A6" becomes "A", so "A4" is sent as "F".
						if(ticket.seatType.contains("A4")){
							ticket.seatType = ticket.seatType.replaceAll("A4", "F");
						}
						if(ticket.seatType.contains("A6")){
							ticket.seatType = ticket.seatType.replaceAll("A6", "A");
						}
						ticket.ticketPrice = pei.selectedSeatPrice;
						ticket.ticketTypeCode = pei.getUsedPassengerTypeCode();
						if (preSale) {
							// Each pre-sale ticket carries the session's queue key as preSaleNo.
							ticket.preSaleNo = TrainOrderSession.getQueueKey();
						}
						order.tickets.add(ticket);
					}
				}
				
				// chooseSeats is attached only when non-empty, otherwise it stays null in the
				// order.
				if(chooseSeats!=null&&!chooseSeats.isEmpty())
					order.chooseSeats = chooseSeats;
				
				// Jackson writes the public fields of Order and its Tickets, so the field names
				// below become the JSON keys; if serialization throws, the stack trace is printed
				// and null is passed to the action.
				ObjectMapper m = new ObjectMapper();
				
				String orderJsonString = null;
				
				try {
					orderJsonString = m.writeValueAsString(order);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs asynchronously; the loading dialog opened by submit stays up until
				// PlaceOrderCallback dismisses it.
				TrainJsEngine.getInstance().runAsync("PlaceOrderToTrainPlatformAction", new PlaceOrderCallback(), new Object[] {orderJsonString});
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoadingDialog();
				listener.showSubmitResult(false, "提交订单失败", null, 10000, "0");
			}
		}
	}

	/** Shows the loading dialog; false, with a tip, when there is no network. */
	private boolean startLoading(String msg) {
		if (!BaseActivity.isNetworkAvailable()) {
			ToastUtil.showToast(mActivityContext, "网络不可用，请检查网络连接");
			return false;
		}
		showLoadingDialog(msg);
		return true;
	}

	/**
	 * A pre-sale order skips the seat check; otherwise queryTicket runs first and calls
	 * submitOrder only when enough seats remain.
	 */
	@Override
	public void submit(String trainCode, boolean isPreSell, boolean refoundTicketInsurance, String chooseSeats){
		// Nothing is sent when startLoading returns false. Every path below must end in
		// dismissLoadingDialog.
		if(startLoading("正在提交")) {
			refundTicketInsurance = refoundTicketInsurance;
			if (isPreSell) {
				submitOrder(isPreSell, refundTicketInsurance, chooseSeats);
			} else {
				queryTicket(trainCode, chooseSeats);
			}
		}
	}

	/**
	 * Queries current availability with the ticket date formatted as yyyy-MM-dd, the current
	 * city's code, trainCode as the third argument, the student flag as "Y" or "N" and a fixed
	 * "Y"; the answer goes to QueryTicketCallback.
	 */
	private void queryTicket(String trainCode, String chooseSeats) {
		//参数：发车日期
		final String date = DateFormatUtil.formatDate(TrainOrderSession.getTicketCalendar(mActivityContext), "yyyy-MM-dd", Locale.CHINA);
		final String fromCityCode = AppUtil.getCurrentCity(mActivityContext).getCode();
		final String toCityCode = trainCode;
		//参数：是否学生票
		final String isStudentTicket = TrainOrderSession.isStudentTicketGroup() ? "Y" : "N";
		TrainJsEngine.getInstance().runAsync("QueryTicketNewAction", new QueryTicketCallback(chooseSeats),
				new Object[] {date, fromCityCode, toCityCode, isStudentTicket, "Y"});
	}

	/**
	 * Carries chooseSeats across the asynchronous query so that submitOrder receives it once seats
	 * are confirmed.
	 */
	private class QueryTicketCallback extends ResponseCallback<QueryTicketNewResponse> {

		String chooseSeats;

		public QueryTicketCallback(String chooseSeats){
			this.chooseSeats = chooseSeats;
		}

		@Override
		public void fail(QueryTicketNewResponse r) {
			QueryTicketNewResponse response = (QueryTicketNewResponse) r;
			onTicketsFailed(response);
		}

		@Override
		public void succeed(QueryTicketNewResponse r) {
			QueryTicketNewResponse response = (QueryTicketNewResponse) r;
			onTicketsQueried(response);
		}

		/**
		 * Any exception during the query ends the submit: the dialog is dismissed and a failure is
		 * shown with the same values used for other failures (10000 and "0").
		 */
		@Override
		public void occurException(Exception ex) {
			ex.printStackTrace();
			dismissLoadingDialog();
			listener.showSubmitResult(false, "提交订单失败", null, 10000, "0");
		}

		/**
		 * Counts passengers per seat name, then for each matching seat subtracts that count from
		 * the remaining tickets and keeps the minimum. Example: two passengers on seat S with
		 * count "5", one passenger on a WZ seat with count "有", and a hard-seat count of 5 give S:
		 * 5-2=3 and WZ: 20-1+5=24, so the minimum is 3 and the order is submitted.
		 */
		public void onTicketsQueried(QueryTicketNewResponse response) {
			final List<QueryTicketNewResponse.QueryTicketData> queryResult = response.data;
			final QueryTicketNewResponse.QueryTicketData currOutboundQueryData = TrainOrderSession.getOutboundQueryData();
			final List<QueryPassengersResponse.PassengerInfo> passengerInfoList = TrainOrderSession.getPassengerCache();
			// 10000 marks that no seat has been evaluated yet; it survives when the train is not
			// found or none of its seats match a passenger's seat name.
			int currMinSeatLeftCount = 10000;

			if (queryResult != null && queryResult.size() > 0 && currOutboundQueryData != null && passengerInfoList != null) {
				// The labeled break stops at the first result with the same train number, whether
				// or not that train had any seats.
				loop:
				//遍历结果，找到对应车次
				for (QueryTicketNewResponse.QueryTicketData tic : queryResult) {
					LogUtil.log("PurPayOrderControl", "QueryTicketListControl:tic.trainNumber=" + tic.trainNumber);
					if (tic != null && tic.trainNumber.equals(currOutboundQueryData.trainNumber)) {
						//得到对应车次的车票信息
						List<QueryTicketNewResponse.SeatInfo> seatListTem = tic.seatArray;
						if (seatListTem != null && seatListTem.size() > 0) {
							//设置购票数量统计
							Map<String, Integer> seatCountMap = new HashMap<>();
							for (QueryPassengersResponse.PassengerInfo pei : passengerInfoList) {
								if(pei != null && pei.seatTypeName != null) {
									if (seatCountMap.containsKey(pei.seatTypeName)) {
										seatCountMap.put(pei.seatTypeName, seatCountMap.get(pei.seatTypeName) + 1);
									} else {
										seatCountMap.put(pei.seatTypeName, 1);
									}
								}
							}
							int noSeatNumber = getNoSeatNumber(seatListTem);
							int hardSeatNumber = getHardSeatNumber(seatListTem);

							LogUtil.log("PurPayOrderControl", "QueryTicketListControl:noSeatNumber=" + noSeatNumber  + ", hardSeatNumber=" + hardSeatNumber);
							LogUtil.logObject("PurPayOrderControl", "QueryTicketListControl:seatList=", seatListTem);
							LogUtil.logObject("PurPayOrderControl", "QueryTicketListControl:seatCountMap=", seatCountMap);
							//计算每种坐席下的余票
							for (QueryTicketNewResponse.SeatInfo seat : seatListTem) {
								LogUtil.log("PurPayOrderControl", "QueryTicketListControl:seat.name=" + seat.name);
								if(seat != null && seat.name != null && seatCountMap.containsKey(seat.name)) {
									// "有" counts as 20, a numeric string is parsed, and any other
									// text counts as 0.
									int leftNumber = seat.count.equals("有") ? 20 : (StringUtils.isNumeric(seat.count) ? Integer.valueOf(seat.count) : 0);
									int templeftNum = leftNumber - seatCountMap.get(seat.name);
									// A WZ seat also counts the hard-seat tickets as available to
									// its passengers.
									if("WZ".equals(seat.code)){
										templeftNum += hardSeatNumber;
									}
									if (currMinSeatLeftCount > templeftNum) {
										currMinSeatLeftCount = templeftNum;
									}
									LogUtil.log("PurPayOrderControl", "QueryTicketListControl:seat.count=" + seat.count + ", tempLeftNum=" + templeftNum);
								}
							}
						}
						break loop;
					}
				}
			}
			LogUtil.log("PurPayOrderControl", "QueryTicketListControl:minSeatLeftCount=" + currMinSeatLeftCount);
			// Refused when nothing matched (still 10000) or when more passengers chose a seat than
			// it has left (negative); exactly 0 left still passes.
			if (currMinSeatLeftCount == 10000 || currMinSeatLeftCount < 0) {
				dismissLoadingDialog();
				ToastUtil.showLongToast(mActivityContext, "您选定的座型余票不足！");
			} else {
				minSeatLeftCount = currMinSeatLeftCount;
				submitOrder(false, refundTicketInsurance, chooseSeats);
			}
		}

		public void onTicketsFailed(QueryTicketNewResponse response) {
			dismissLoadingDialog();
			listener.showSubmitResult(false, "提交订单失败", null, 10000, "0");
		}
	}

	/**
	 * Returns the count of the first seat whose code is WZ, converted as in onTicketsQueried, or 0
	 * when there is none; the result is only logged.
	 */
	private int getNoSeatNumber(List<QueryTicketNewResponse.SeatInfo> seatList){
		int count = 0;
		if(seatList != null){
			for(QueryTicketNewResponse.SeatInfo seat: seatList){
				if(seat != null && "WZ".equals(seat.code)){
					count = seat.count.equals("有") ? 20 : (StringUtils.isNumeric(seat.count) ? Integer.valueOf(seat.count) : 0);
					break;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the count of the first seat named 硬座, 二等座 or 二等软座, with the same conversion, or 0
	 * when none is present.
	 */
	private int getHardSeatNumber(List<QueryTicketNewResponse.SeatInfo> seatList){
		int count = 0;
		if(seatList != null){
			for(QueryTicketNewResponse.SeatInfo seat: seatList){
				if(seat != null && ("硬座".equals(seat.name) || "二等座".equals(seat.name) || "二等软座".equals(seat.name))){
					count = seat.count.equals("有") ? 20 : (StringUtils.isNumeric(seat.count) ? Integer.valueOf(seat.count) : 0);
					break;
				}
			}
		}
		return count;
	}
	
	/**
	 * Receives the result of the place-order action started by submitOrder and always ends by
	 * dismissing the loading dialog.
	 */
	private class PlaceOrderCallback extends ResponseCallback<PlaceOrderToTrainPlatformResponse> {

		@Override
		public void fail(PlaceOrderToTrainPlatformResponse r) {
			PlaceOrderToTrainPlatformResponse response = (PlaceOrderToTrainPlatformResponse) r;
			onOrderFailed(response);
		}

		@Override
		public void succeed(PlaceOrderToTrainPlatformResponse r) {
			PlaceOrderToTrainPlatformResponse response = (PlaceOrderToTrainPlatformResponse) r;
			onOrderPlaced(response);
		}

		@Override
		public void occurException(Exception ex) {
			LogUtil.log("PurPayOrderControl", "occurException()");
			ex.printStackTrace();
			dismissLoadingDialog();
			listener.showSubmitResult(false, "提交订单失败", null, 10000, "0");
		}

		/**
		 * The returned orderId becomes the session's sequence number, which notifyServerPaid later
		 * reports. The payment choices follow the configured id array in its order: only "SDK",
		 * "WEB" and "WEIXIN" add an item, other ids are skipped, and a repeated id adds a repeated
		 * item.
		 */
		public void onOrderPlaced(PlaceOrderToTrainPlatformResponse response) {
			LogUtil.log("PurPayOrderControl", "succeed()--success,current time is "+(new Date()).getTime());
			LogUtil.log("PurPayOrderControl", "succeed() -- response=" + response.toString());
			
			String seqNo = response.orderId;
			TrainOrderSession.setSubmitOrderSeqNo(seqNo);
			
			List<TFParamItem> bankAndPrice = new ArrayList<>();
			
			String[] strings = ConfigManager.getStringArray("pur_submit_success_page_bank_list_bank_array");

			if (strings != null) {
				for (String id : strings) {
					if ("SDK".equals(id)) {
						bankAndPrice.add(new TFParamItem(id, "支付宝", "SDK"));
					}

					if ("WEB".equals(id)) {
						bankAndPrice.add(new TFParamItem(id, "支付宝（wap）", "WEB"));
					}

					if ("WEIXIN".equals(id)) {
						bankAndPrice.add(new TFParamItem(id, "微信支付", "WEIXIN"));
					}
				}
			}
			
			listener.showSubmitResult(true, seqNo, bankAndPrice, minSeatLeftCount, "");
			dismissLoadingDialog();
			LogUtil.log("PurPayOrderControl", "succeed()--success end,current time is "+(new Date()).getTime());
		}

		/**
		 * Shows the server's message with the failure values 10000 and "0".
		 */
		public void onOrderFailed(PlaceOrderToTrainPlatformResponse response) {
			dismissLoadingDialog();
			listener.showSubmitResult(false, response.message, null, 10000, "0");
		}

	}
	
	/**
	 * Serialized by Jackson into each entry of the order's tickets list; submitOrder fills only
	 * some fields, and the rest stay null.
	 */
	public static class Ticket {
		public String ticketNo;
		public String name;
		public String idType;
		public String idNo;
		public String mobile;
		public String ticketTypeCode;
		public String seatNo;
		public String seatType;
		public String departDate;
		public String departTime;
		public String fromStationName;
		public String fromCityName;
		public String originTicketNo;
		public String preSaleNo;
		public String ticketPrice;
		public String revisedTicketPrice;
		public String insuranceStatus;
		public String insurancePrice;
		public String insuranceNo;
		public String insuranceType;
		public String gender;
		public String idTypeName;
		public String gatValidDateEnd;
		public String gatBornDate;
		public String countryCode;
	}
	
	/**
	 * JSON body of the place-order action; most flags are "Y"/"N" strings, while preSale is a real
	 * boolean.
	 */
	public static class Order {
		public String activityNo;
		public String customerId;
		public String username_12306;
		public String password_12306;
		public String fromStationName;
		public String arriveTime;
		public String toStationName;
		public String totalAmount;
		public String sequenceNo;
		public String fromStationCode;
		public String departTime;
		public String trainNo;
		public String toStationCode;
		public String departDate;
		public String customerMobile;
		public String source;
		public String type;
		public String needInsurance;
		public boolean preSale;
		public String saleTime;
		public String clientVersion;
		public String needRefundTicketInsurance;
		public String chooseSeats;
		public String freeOrder;
		public List<Ticket> tickets;
	}

	/**
	 * OrderCacheUtil starts the form-based payment; only onPaid acts, closing the pay dialog and
	 * then telling the server.
	 */
	private void startPay(String formString) {
		// OrderCacheUtil.listen starts the pay and reports its result to this listener.
		OrderCacheUtil.getInstance().listen(mActivityContext, new OrderCacheUtil.OrderCacheListener() {

			@Override
			public void showLoading() {
				LogUtil.log("PurPayOrderControl", "OnPayListener():showLoading()");
			}

			@Override
			public void endLoading() {
				LogUtil.log("PurPayOrderControl", "OnPayListener():endLoading()");
			}

			@Override
			public void onPaid() {
				listener.dismissPayDialog();
				//支付成功后通知服务器
				notifyServerPaid();
			}
		}, formString);
	}

	/**
	 * Uses the sequence number stored when the order was placed or submitted, so it must run after
	 * one of those results.
	 */
	@Override
	public void notifyServerPaid() {
		PurNoticeIkaServerWhenPaiedUtils.create().notifyPaid(TrainOrderSession.getSubmitOrderSeqNo());
	}

	/**
	 * 保存乘车人信息至数据库
	 *
	 */
	private void savePassengerContacts(List<QueryPassengersResponse.PassengerInfo> passengerInfos) {
		if (passengerInfos != null && passengerInfos.size() > 0) {
			String userName;
			if (TrainOrderSession.hasPurchaseUserName()) {
				userName = TrainOrderSession.getPurchaseUserSysId();
			} else {
				userName = TrainOrderSession.getTempUserId();
			}
			final ContentResolver cr = AppContext.getContext().getContentResolver();
			for (int i = 0; i < passengerInfos.size(); i++) {
				QueryPassengersResponse.PassengerInfo pi = passengerInfos.get(i);
				if (pi != null && "Y".equals(pi.isSaveContact)) {
					ContentValues values = new ContentValues();
					values.put("user_login_name", userName);
					values.put("passenger_name", pi.name);
					values.put("card_id", pi.passengerIdNo);
					values.put("card_type", pi.passengerIdTypeCode);
					values.put("phone_number", pi.mobile);
					values.put("passenger_type", pi.getUsedPassengerTypeCode());
					cr.insert(FavoritesTrainsProvider.CONTENT_URI, values);
				} else if (pi != null && "N".equals(pi.isSaveContact)) {
					LogUtil.log("PurPayOrderControl", "savePassengerInfoKeyData():del:rows=" + cr.delete(FavoritesTrainsProvider.CONTENT_URI
							, "passenger_name=? and card_id=?", new String[] { pi.name, pi.passengerIdNo}));
				}
			}
		}
	}

	/**
	 * Repeats the last payment kind: a form reuses payOrderAdapter's form, a URL is decoded as
	 * UTF-8 and opened; a null URL does nothing.
	 */
	@Override
	public void redirectToPay() {
		if (isFormPayOrder) {
			String formString = payOrderAdapter.getFormString();
			startPay(formString);

		} else {
			String urlString = payOrderWebAdapter.getUrlString();
			LogUtil.log("PurPayOrderControl", "mPayOrderWEBServiceTaskID:urlString="+urlString);
			if (urlString != null) {
				try {
					listener.showPayResult(true, java.net.URLDecoder.decode(urlString, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * responseBody is the string onDataParse returned for the same task, so "Success" means the
	 * adapter for that task was filled. For both pay tasks, code "0" starts payment, "2008" goes
	 * to showPayError and any other code to showPayResult(false).
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String responseBody) {
		LogUtil.log("PurPayOrderControl", "onHttpDownLoadDone() -- start");

		if (taskId == payOrderTaskId) {
			isFormPayOrder = true;
			if ("Success".equals(responseBody)) {
				String code = payOrderAdapter.getCode();
				if ("0".equals(code)) {
					String formString = payOrderAdapter.getFormString();
					startPay(formString);

				} else if ("2008".equals(code)) {
					listener.showPayError(payOrderAdapter.getErrorDescription());

				} else {
					listener.showPayResult(false, payOrderAdapter.getErrorDescription());
				}

			} else {
				listener.showPayResult(false, "提交订单失败");
			}
			dismissLoadingDialog();

		} else if (taskId == payOrderWebTaskId) {
			isFormPayOrder = false;
			if ("Success".equals(responseBody)) {
				String code = payOrderWebAdapter.getCode();
				if ("0".equals(code)) {
					String urlString = payOrderWebAdapter.getUrlString();
					LogUtil.log("PurPayOrderControl", "mPayOrderWEBServiceTaskID:urlString="+urlString);
					if (urlString != null) {
						try {
							listener.showPayResult(true, java.net.URLDecoder.decode(urlString, "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if ("2008".equals(code)) {
					listener.showPayError(payOrderWebAdapter.getErrorDescription());

				} else {
					listener.showPayResult(false, payOrderWebAdapter.getErrorDescription());
				}

			} else {
				listener.showPayResult(false, "支付订单失败");
			}
			dismissLoadingDialog();
		} else if (taskId == insuranceTaskId) {

			if ("Success".equals(responseBody)) {
				String code = insuranceAdapter.getCode();

				if ("0".equals(code)) {
					List<PurInsuranceItem> insuranceTypes = insuranceAdapter.getList();
					float ticketPriceSum = 0;
					float amountSum = 0;
					try {
						if (insuranceTypes != null && insuranceTypes.size() > 0) {
							for (PurInsuranceItem item : insuranceTypes) {
								if (item != null) {
									amountSum += Float.valueOf(item.amount);
									ticketPriceSum += Float.valueOf(item.ticketPrice);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					listener.showInsuranceInfo(true, insuranceTypes, String.valueOf(ticketPriceSum) + "元", String.valueOf(amountSum) + "元", 	null, insuranceAdapter.feeType);
					// Passenger contacts are saved only after a successful insurance result.
					savePassengerContacts(TrainOrderSession.getPassengerCache());
				} else {
					listener.showInsuranceInfo(false, null, null, null, insuranceAdapter.getErrorDescription(), null);
				}

			} else {
				listener.showInsuranceInfo(false, null, null, null, "获取保险失败", null);
			}
			insuranceDone = true;
			dismissLoadingDialog();
		} else if (waitNumTaskId == taskId) {

			if ("Success".equals(responseBody)) {
				String code = waitNumAdapter.getCode();

				if ("0".equals(code)) {
					listener.showWaitNum(true, waitNumAdapter.getWaitNum());
				} else {
					listener.showWaitNum(false, waitNumAdapter.getErrorDescription());
				}

			} else {
				listener.showWaitNum(false, "获取排队人数失败");
			}
			waitNumDone = true;
			if (insuranceDone) {
				dismissLoadingDialog();
			}
		} else if (taskId == submitOrderTaskId) {

			LogUtil.log("PurPayOrderControl", "taskId == mSubmitOrderServiceTaskID result=" + responseBody + "code=" + submitOrderAdapter.getCode());
			if ("Success".equals(responseBody)) {
				String code = submitOrderAdapter.getCode();

				if ("0".equals(code)) {

					TrainOrderSession.setSubmitOrderSeqNo(submitOrderAdapter.getSeqNo());
					List<TFParamItem> bankAndPrice = new ArrayList<>();
					
					String[] strings = ConfigManager.getStringArray("pur_submit_success_page_bank_list_bank_array");
					
					if (strings != null) {
						for (String id : strings) {
							if ("SDK".equals(id)) {
								bankAndPrice.add(new TFParamItem(id, "支付宝", "SDK"));
							}

							if ("WEB".equals(id)) {
								bankAndPrice.add(new TFParamItem(id, "支付宝（wap）", "WEB"));
							}

							if ("WEIXIN".equals(id)) {
								bankAndPrice.add(new TFParamItem(id, "微信支付", "WEIXIN"));
							}
						}
					}
					listener.showSubmitResult(true, null, bankAndPrice, minSeatLeftCount, submitOrderAdapter.getCode());
				} else {
					listener.showSubmitResult(false, submitOrderAdapter.getErrorDescription(), null, 10000, submitOrderAdapter.getCode());
				}

			} else {
				listener.showSubmitResult(false, "提交订单失败", null, 10000, "0");
			}
			dismissLoadingDialog();
		} else if (captchaTaskId == taskId) {

			// Base64-decodes the captcha text and copies the bytes both into a stream for the view
			// and into a string used for checks. The image is shown only when that string is
			// longer than 300 characters; unless the config value is "N", the session's GIF flag
			// follows whether the bytes contain "GIF". Any exception shows a failed captcha.
			try {
				InputStream is = new ByteArrayInputStream(Base64Util.decode(captchaAdapter.captcha.getBytes()));
				StringBuilder stringBuilder = new StringBuilder();

				ByteArrayOutputStream newOs = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					stringBuilder.append(new String(buffer, 0, len));
					newOs.write(buffer, 0, len);
				}
				InputStream newIs = new ByteArrayInputStream(newOs.toByteArray());
				String imgString = stringBuilder.toString();
				LogUtil.log("PurPayOrderControl", "imgString="+imgString);
				if (newIs != null && imgString.length() > 300) {
					if(!"N".equals(ConfigManager.getString("rand_code_is_open_auto_rand_gif_png_img_char"))) {
						if(stringBuilder.toString().contains("GIF")){
							TrainOrderSession.setUseGifRandCodeImg(true);
						}else{
							TrainOrderSession.setUseGifRandCodeImg(false);
						}
					}
					listener.showCaptcha(true, newIs);
				} else {
					listener.showCaptcha(false, (InputStream)null);
				}

			} catch (Exception e) {
				e.printStackTrace();
				listener.showCaptcha(false, (InputStream)null);
			}
		} else if (taskId == weixinTaskId) {
			dismissLoadingDialog();
			if ("Success".equals(responseBody)) {
				String code = weixinPrePayAdapter.getCode();
				if ("0".equals(code)) {
					startWeixinPay(weixinPrePayAdapter.getData());
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
					builder.setTitle("支付失败");
					if (StringUtils.isNotEmpty(weixinPrePayAdapter.getMsg())) {
						builder.setMessage(weixinPrePayAdapter.getMsg());
					} else {
						builder.setMessage("网络错误，支付失败");
					}
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
				builder.setTitle("支付失败");
				builder.setMessage("网络错误，支付失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Registers the app id with the WeChat API, copies every prepay field into a PayReq and sends
	 * it; the session keeps the app id in fourthRequestId, and the pay result does not come back
	 * through this method.
	 */
	private void startWeixinPay(GetWeixinPrePayInfoAdapter.WeixinPrePayInfo prePayInfo) {
		LogUtil.log("PurPayOrderControl", "startWeixinPay() -- start");
		LogUtil.log("PurPayOrderControl", "startWeixinPay() -- prePayInfo is " + prePayInfo);
		LogUtil.log("PurPayOrderControl", "startWeixinPay() -- mActivityContext is " + mActivityContext);
		IWXAPI msgApi;
		msgApi = WXAPIFactory.createWXAPI(mActivityContext, prePayInfo.getAppid());
		msgApi.registerApp(prePayInfo.getAppid());
		PayReq request = new PayReq();
		request.appId = prePayInfo.getAppid();
		request.prepayId = prePayInfo.getPrepayid();
		request.nonceStr = prePayInfo.getNoncestr();
		request.timeStamp = prePayInfo.getTimestamp();
		request.packageValue = prePayInfo.getPackageStr();
		request.partnerId = prePayInfo.getPartnerid();
		request.sign = prePayInfo.getSign();
		TrainOrderSession.fourthRequestId = request.appId;
		LogUtil.log("PurPayOrderControl", "appId is "+request.appId);
		LogUtil.log("PurPayOrderControl", request.prepayId);
		LogUtil.log("PurPayOrderControl", request.nonceStr);
		LogUtil.log("PurPayOrderControl", request.timeStamp);
		LogUtil.log("PurPayOrderControl", request.packageValue);
		LogUtil.log("PurPayOrderControl", request.sign);
		msgApi.sendReq(request);
	}

	/**
	 * Returns "Success" only when parsing for the matching task completes, and null when it throws
	 * or no id matches. The adapter is replaced before parsing, so a failed parse leaves a new,
	 * partly filled adapter in place.
	 */
	@Override
	public String onDataParse(int taskId, InputStream is) {
		LogUtil.log("PurPayOrderControl", "onDataParse() -- start");
		String result = null;

		if (payOrderTaskId == taskId) {
			payOrderAdapter = new PurPayOrderAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new PayOrderParser(payOrderAdapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (payOrderWebTaskId == taskId) {
			payOrderWebAdapter = new PurPayOrderWebAdapter();
			try {
				// The web pay answer is JSON: a missing "code" throws and the result stays null,
				// while "msg" and "url" are optional.
				JSONObject jo = new JSONObject(DateFormatUtil.readStream(is));
				payOrderWebAdapter.setCode(jo.getString("code"));
				if (jo.has("msg")) {
					payOrderWebAdapter.setErrorDescription(jo.getString("msg"));
				}
				if (jo.has("url")) {
					payOrderWebAdapter.setUrlString(jo.getString("url"));
				}
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (taskId == insuranceTaskId) {
			insuranceAdapter = new PurGetInsuranceAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new InsuranceParser(insuranceAdapter));
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		else if (submitOrderTaskId == taskId) {
			submitOrderAdapter = new PurSubmitOrderAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new SubmitOrderHandler(submitOrderAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

		} else if (waitNumTaskId == taskId) {
			waitNumAdapter = new PurGetWaitNumAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new WaitNumParser(waitNumAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

		} else if (captchaTaskId == taskId) {
			captchaAdapter = new PurGetCaptchaAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new CaptchaParser(captchaAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

		} else if (weixinTaskId == taskId) {
			LogUtil.log("PurPayOrderControl", "onDataParse()-- id is mPayOrderWeixinTaskID");
			// An empty WeChat body returns null at once, which onHttpDownLoadDone treats as a
			// network failure.
			String body = DateFormatUtil.readStream(is);
			if (StringUtils.isEmpty(body)) {
				return null;
			}

			ObjectMapper objectMapper = new ObjectMapper();
			// Unknown JSON properties are ignored, so only fields known to
			// GetWeixinPrePayInfoAdapter are read.
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			try {
				weixinPrePayAdapter = objectMapper.readValue(body, GetWeixinPrePayInfoAdapter.class);
				result = "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Each tip getter returns a configured text by key, with no default in this class.
	 */
	@Override
	public String getInsuranceTips() {
		return  ConfigManager.getString("pay_ika_insurance_tips_msg_on_rule");
	}

	@Override
	public String getReturnInsuranceTips() {
		return ConfigManager.getString("pay_ika_return_insurance_tips_msg_on_rule");
	}
	
	@Override
	public String getPrizeDrawTips() {
		return ConfigManager.getString("pay_ika_prize_draw_tips_msg_on_rule");
	}

	@Override
	public String getInsurancePdfUrl() {
		return ConfigManager.getString("pay_ika_insurance_tips_pdf_url_on_rule");
	}
	
	/**
	 * Returns null; this controller supplies no action list key.
	 */
	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

}
