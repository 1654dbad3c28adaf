/*
 * Prices the pending order's insurance and starts its payment. requestInsurance reads the
 * uncompleted order from TrainOrderSession and builds one JSON entry per ticket with the
 * passenger's contact. It then sends either an info request or, once setCustomContact has been
 * called, a full submit through the insurance service. onHttpDownLoadDone either shows the offer
 * and the time left on the PayIkaView, or adds the insurance to the total, checks the daily pay
 * window and hands the order to OrderCacheUtil. requestInsurance must run first, since it sets the
 * order number, total price and deadline that the later steps read.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.OrderCacheUtil.OrderCacheListener;
import cn.jalvetix.common.util.PhoneInfo;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.OrderListView;
import cn.jalvetix.trainfinder.contract.train.PayIkaListener;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;
import cn.jalvetix.trainfinder.model.param.TFPayIkaGetInsurrenceInfoParams;
import cn.jalvetix.trainfinder.model.param.TFPayIkaSubmitParams;
import cn.jalvetix.trainfinder.model.parser.adapter.TFPayIkaInsuranceAdapter;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.service.InsuranceService;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.train.OrderCallback;
import cn.jalvetix.trainfinder.view.train.PayIkaView;

import com.jalvetix.train12306.response.GetOrderListUncompletedResponse.UncompleteOrderItem;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse.UncompleteTicketItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay-by-insurace control
 */
public class PayIkaBankControl extends BaseControl implements PayIkaListener,
		OrderCallback, RequestListener {
	
	/**
	 * The host screen, cast from the ControlHost passed to the constructor; a host that does not
	 * implement PayIkaView makes the constructor throw ClassCastException.
	 */
	private PayIkaView view;
	
	/**
	 * Id returned by the last insurance request, which onHttpDownLoadDone compares with each reply
	 * to pick the insurance branch; -1 means none has been sent.
	 */
	private int insuranceRequestId = -1;
	/**
	 * Id of a service-status request; a reply carrying it leads either to one resubmit with the
	 * custom contact or to the off-hours tip.
	 */
	private int checkRequestId = -1;
	/**
	 * Service looked up by id 21; the same instance sends the requests and holds the last result
	 * list and status that onHttpDownLoadDone reads.
	 */
	private InsuranceService<TFPayIkaInsuranceItem> insuranceService;
	/**
	 * Control looked up by id 36 with this control as its callback; it receives the resign notice
	 * once payment begins.
	 */
	private OrderListView resignNotifier;
	
	/**
	 * Order number kept from requestInsurance so startAliPay can pass it to the payment call.
	 */
	private String orderSequenceNo;
	/**
	 * Amount to pay as text: the order total, or the ticket sum when the order has none, plus
	 * insurance in the custom-contact path; "0.00" until requestInsurance runs.
	 */
	private String totalPrice = "0.00";
	
	/**
	 * Payment deadline in epoch milliseconds, parsed from the order's loseTime; 0 until parsed,
	 * and left at its previous value when parsing fails.
	 */
	private long loseTimeMillis = 0;
	
	/**
	 * Chooses the flow: false asks for insurance info to show, true submits the insured order and
	 * goes on to payment.
	 */
	private boolean useCustomContact = false;
	/**
	 * Phone and address from setCustomContact, used for every ticket in place of the favourites
	 * lookup.
	 */
	private String customPhone = null;
	private String customAddress = null;
	
	/**
	 * Lets a status reply trigger only one resubmit; cleared when a resubmit starts and set again
	 * by uiHandler.
	 */
	private boolean canResubmit = true;
	
	/**
	 * Bound to the thread that built the control; any message it gets reopens resubmits and takes
	 * the screen out of loading.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			canResubmit = true;
			refreshState();
		}
	};
	
	/**
	 * Start and end of today's pay window from config; both stay null when the config gives fewer
	 * than four values.
	 */
	private Calendar payStartTime;
	
	private Calendar payEndTime;
	
	/**
	 * Config text shown when payment falls outside the window or the status reply is not "1".
	 */
	private String offTipsMessage;
	
	public PayIkaBankControl(ControlHost host) {
		this.view = (PayIkaView) host;
		
		if(this.insuranceService == null){
			this.insuranceService = (InsuranceService<TFPayIkaInsuranceItem>) ServiceLocator.getInstance().getService(21);
		}
		ControlFactory factory = ControlFactory.create(AppContext.getContext());
		this.resignNotifier = (OrderListView) factory.getControl(36, this);
		
		offTipsMessage = ControlSettings.ConfigManager.getString("pay_ika_tips_when_ika_pay_turn_off");
		// The config holds start hour, start minute, end hour and end minute, so {8, 0, 22, 30}
		// gives a window from 08:00 to 22:30 on the current day.
		int[] timeRanges = ControlSettings.ConfigManager.getIntArray("pay_bank_list_ika_pay_time");
		if(timeRanges != null && timeRanges.length >= 4){
			payStartTime = CalendarUtil.getCurrentCalendar(super.context);
			payStartTime.set(Calendar.HOUR_OF_DAY, timeRanges[0]);
			payStartTime.set(Calendar.MINUTE, timeRanges[1]);
			payEndTime = CalendarUtil.getCurrentCalendar(super.context);
			payEndTime.set(Calendar.HOUR_OF_DAY, timeRanges[2]);
			payEndTime.set(Calendar.MINUTE, timeRanges[3]);
		}
		
		this.useCustomContact = false;
	}

	/**
	 * Reads every row of the favourites provider into passenger items, taking the name, id number,
	 * id type and phone columns. Returns an empty list when the query yields null or no rows, and
	 * closes the cursor in both cases.
	 */
	private List<TFPassengerItem> loadFavoritePassengers(){
		ContentResolver resolver = AppContext.getContext().getContentResolver();
		Uri uri = FavoritesTrainsProvider.CONTENT_URI;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		List<TFPassengerItem> list = new ArrayList<TFPassengerItem>();
		if(cursor != null && cursor.getCount() > 0){
			for(int i = 0; i < cursor.getCount(); i++){
				cursor.moveToPosition(i);
				TFPassengerItem item = new TFPassengerItem();
				item.passenger_name = cursor.getString(
						cursor.getColumnIndex("passenger_name"));
				item.passenger_id_no = cursor.getString(
						cursor.getColumnIndex("card_id"));
				item.passenger_id_type_code = cursor.getString(
						cursor.getColumnIndex("card_type"));
				item.mobile_no = cursor.getString(
						cursor.getColumnIndex("phone_number"));
				list.add(item);
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns the phone of the first item whose name equals the given name exactly; null when the
	 * name or list is null, the list is empty or nothing matches.
	 */
	private String findMobileByName(String name, List<TFPassengerItem> list){
		if(name != null && list != null && list.size() > 0){
			for(TFPassengerItem item: list){
				if(item != null && item.passenger_name != null && item.passenger_name.equals(name)){
					return item.mobile_no;
				}
			}//end for
		}
		return null;
	}
	
	/**
	 * Needs a logged-in user in TrainOrderSession, since its name and password are read without a
	 * null check.
	 */
	public void requestInsurance() {
		// Stops with a toast unless the order has at least one ticket, because the first ticket
		// supplies the travel fields below.
		UncompleteOrderItem order = TrainOrderSession.getUncompletedOrder();
		if (order == null || order.orderTickets == null
				|| order.orderTickets.size() <= 0) {
			ToastUtil.showToast(AppContext.getContext(), "订单数据错误");
			return;
		}
		
		// Loaded once, so each ticket's name can be matched to a saved phone without another
		// query.
		List<TFPassengerItem> favoritePassengers = loadFavoritePassengers();
		
		
		try {
			LogUtil.info("PayIkaBankControl", "getInsurances():loseTime="+order.loseTime);
			// A loseTime containing ':' or '-' is parsed as "yyyy-MM-dd HH:mm" text; any other
			// value is read as epoch milliseconds. A parse error is only printed and leaves
			// loseTimeMillis unchanged.
			if (order.loseTime != null && (order.loseTime.contains(":") || order.loseTime.contains("-"))) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date loseDate = format.parse(order.loseTime);
				Calendar calLoseTime = CalendarUtil.newCalendar();
				calLoseTime.setTime(loseDate);
				loseTimeMillis = calLoseTime.getTimeInMillis();
				LogUtil.info("PayIkaBankControl", "if calLoseTime=" + DateFormatUtil.formatDateTime(calLoseTime));
			} else if (order.loseTime != null) {
				loseTimeMillis = Long.valueOf(order.loseTime);
				Calendar calLoseTime = CalendarUtil.newCalendar();
				calLoseTime.setTimeInMillis(loseTimeMillis);
				LogUtil.info("PayIkaBankControl", "else if calLoseTime=" + DateFormatUtil.formatDateTime(calLoseTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String accountRegisterName = TrainOrderSession.getLoginUser().userName;
		String accountRegisterPwd = TrainOrderSession.getLoginUser().password;
		String accountMobile = AppContext.getValue("key_sp_in_core", "key_sp_register_mobile_pair_with_user_name"+TrainOrderSession.getLoginUser().userName);
		
		// A custom phone replaces the stored mobile and is saved under the same per-user key, so
		// getContactPhone and later calls see it.
		if(useCustomContact){
			accountMobile = customPhone;
			AppContext.setValue("key_sp_in_core", "key_sp_register_mobile_pair_with_user_name"+TrainOrderSession.getLoginUser().userName, accountMobile);
		}
		
		// Falls back to a fixed number when no mobile is stored or the custom phone is null.
		if(accountMobile == null){
			accountMobile = "10010";
		}
		
		String ikaOrderSequence = order.sequenceNo;
		
		orderSequenceNo = order.sequenceNo;
		String orderTotalMoney = order.totalOrderPrice;
		
		totalPrice = order.totalOrderPrice;
		
		// With no order total the ticket prices are summed, skipping null prices: "150.5" and
		// "150.5" give "301.0". A price that is not a number aborts the sum and leaves both totals
		// null.
		if (orderTotalMoney == null){
			float totalPriceFloat = 0;
			try {
				for(UncompleteTicketItem ticket: order.orderTickets){
					if(ticket != null && ticket.price != null)
						totalPriceFloat += Float.valueOf(ticket.price);
				}
				orderTotalMoney = String.valueOf(totalPriceFloat);
				totalPrice = String.valueOf(totalPriceFloat);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Travel fields come from the first ticket only; StationUtil must know both station names,
		// as getCode is called on its result directly.
		UncompleteTicketItem ticketForTravel = order.orderTickets.get(0);
		String chooseDate = ticketForTravel.startTime;
		String startDate = ticketForTravel.date;
		String trainCode = ticketForTravel.trainNumber;
		String getOnCity = ticketForTravel.startStation;
		String getOffCity = ticketForTravel.endStation;
		String getOnStation = StationUtil.getStation(getOnCity).getCode();
		String getOffStation = StationUtil.getStation(getOffCity).getCode();
		
        JSONObject paramJson = new JSONObject();
        try {
			JSONArray retParamArray = new JSONArray();
			// Each ticket needs a non-null passenger; its entry holds name, contact, price, seat,
			// credential and ticket key.
			for (UncompleteTicketItem ticket : order.orderTickets) {
				JSONObject tempParamJson = new JSONObject();
				tempParamJson.put("name", ticket.passenger.name);
				if(useCustomContact){
					tempParamJson.put("phoneNumber", customPhone);
					tempParamJson.put("address", customAddress);
				}else{
					String tempMobile = findMobileByName(ticket.passenger.name, favoritePassengers);
					if(tempMobile != null){
						tempParamJson.put("phoneNumber", tempMobile);
					}else{
						if(PhoneInfo.getInstance() != null)
							tempParamJson.put("phoneNumber", tempMobile);
						else
							tempParamJson.put("phoneNumber", "114");
					}
				}
				tempParamJson.put("price", ticket.price);
				tempParamJson.put("seatType", ticket.seatType);
				tempParamJson.put("credentialNo", ticket.passenger.certNo);
				tempParamJson.put("credentialCode", ticket.passenger.certName);
				tempParamJson.put("ticketKey", ticket.key);
				tempParamJson.put("ticketType", ticket.type);
				tempParamJson.put("seatCode", ticket.seatNumber);
				tempParamJson.put("trainCode", ticket.trainNumber);
				tempParamJson.put("date", ticket.date);
				retParamArray.put(tempParamJson);
			}
			// A JSON error is only printed, so the request may go out with a partial tickets array
			// or none.
			paramJson.put("tickets", retParamArray);
			LogUtil.info("PayIkaBankControl", "tickets="+retParamArray.length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // The info request carries only the ticket JSON; its reply is shown as an offer rather
        // than paid.
        if(!useCustomContact){
        	TFPayIkaGetInsurrenceInfoParams parm = new TFPayIkaGetInsurrenceInfoParams(paramJson.toString());
    		insuranceRequestId = insuranceService.request(parm, this, null);
        }else{
        	
    		
        	Calendar placeOrderTime = CalendarUtil.newCalendar();
        	// The order time sent with the submit is set 43 minutes (43 × 60000 ms) before the
        	// deadline, so a deadline at 10:45 gives 10:02.
        	placeOrderTime.setTimeInMillis(loseTimeMillis - 43 * 60000);
        	LogUtil.info("PayIkaBankControl", "placeTimeCal="+DateFormatUtil.formatDateTime(placeOrderTime));
        	
        	TFPayIkaSubmitParams parm = new TFPayIkaSubmitParams(
        			accountRegisterName, accountRegisterPwd, accountMobile,
        			ikaOrderSequence, orderTotalMoney, startDate, chooseDate,
        			trainCode, getOnCity, getOnStation, getOffCity,
        			getOffStation, DateFormatUtil.formatDateTime(placeOrderTime),
        			paramJson.toString(), TrainFinderApplication.channelId,
        			TrainFinderApplication.userId);
    		// Both branches store the new id, so the reply reaches the insurance branch of
    		// onHttpDownLoadDone.
    		insuranceRequestId = insuranceService.request(parm, this, null);
        }
	}

	@Override
	public boolean isMobileConfirmRequired() {
		// True only when the config value is exactly "Y"; a missing value or any other value means
		// no confirmation.
		String isConfirmRequired = ControlSettings.ConfigManager.getString("pay_ika_is_confirm_user_mobile_correct_for_insurence");
		if(isConfirmRequired != null && "Y".equals(isConfirmRequired))
			return true;
		return false;
	}
	
	@Override
	public String getContactPhone() {
		// Prefers a valid custom phone, then the stored mobile if it is valid. Otherwise it
		// returns the favourites phone of the first ticket passenger that passes isValidContact,
		// or null when none does.
		String hostPhone = AppContext.getValue("key_sp_in_core", "key_sp_register_mobile_pair_with_user_name"+TrainOrderSession.getLoginUser().userName);
		if(useCustomContact && customPhone != null && DateFormatUtil.isValidMobile(customPhone)){
			hostPhone = customPhone;
		}else{
			if(hostPhone == null || (hostPhone != null && !DateFormatUtil.isValidMobile(hostPhone))){
				UncompleteOrderItem order = TrainOrderSession.getUncompletedOrder();
				if (order != null && order.orderTickets != null
						&& order.orderTickets.size() > 0) {
					for(UncompleteTicketItem ticket: order.orderTickets){
						if(ticket != null && ticket.passenger != null){
							// Favourites are reloaded for each ticket checked.
							hostPhone = findMobileByName(ticket.passenger.name, loadFavoritePassengers());
							if(hostPhone != null && DateFormatUtil.isValidContact(hostPhone)){
								return hostPhone;
							}
						}
					}
				}
				hostPhone = null;
			}
		}
		return hostPhone;
	}

	@Override
	public void setCustomContact(String phone, String address) {
		// From here on, requestInsurance submits with this contact and a successful reply goes on
		// to payment.
		useCustomContact = true;
		customPhone = phone;
		customAddress = address;
	}

	@Override
	public void onHttpDownLoadDone(int requestId, String resultId) {
		// An insurance reply counts only when its id matches and the service holds at least one
		// result; the first result is read as the adapter.
		if(insuranceRequestId == requestId && insuranceService.getResult() != null && insuranceService.getResult().size() > 0){
			// Tips show unless the config value is missing or "N".
			String insuranceTipsMsg = ControlSettings.ConfigManager.getString("pay_ika_tips_in_aliypay_page");
			if(insuranceTipsMsg != null && !"N".equals(insuranceTipsMsg))
				view.showTips(true, insuranceTipsMsg);
			else
				view.showTips(false, null);
			
			// load insurances and show
			
			TFPayIkaInsuranceAdapter retData = (TFPayIkaInsuranceAdapter) insuranceService.getResult().get(0);
			
			// Code "0" marks success; any other code, or a null adapter, shows the error text and
			// ends loading.
			if(retData != null && "0".equals(retData.getCode())){
				
				if(useCustomContact){
					
					// Insurance amounts are added to totalPrice, so "301.0" plus two items of "3"
					// gives "307.0"; an unreadable amount is skipped, and a zero sum counts as a
					// failed lookup.
					float totalInsurancePrice = 0;
					for(TFPayIkaInsuranceItem item: retData.getList()){
						try {
							totalInsurancePrice += Float.valueOf(item.amount);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						totalPrice = String.valueOf(Float.valueOf(totalPrice) + totalInsurancePrice);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(totalInsurancePrice > 0){
						checkTimeWindowAndPay();
					}else{
						ToastUtil.showToast(context, "获取保险信息错误，请在未完成订单中重新支付!");
						refreshState();
					}
				}else{
					int bufferTime = ControlSettings.ConfigManager.getInt("order_pay_limit_time_count_pre_time_length_for_ika");
					
					Calendar curTime = CalendarUtil.getCurrentCalendar(super.context);
					LogUtil.info("PayIkaBankControl", "CoreCommonUtils.getCalendarRemineTo12306()="+DateFormatUtil.formatDateTime(curTime));
					// Time left is the deadline minus now minus a config buffer in minutes. With
					// the deadline 30 minutes away and a buffer of 5, this gives 1,500,000 ms;
					// zero or less shows the offer as unavailable with the config notice.
					long realRemineTime = loseTimeMillis - curTime.getTimeInMillis() - bufferTime * 60 * 1000;
					if(realRemineTime > 0){
						// A missing fee label gets a default text before it is trimmed.
						if(retData.mFeeType == null)
							retData.mFeeType = "含保险或通道费";
						view.showInsurance(true, retData.getList(), retData.mFeeType.trim(), realRemineTime);
					}else{
						view.showInsurance(false, retData.getList(), ControlSettings.ConfigManager.getString("order_pay_limit_desc_for_ika"), realRemineTime);
					}
					refreshState();
				}
				
			}else{
				String errorDesc = retData != null?retData.getErrorDescription():"unknown error";
				view.showInsurance(false, null, errorDesc, 0);
				refreshState();
			}
		}else if(requestId == checkRequestId){
			String servingFlag = insuranceService.getStatus();
			if(servingFlag != null && "1".equals(servingFlag.trim())){
				if(canResubmit){
					canResubmit = false;
					useCustomContact = true;
					requestInsurance();
				}
			}else{
				ToastUtil.showToast(AppContext.getContext(), offTipsMessage);
			}
		}
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	/**
	 * Replies to this control's requests come back to onHttpDownLoadDone.
	 */
	@Override
	protected RequestListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	public void onOrderStatusUpdated(List<TFOrderStatusIkaItem> retData) {
		
	}

	/**
	 * for pay confirm
	 */
	private void checkTimeWindowAndPay(){
		// Pays only inside the configured window; otherwise it shows the off-hours tip.
		if(isInPayWindow()){
			startAliPay();
		}else{
			ToastUtil.showToast(AppContext.getContext(), offTipsMessage);
		}
	}
	
	private boolean isInPayWindow(){
		Calendar currentTime = CalendarUtil.getCurrentCalendar(super.context);
		// True only strictly between start and end; with no configured window both times are null,
		// Calendar.after returns false, and payment is refused.
		if(currentTime.after(payStartTime) && currentTime.before(payEndTime))
			return true;
		else
			return false;
	}
	
	private void startAliPay(){
		// remind the time remains to pay
		int resRemindTime = 0;
		{
			// The deadline is parsed again from the order, and the seconds left minus two decide
			// whether payment may start: 90 seconds left gives 88.
			UncompleteOrderItem order = TrainOrderSession.getUncompletedOrder();
			if (order != null &&  order.loseTime != null) {
				try {
					if (order.loseTime != null && (order.loseTime.contains(":") || order.loseTime.contains("-"))) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date loseDate = format.parse(order.loseTime);
						Calendar calLoseTime = CalendarUtil.newCalendar();
						calLoseTime.setTime(loseDate);
						loseTimeMillis = calLoseTime.getTimeInMillis();
						LogUtil.info("PayIkaBankControl", "if calLoseTime=" + DateFormatUtil.formatDateTime(calLoseTime));
					} else if (order.loseTime != null) {
						loseTimeMillis = Long.valueOf(order.loseTime);
						Calendar calLoseTime = CalendarUtil.newCalendar();
						calLoseTime.setTimeInMillis(loseTimeMillis);
						LogUtil.info("PayIkaBankControl", "else if calLoseTime=" + DateFormatUtil.formatDateTime(calLoseTime));
					}
					
					LogUtil.info("PayIkaBankControl", "payIkaAliyTruely():loseTime="+order.loseTime);
					resRemindTime = (int)((loseTimeMillis - CalendarUtil.getCurrentCalendar(super.context).getTimeInMillis())/1000) - 2;
					LogUtil.info("PayIkaBankControl", "minutes="+resRemindTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// A parse failure or a missing loseTime leaves the value at 0, so payment is refused with
		// the timeout toast.
		if(resRemindTime > 0){
			// OrderCacheUtil drives the payment. onPay puts the screen in loading and sends the
			// resign notice; endLoading posts a message 900 ms later that reopens resubmits and
			// clears loading.
			OrderCacheUtil.getInstance().startPay(context, new OrderCacheListener(){
				@Override
				public void showLoading() {
					LogUtil.info("PayIkaBankControl", "OnPayListener():showLoading()");
				}
				@Override
				public void endLoading() {
					LogUtil.info("PayIkaBankControl", "OnPayListener():endLoading()");
					uiHandler.sendEmptyMessageDelayed(1, 900);
				}
				@Override
				public void onPay() {
					view.setLoading(true);
					notifyResignOrder();
				}
			}, orderSequenceNo, totalPrice, TrainOrderSession.isSingleMode(), "1m");
			
			// Loading stays on until endLoading's delayed message clears it.
			onPayStarted();
		}else{
			ToastUtil.showToast(context, "订单已经超时，不能再支付。请重新下单");
		}
	}
	
	/** The screen leaves its loading state and the user may pay again. */
	private void refreshState(){
		view.setLoading(false);
	}
	
	/** The Alipay helper has the payment: the screen waits for it. */
	private void onPayStarted(){
		view.setLoading(true);
	}
	
	/**
	 * Sends the resign notice with the order number, ticket key and amounts taken from control
	 * resources, plus a fixed result value "3".
	 */
	private void notifyResignOrder(){
		String noticeMid = ControlSettings.ControlResources.getText("key_ika_notice_resign_order_no");
		String noticeSeq = ControlSettings.ControlResources.getText("key_ika_notice_resign_ticket_key");
		String noticeResult = "3";
		String noticeReturnPrice = ControlSettings.ControlResources.getText("key_ika_notice_resign_return_money");
		String noticeNeedPayPrice = ControlSettings.ControlResources.getText("key_ika_notice_resign_need_pay_money");
		resignNotifier.notifyResign(noticeMid, noticeSeq, noticeResult, noticeReturnPrice, noticeNeedPayPrice);
	}

	@Override
	public String getInsuranceTipsMessage() {
		// Rule text and PDF address are read straight from config.
		return ControlSettings.ConfigManager.getString("pay_ika_insurance_tips_msg_on_rule");
	}

	@Override
	public String getInsurancePdfUrl() {
		return ControlSettings.ConfigManager.getString("pay_ika_insurance_tips_pdf_url_on_rule");
	}
}
