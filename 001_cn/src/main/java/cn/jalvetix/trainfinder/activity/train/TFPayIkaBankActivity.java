/*
 * Shows the insurance and price breakdown for an uncompleted train order, then places an insured
 * order and pays for it once the user confirms a mobile number. On creation the activity reads the
 * order from TrainOrderSession and requests insurance quotes through TrainJsEngine. It shows the
 * rows and a countdown to the order's expiry, or an error if the remaining time minus a configured
 * lead time is used up. Pressing pay runs placeOrder, then PlaceOrderCallback, tryPay,
 * startPayment, PaySignCallback and launchPayment in that order. The orderId from placing the
 * order feeds the signing request, and insuranceTotal from the quote gates payment.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.logic.control.PayControl;
import cn.jalvetix.trainfinder.view.train.PayIkaView;
import cn.jalvetix.trainfinder.controller.purchasing.PurPayOrderControl;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;
import cn.jalvetix.trainfinder.item.PassengerJsonData;
import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse.UncompleteOrderItem;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse.UncompleteTicketItem;
import com.jalvetix.train12306.response.GetPaySignDataResponse;
import com.jalvetix.train12306.response.NewGetInsuranceResponce;
import com.jalvetix.train12306.response.PlaceOrderToTrainPlatformResponse;
import com.jalvetix.train12306.response.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TFPayIkaBankActivity extends BaseActivity implements View.OnClickListener, PayIkaView {

	private final String TAG = "TFPayIkaBankActivity";

	private EditText mobileEdit;
	private Button payButton;
	private ScrollView scrollView;
	private ViewGroup insuranceContainer;

	/**
	 * Order sequence number taken from the launching intent and copied into the placed order.
	 */
	private String sequenceNo;
	/**
	 * Order expiry in epoch milliseconds, parsed from the session order's loseTime in
	 * loadInsuranceData and again in startPayment.
	 */
	private long loseTimeMillis;
	private TextView refundTips;
	/**
	 * Set by placeOrder before the request is sent, so onOrderSucceed only continues to payment
	 * after this screen has placed an order.
	 */
	private boolean orderPlaced;
	/**
	 * Sums computed while rendering insurance rows; onOrderSucceed refuses to pay when
	 * insuranceTotal is not above zero.
	 */
	private float insuranceTotal, totalPrice;

	/**
	 * Today's payable window, rebuilt from config on each isWithinPayTime call; both stay null
	 * until a config of at least four values has been read.
	 */
	private Calendar payStartTime,payEndTime;
	/**
	 * orderId comes from the place-order response and is the only argument of the signing request;
	 * signData and sign are joined into the payment string.
	 */
	private String orderId, signData, sign;
	/**
	 * When true, id and seat type codes come straight from the order's tickets instead of the
	 * session passenger list.
	 */
	private boolean fromOrderList;
	
	@Override
	protected BasePresenter createPresenter() {
		return createPayControl();
	}

	/**
	 * Launches this screen with the extras onCreate reads back under the same two keys.
	 */
	public static void start(Context context, String sequenceNo,
			boolean fromOrderList) {
		Intent intent = new Intent(context, TFPayIkaBankActivity.class);
		intent.putExtra("SEQUENCE_NO", sequenceNo);
		intent.putExtra("is_from_order_list", fromOrderList);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_pay_ika_bank_activity);
		sequenceNo = getIntent().getStringExtra("SEQUENCE_NO");
		// Missing extra defaults to false, so the passenger-list lookup in placeOrder is used.
		fromOrderList = getIntent().getBooleanExtra("is_from_order_list", false);
		initViews();
	    
		showLoadingDialogWithMessage("获取订单数据");
        loadInsuranceData();
	}
	
	/**
	 * Needs TrainOrderSession to hold an uncompleted order with at least one ticket; with an empty
	 * ticket list, deleteCharAt(-1) throws before any request is made.
	 */
	public void loadInsuranceData() {

        showLoadingDialogWithMessage("获取保险信息");
		
		UncompleteOrderItem uncompletedOrder = TrainOrderSession.getUncompletedOrder();

		try {
			// loseTime is either a "yyyy-MM-dd HH:mm" string, detected by a colon or dash, or a
			// plain millisecond count; a parse failure is only printed and loseTimeMillis keeps
			// its previous value.
			if (uncompletedOrder.loseTime != null
					&& (uncompletedOrder.loseTime.contains(":") || uncompletedOrder.loseTime.contains("-"))) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = format.parse(uncompletedOrder.loseTime);
				Calendar calLoseTime = CalendarUtil.getCalendar();
				calLoseTime.setTime(date);
				loseTimeMillis = calLoseTime.getTimeInMillis();
			} else if (uncompletedOrder.loseTime != null) {
				loseTimeMillis = Long.valueOf(uncompletedOrder.loseTime);
				Calendar calLoseTime = CalendarUtil.getCalendar();
				calLoseTime.setTimeInMillis(loseTimeMillis);
				LogUtil.debug("TFPayIkaBankActivity", "else if calLoseTime=" + DateFormatUtil.format(calLoseTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringBuilder price = new StringBuilder();
		StringBuilder certCode = new StringBuilder();
		StringBuilder certName = new StringBuilder();
		StringBuilder typeCode = new StringBuilder();
		// Builds parallel comma-joined lists, one entry per ticket in ticket order; two tickets
		// priced 100 and 50 give price "100,50".
		for(UncompleteTicketItem order : uncompletedOrder.orderTickets) {
			price.append(order.price).append(",");
			certCode.append(order.passenger.certCode).append(",");
			typeCode.append(order.typeCode).append(",");
			certName.append(order.passenger.certName).append(",");
		}
		// Drops the trailing comma each append left behind.
		price.deleteCharAt(price.length()-1);
		certCode.deleteCharAt(certCode.length()-1);
		typeCode.deleteCharAt(typeCode.length()-1);
		certName.deleteCharAt(certName.length()-1);
		
		// The quote is fetched asynchronously; InsuranceCallback receives the result and dismisses
		// the loading dialog.
		TrainJsEngine.getInstance().runAsync("GetInsuranceNewAction",
				new InsuranceCallback(),
				new Object[] { price.toString(),certCode.toString(),typeCode.toString(),"daifu",certName.toString()});
	}
	
	/**
	 * Turns the quote into visible rows, totals and the countdown, or shows an error message in
	 * place of the content.
	 */
	public class InsuranceCallback extends ResponseCallback<NewGetInsuranceResponce> {
		@Override
		public void succeed(NewGetInsuranceResponce res) {
			onInsuranceSucceed(res);
		}

		@Override
		public void fail(NewGetInsuranceResponce res) {
			onInsuranceFail(res);
		}

		/**
		 * Expects response.insurances to have an entry at every index of orderTickets, since both
		 * lists are read with the same index i.
		 */
		public void onInsuranceSucceed(NewGetInsuranceResponce response) {
			
			dismissLoadingDialog2();
			List<NewGetInsuranceResponce.Insurance> insureces = response.insurances;

			// A missing or "N" config value hides the tips; any other value is shown as HTML text.
			String str = ConfigManager.getConfigString("pay_ika_tips_in_aliypay_page");
			if(str == null || "N".equals(str)){
				showTips(false, null);
			} else {
				showTips(true, str);
			}
			
			Calendar calNow = CalendarUtil.getNowCalendar(TFPayIkaBankActivity.this);
			// remaining payable time, minus the configured lead time in minutes
			int preTimeCount = ConfigManager.getConfigInt("order_pay_limit_time_count_pre_time_length_for_ika");
			long diffTime = loseTimeMillis-calNow.getTimeInMillis()-preTimeCount*60*1000;
			// Example: expiry 30 minutes ahead with a lead time of 5 gives diffTime 1,500,000 ms;
			// a lead time of 30 or more hides the content and shows the configured message
			// instead.
			if(diffTime <= 0){
				String msg = ConfigManager.getConfigString("order_pay_limit_desc_for_ika");
				setErrorOrContent(false, msg);
				return;
			}
			
			setErrorOrContent(true, null);
			
			findViewById(R.id.ika_pay_insurences_layout_whole).setVisibility(View.VISIBLE);

			UncompleteOrderItem uncompletedOrder = TrainOrderSession.getUncompletedOrder();

			LayoutInflater inflater = LayoutInflater.from(TFPayIkaBankActivity.this);
			String seaLab = AppContext.getContext().getString(R.string.trainfinder2_title_single_price);
			
			// Totals are reset before the loop, so each successful quote recomputes them from
			// scratch.
			totalPrice = 0;
			float tickePrices = 0;
			insuranceTotal = 0;
			View view;
			String insuranceName = "";
			// Adds one inflated row plus a divider per ticket to insuranceContainer; rows are
			// never removed, so a second successful quote would append duplicates.
			for (int i = 0; i < uncompletedOrder.orderTickets.size(); i++) {
				view = inflater.inflate(R.layout.tf_pay_ika_bank_insurence_item, null);
				((TextView) view.findViewById(R.id.pay_ika_bank_insurence_item_passenger_name)).setText(uncompletedOrder.orderTickets.get(i).passenger.name);
				((TextView) view.findViewById(R.id.pay_ika_bank_insurence_item_seat_type)).setText(uncompletedOrder.orderTickets.get(i).seatType);
				((TextView) view.findViewById(R.id.pay_ika_bank_insurence_item_carriage_no_and_seat_no)).setText(NetworkUtils.formatCarriageNo(
						uncompletedOrder.orderTickets.get(i).carriageNumber) + uncompletedOrder.orderTickets.get(i).seatNumber);

				// A null insurance name hides both insurance views for that row, but its price is
				// still parsed below.
				if(insureces.get(i).name != null) {
					((TextView) view.findViewById(R.id.pay_ika_bank_insurence_item_insurence_price_lable)).setText(insureces.get(i).name);
					insuranceName = insureces.get(i).name;
					String aa = AppContext.getContext().getString(R.string.trainfinder2_title_single_insurence_price);
					((TextView) view.findViewById(R.id.pay_ika_bank_insurence_item_insurence_price_value)).setText(aa + insureces.get(i).price);
				} else {
					view.findViewById(R.id.pay_ika_bank_insurence_item_insurence_price_lable).setVisibility(View.GONE);
					view.findViewById(R.id.pay_ika_bank_insurence_item_insurence_price_value).setVisibility(View.GONE);
				}
				((TextView) view.findViewById(R.id.pay_ika_bank_insurence_item_tic_type)).setText(uncompletedOrder.orderTickets.get(i).type);
				((TextView) view.findViewById(R.id.pay_ika_bank_insurence_item_tic_price)).setText(seaLab + uncompletedOrder.orderTickets.get(i).price);
				// Example: ticket "100.5" and insurance "20" add 20 to insuranceTotal and 120.5 to
				// totalPrice. If either parse fails, the fallback adds only the ticket price to
				// totalPrice.
				try {
					float ticketPrice = Float.valueOf(uncompletedOrder.orderTickets.get(i).price);
					float insurencePrice = Float.valueOf(insureces.get(i).price);
					insuranceTotal = insuranceTotal + insurencePrice;
					totalPrice = totalPrice + ticketPrice + insurencePrice;
					tickePrices = tickePrices + ticketPrice;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						float ticketPrice = Float.valueOf(uncompletedOrder.orderTickets.get(i).price);
						totalPrice = totalPrice + ticketPrice;
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}

				}
				
				insuranceContainer.addView(view);
				insuranceContainer.addView(inflater.inflate(R.layout.tf_diver_line_gray, null));
			}

			// The pay button is enabled only after a successful, unexpired quote; the countdown
			// disables it again at zero.
			payButton.setEnabled(true);

			((TextView) findViewById(R.id.ika_pay_insurences_insurance_price)).setText(seaLab + (String.valueOf(insuranceTotal) + "").trim());
			((TextView) findViewById(R.id.ika_pay_insurences_ticket_price)).setText(seaLab + (String.valueOf(tickePrices) + "").trim());
			((TextView) findViewById(R.id.ika_pay_insurences_insurance_and_ticket_price)).setText(seaLab + (String.valueOf(totalPrice) + "").trim());

			// insuranceName holds the last non-null name from the loop. The first branch matches
			// the substrings for insurance or accident insurance; a name containing the
			// channel-fee word changes the label and hides the reminder link.
			if(insuranceName.contains("保险") || insuranceName.contains("意外险")) {
				insuranceLabel.setText("含保险费");
				
			} else if(insuranceName.contains("通道")){
				insuranceLabel.setText("含通道费");
				findViewById(R.id.ika_pay_insurences_remine_btn_layout).setVisibility(View.GONE);
			}

			// Example: diffTime 1,500,000 ms gives 1500 seconds, and the first message immediately
			// ticks it down to 1499.
			countdownSeconds = diffTime/1000;
			if(countdownSeconds > 0){
				handler.sendEmptyMessage(1);
			}
			
			// Posting runs the scroll after layout, when the new rows have given the scroll view
			// its height.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, scrollView.getHeight());
				}
			});
		}

		public void onInsuranceFail(NewGetInsuranceResponce response) {
			setErrorOrContent(false, response.message);
			dismissLoadingDialog2();
		}

		@Override
		public void occurException(Exception e) {
			setErrorOrContent(false, "获取保险失败");
			dismissLoadingDialog2();
		}
	}

	/**
	 * Returns true only when the current time is strictly between today's start and end times from
	 * config. If the config was never readable, the null fields make Calendar.after return false.
	 */
	private boolean isWithinPayTime() {
		Calendar calNow = CalendarUtil.getNowCalendar(this);

		// payable time window from config: start hour, start minute, end hour, end minute
		int[] payTime = ConfigManager.getConfigIntArray("pay_bank_list_ika_pay_time");
		// Example: {8, 0, 22, 30} sets the window to 08:00 to 22:30 today; seconds and
		// milliseconds stay at the current time's values.
		if(payTime != null && payTime.length >= 4){
			payStartTime = CalendarUtil.getNowCalendar(this);
			payStartTime.set(Calendar.HOUR_OF_DAY, payTime[0]);
			payStartTime.set(Calendar.MINUTE, payTime[1]);
			
			payEndTime = CalendarUtil.getNowCalendar(this);
			payEndTime.set(Calendar.HOUR_OF_DAY, payTime[2]);
			payEndTime.set(Calendar.MINUTE, payTime[3]);
		}

		if(calNow.after(payStartTime)&&calNow.before(payEndTime) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Seconds left before the order expires; -1 until onInsuranceSucceed sets it.
	 */
	private long countdownSeconds = -1;
	/**
	 * Message 1 is a one-second countdown tick that re-posts itself; message 2 closes the loading
	 * dialog after the payment SDK finishes. Both run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				countdownSeconds = countdownSeconds-1;
				if(countdownSeconds > 0) {
					// Minutes and seconds are not zero-padded, so 125 seconds shows as "2:5".
					String lastTimeStr =  countdownSeconds/60+":"+countdownSeconds%60;
					payButton.setText(getString(R.string.trainfinder2_title_ika_pay_insurance_pay_ticket_with_insurance) + " (" + lastTimeStr + ")");
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					payButton.setText(getString(R.string.trainfinder2_title_ika_pay_insurance_pay_ticket_with_insurance) + " (00:00)");
					payButton.setEnabled(false);
				}
				break;
				
			// Posted 900 ms after the payment flow reports that loading has ended.
			case 2:
				dismissLoadingDialog2();
				break;
			}
		}
	};
	
	/**
	 * Outside the configured window, the user gets a configured toast and no signing request is
	 * sent.
	 */
	private void tryPay() {
		if(!isWithinPayTime()){
			String str2 = ConfigManager.getConfigString("pay_ika_tips_when_ika_pay_turn_off");
			ToastUtil.show(AppContext.getContext(), str2);
			return;
		}
		
		startPayment();
	}
	
	/**
	 * Re-reads the expiry because time has passed since the quote; time stays 0 when loseTime is
	 * missing or unparsable, which blocks payment.
	 */
	private void startPayment() {
		int time = 0;
		UncompleteOrderItem uncompletedOrder = TrainOrderSession.getUncompletedOrder();
		if(uncompletedOrder != null && uncompletedOrder.loseTime != null) {
			try {
				if (uncompletedOrder.loseTime != null
						&& (uncompletedOrder.loseTime.contains(":") || uncompletedOrder.loseTime.contains("-"))) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date date = format.parse(uncompletedOrder.loseTime);
					Calendar calLoseTime = CalendarUtil.getCalendar();
					calLoseTime.setTime(date);
					loseTimeMillis = calLoseTime.getTimeInMillis();
					LogUtil.debug("TFPayIkaBankActivity", "if calLoseTime=" + DateFormatUtil.format(calLoseTime));
				} else if (uncompletedOrder.loseTime != null) {
					loseTimeMillis = Long.valueOf(uncompletedOrder.loseTime);
					Calendar calLoseTime = CalendarUtil.getCalendar();
					calLoseTime.setTimeInMillis(loseTimeMillis);
					LogUtil.debug("TFPayIkaBankActivity", "else if calLoseTime=" + DateFormatUtil.format(calLoseTime));
				}
				

				LogUtil.debug("TFPayIkaBankActivity", "payIkaAliyTruely():loseTime="+uncompletedOrder.loseTime);
				// Keeps a 2-second margin, so an order expiring in exactly 2 seconds gives time 0
				// and is refused.
				time=(int) ((loseTimeMillis - CalendarUtil.getNowCalendar(this).getTimeInMillis())/1000) - 2;

				LogUtil.debug("TFPayIkaBankActivity", "seconds="+time);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Requests signing data for the orderId stored by onOrderSucceed; the loading dialog stays
		// up until PaySignCallback answers.
		if(time > 0){
				TrainJsEngine.getInstance().runAsync("GetPaySignDataAction",
						new PaySignCallback(),
						new Object[] { orderId });
			showLoadingDialog2();
		}else{
			ToastUtil.show(this, "订单已经超时，不能再支付。请重新下单");
		}
	}
	
	/**
	 * Receives the signed payment parameters for the placed order; every outcome closes the
	 * loading dialog.
	 */
	private class PaySignCallback extends ResponseCallback<GetPaySignDataResponse> {

		@Override
		public void succeed(GetPaySignDataResponse res) {
			onSignSucceed(res);
		}

		@Override
		public void fail(GetPaySignDataResponse res) {
			onSignFail(res);
		}

		public void onSignSucceed(GetPaySignDataResponse response) {
			dismissLoadingDialog2();
			signData = response.signData;
			sign = response.sign;
			
			// The payment string is signData with the signature appended as one more "sign" query
			// parameter.
			String data = signData + "&sign=" + sign;
			launchPayment(data);
			
		}

		public void onSignFail(GetPaySignDataResponse response) {
			dismissLoadingDialog2();
			String msg = response.message;
			ToastUtil.showError(TFPayIkaBankActivity.this, msg);
			LogUtil.debug("TFPayIkaBankActivity", "message=" + msg);
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
			ToastUtil.showError(TFPayIkaBankActivity.this, "网络异常，获取支付金额失败！");
		}
	}
	
	/**
	 * Hands the signed string to OrderCacheUtil; only onPaymentDone leads to leaving the screen,
	 * and onEndLoading closes the dialog through handler message 2.
	 */
	private void launchPayment(String data) {
		OrderCacheUtil.getInstance().pay(
				TFPayIkaBankActivity.this, 
				new OrderCacheUtil.OrderCacheListener() {
					
					@Override
					public void onShowLoading() {
						LogUtil.debug("TFPayIkaBankActivity", "OnPayListener():showLoading()");
					}
					
					@Override
					public void onEndLoading() {
						LogUtil.debug("TFPayIkaBankActivity", "OnPayListener():endLoading()");
						handler.sendEmptyMessageDelayed(2, 900);
					}
					
					@Override
					public void onPaymentDone() {
						onPaymentFinished(true);
					}
				},
				data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The back button listener is re-attached on each resume.
		findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks and delayed dismissals, so they cannot touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		View titleLayout = findViewById(R.id.login_title);
        TextView headText = (TextView) titleLayout.findViewById(R.id.head_title);
        headText.setText(R.string.trainfinder2_title_train_pay_alipay);
        
		scrollView = (ScrollView) findViewById(R.id.pay_ika_scroll_view);

		mobileEdit = (EditText) findViewById(R.id.pay_ika_bank_ensure_mobile_edit);
		// Pre-fills the mobile number kept by the presenter, so createPresenter must have run
		// before initViews.
		mobileEdit.setText(((PayControl) presenter).getMobile());
		mobileEdit.setFocusable(true);
		mobileEdit.bringToFront();
		
		payButton = (Button) findViewById(R.id.ika_pay_insurences_pay_button);
		payButton.setOnClickListener(this);
		insuranceContainer = (ViewGroup) findViewById(R.id.ika_pay_insurences_layout);
		refundTips = (TextView) findViewById(R.id.pay_ika_aliypay_refund_money_tips);

		findViewById(R.id.ika_pay_insurences_remine_btn_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.ika_pay_insurences_remine_btn_layout)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		insuranceLabel = (TextView) findViewById(R.id.ika_pay_insurences_insurance_price_lable);
		
		// Starts with the content hidden and no error text until the insurance quote returns.
		setErrorOrContent(false, null);
	}

	@Override
    public void showTips(boolean anyTips, final String tips) {
    	if (anyTips && tips != null) {
			refundTips.setText(Html.fromHtml(tips));
			refundTips.setVisibility(View.VISIBLE);
		} else {
			refundTips.setVisibility(View.GONE);
		}
    	dismissLoadingDialog2();
    }

	private TextView insuranceLabel;
	
	/**
	 * Handles the back header, the insurance reminder link and the pay button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_btn_parent_layout:
			confirmExit();
			break;
			
		case R.id.ika_pay_insurences_remine_btn_layout:
				TFInsruanceRemineActivity.start(TFPayIkaBankActivity.this, ((PayControl) presenter).getRemindTitle(), ((PayControl) presenter).getRemindContent());
			
			break;
			
		case R.id.ika_pay_insurences_pay_button:
			String mobile = ((PayControl) presenter).getMobile();
			// When confirmation is required, the dialog collects and validates the mobile number
			// and calls placeOrder itself; otherwise the on-screen field is validated here.
			if(((PayControl) presenter).isMobileConfirmRequired()){
				PayConfirmDialog dialog = new PayConfirmDialog(this);
				dialog.fillMobile(mobile);
				dialog.show();
			} else {
				String asInMobile = mobileEdit.getText().toString();
				if(asInMobile == null
						|| ! DateFormatUtil.isMobileNumber(asInMobile)) {
					ToastUtil.show(TFPayIkaBankActivity.this, getString(R.string.trainfinder2_title_cmb_mobile_error));
					break;
				}
				placeOrder(asInMobile, "ika");
			}
			
			break;

		}
	}
	
	/**
	 * Stores the orderId and, if insurance was quoted, continues to the pay-time check and signing
	 * request.
	 */
	private class PlaceOrderCallback extends ResponseCallback<PlaceOrderToTrainPlatformResponse> {

		@Override
		public void succeed(PlaceOrderToTrainPlatformResponse res) {
			onOrderSucceed((PlaceOrderToTrainPlatformResponse)res);
		}

		@Override
		public void fail(PlaceOrderToTrainPlatformResponse res) {
			onOrderFail(res);
		}

		public void onOrderSucceed(PlaceOrderToTrainPlatformResponse response) {
			LogUtil.debug("TFPayIkaBankActivity", "succeed()--success,current time is "+new Date().getTime());
			LogUtil.debug("TFPayIkaBankActivity", "succeed() -- response="+response.toString());
			
			orderId = response.orderId;
			
			String str = ConfigManager.getConfigString("pay_ika_tips_in_aliypay_page");
			if(str == null || "N".equals(str)){
				showTips(false, null);
			} else {
				showTips(true, str);
			}

			// An insuranceTotal of zero, for example after a failed quote parse, stops payment
			// with a toast.
			if (orderPlaced) {
				if(insuranceTotal > 0){
					tryPay();
				}else{
					ToastUtil.show(TFPayIkaBankActivity.this, "获取保险信息错误，请在未完成订单中重新支付!");
					dismissLoadingDialog2();
				}
			}
			dismissLoadingDialog2();
			LogUtil.debug("TFPayIkaBankActivity", "succeed()--success end,current time is "+new Date().getTime());
		}
		
		public void onOrderFail(PlaceOrderToTrainPlatformResponse response) {
			dismissLoadingDialog2();
			
			ToastUtil.show(TFPayIkaBankActivity.this, response.message);
		}

		@Override
		public void occurException(Exception e) {
			LogUtil.debug("TFPayIkaBankActivity", "occurException()");
			
			e.printStackTrace();
			dismissLoadingDialog2();
			ToastUtil.show(TFPayIkaBankActivity.this, "支付失败，请在未完成订单中重新支付！");
		}
	}
	
	/**
	 * Only sends the order when config "order_pay_ika_is_use_ika_server_on_off_pay" is "Y" and the
	 * session order has tickets; otherwise it just closes the loading dialog it opened.
	 */
	public void placeOrder(String customerMobile, String payChannel) {
		// Set before the request so the success callback knows to proceed to payment.
		orderPlaced = true;
		showLoadingDialog2();
		
		String str = ConfigManager.getConfigString("order_pay_ika_is_use_ika_server_on_off_pay");
		if(str != null && "Y".equals(str)) {

			List<PassengerJsonData> passengerList = TrainOrderSession
					.getPassengerJsonList();

			UncompleteOrderItem uncompletedOrder = TrainOrderSession.getUncompletedOrder();

			if (uncompletedOrder != null && uncompletedOrder.orderTickets != null && uncompletedOrder.orderTickets.size() > 0) {
				UncompleteTicketItem orderTickets = uncompletedOrder.orderTickets.get(0);
				String fromStationName = orderTickets.startStation;
				String toStationName = orderTickets.endStation;
				// Station codes are looked up by the first ticket's station names, and the whole
				// order uses that ticket's train, date and times.
				String fromStationCode = StationUtil.getStation(fromStationName).getCode();
				String toStationCode = StationUtil.getStation(toStationName).getCode();
				
				PurPayOrderControl.Order order = new PurPayOrderControl.Order();
				order.customerId = TrainOrderSession.getLoginAccount().userName;
				order.username_12306 = TrainOrderSession.getLoginAccount().userName;
				order.password_12306 = TrainOrderSession.getLoginAccount().password;
				order.sequenceNo = sequenceNo;
				order.fromStationName = fromStationName;
				order.fromStationCode = fromStationCode;
				order.toStationName = toStationName;
				order.toStationCode = toStationCode;
				order.departDate = orderTickets.date;
				order.departTime = orderTickets.startTime;
				order.arriveTime = orderTickets.endTime;
				order.trainNo = orderTickets.trainNumber;

				order.customerMobile = customerMobile;
				order.needInsurance = "Y";
				order.source = "TrainFinder_Android";
				order.type = "daifu";
				String versionName = "";
				try {
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				order.clientVersion = versionName;
				order.tickets = new ArrayList<PurPayOrderControl.Ticket>(0);
				// One Ticket per non-null order ticket, in order; if no session passenger matches
				// by name and cert number, idType and seatType stay unset.
				for (UncompleteTicketItem uncompletedOrderItem : uncompletedOrder.orderTickets) {
					if (uncompletedOrderItem == null)
						continue;
					PurPayOrderControl.Ticket ticket = new PurPayOrderControl.Ticket();
					if(!fromOrderList){
						// take id type and seat type from the first matching passenger
						for (PassengerJsonData passenger : passengerList) {
							if (passenger.name.equals(uncompletedOrderItem.passenger.name)
									&& passenger.certNo.equals(uncompletedOrderItem.passenger.certNo)) {
								ticket.idType = passenger.certCode;
								ticket.seatType = passenger.seatCode;
								break;
							}
						}
					}else{
						ticket.idType = uncompletedOrderItem.passenger.certCode;
						ticket.seatType = uncompletedOrderItem.seatTypeCode;

					}
					
					ticket.name = uncompletedOrderItem.passenger.name;
					ticket.idNo = uncompletedOrderItem.passenger.certNo;
					ticket.ticketPrice = uncompletedOrderItem.price;
					ticket.revisedTicketPrice = uncompletedOrderItem.price;
					ticket.ticketTypeCode = uncompletedOrderItem.typeCode;
					// Seat number is the carriage number, a carriage marker and the seat number
					// joined into one string.
					ticket.seatNo = uncompletedOrderItem.carriageNumber+"车"+uncompletedOrderItem.seatNumber;
					ticket.ticketNo = uncompletedOrderItem.key;

					order.tickets.add(ticket);
				}

				ObjectMapper mapper = new ObjectMapper();

				// If serialization throws, strJson stays null and the request is still sent with
				// it.
				String strJson = null;
				try {
					strJson = mapper.writeValueAsString(order);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				TrainJsEngine.getInstance().runAsync("PlaceOrderToTrainPlatformAction",
						new PlaceOrderCallback(),
						new Object[] { strJson });
			} else {
				dismissLoadingDialog2();
			}
		} else {
			dismissLoadingDialog2();
		}
	}
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * With an expired session the user goes straight to the order list; otherwise a confirmation
	 * dialog is shown first.
	 */
	private void confirmExit() {
		if(TrainOrderSession.isSessionExpired()) {
			TFOrderListFragActivity.start(TFPayIkaBankActivity.this);
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.trainfinder2_title_dialog_title);
			builder.setMessage(R.string.trainfinder2_tips_sure_qiut_pay_page);
			builder.setPositiveButton(getString(R.string.trainfinder2_sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TFOrderListFragActivity.start(TFPayIkaBankActivity.this);
							finish();
						}
					});
			builder.setNegativeButton(getString(R.string.trainfinder2_cancel), null);
			builder.create().show();
		}
	}

	/**
	 * With content false and a null message, content is hidden but the error view keeps whatever
	 * state it had.
	 */
	private void setErrorOrContent(boolean content, String errorMsg){
		TextView view = (TextView) findViewById(R.id.pay_ika_bank_error_msg_view);
		if(content){
			findViewById(R.id.pay_ika_scroll_view).setVisibility(View.VISIBLE);
			findViewById(R.id.pay_ika_bank_btn_layout).setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
		} else {
			findViewById(R.id.pay_ika_scroll_view).setVisibility(View.GONE);
			findViewById(R.id.pay_ika_bank_btn_layout).setVisibility(View.GONE);
			if(errorMsg != null){
				view.setVisibility(View.VISIBLE);
				view.setText(errorMsg);
			}
		}
	}

	@Override
	public void onInsurancesLoaded(boolean success,
			List<TFPayIkaInsuranceItem> insuranceList, String errorMsg,
			long loseTimeMillis) {
	}

	/**
	 * Maps the presenter's loading flag onto this activity's loading dialog.
	 */
	@Override
	public void setLoading(boolean loading) {
		if (loading) {
			showLoadingDialog2();
		} else {
			dismissLoadingDialog2();
		}
	}

	/**
	 * Only a successful payment navigates to the order list and closes this screen; a false result
	 * leaves it open.
	 */
	@Override
	public void onPaymentFinished(boolean success) {
		if(success){
			TFOrderListFragActivity.start(TFPayIkaBankActivity.this);
			finish();
		}
		
	}

	/**
	 * The presenter comes from ControlFactory using key 9 and is cast to PayControl, which the
	 * click handlers and initViews rely on.
	 */
	protected PayControl createPayControl() {
		return (PayControl) ControlFactory.create(this).getControl(9, this);
	}
	
	/**
	 * Mobile confirmation dialog; the address field is remembered across launches in the
	 * "key_sp_confirm" preferences file.
	 */
	private class PayConfirmDialog extends Dialog {
		private EditText phoneEdit;
		private EditText addressEdit;
		private String spKey = "key_sp_confirm";
		private String addressKey = "key_confirm_address";
		private SharedPreferences prefs;

		public PayConfirmDialog(Context context) {
			super(context, R.style.tf_date_dialog_theme);
			
			LayoutInflater inflater = LayoutInflater.from(TFPayIkaBankActivity.this);
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tf_pay_ika_confirm_mobile_num_dlg_layout, null);
			
			root.findViewById(R.id.phone_confirm_dlg_add_new_phone_btn).setOnClickListener(confirmClickListener);
			phoneEdit = (EditText) root.findViewById(R.id.phone_confirm_dlg_input_phone);
			addressEdit = (EditText) root.findViewById(R.id.phone_confirm_dlg_input_address);
			
			// Mode 0 opens the preferences file as private to the app; a missing address fills the
			// field with an empty string.
			prefs = TFPayIkaBankActivity.this.getSharedPreferences(spKey, 0);
			addressEdit.setText(prefs.getString(addressKey, ""));
			
			setContentView(root);
		}
		
		public void fillMobile(String mobile) {
			if(mobile == null){
				mobile = "";
			}
			phoneEdit.setText(mobile);
		}
		
		private View.OnClickListener confirmClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.phone_confirm_dlg_add_new_phone_btn:
					String nStr = phoneEdit.getText().toString();
					// An empty or invalid number keeps the dialog open and only shows a toast.
					if(nStr.length()<=0 || ! DateFormatUtil.isMobileNumber(nStr)){
						ToastUtil.show(TFPayIkaBankActivity.this, getString(R.string.trainfinder2_tips_pay_ika_confirm_mobile_input_correct_mobile));
						break;
					}
					
					((PayControl) presenter).saveMobile(phoneEdit.getText().toString(), addressEdit.getText().toString());
					// commit writes the address synchronously before the dialog closes and the
					// order is placed with the confirmed number.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(addressKey, addressEdit.getText().toString());
					editor.commit();
					PayConfirmDialog.this.dismiss();
					placeOrder(nStr, "ika");
					break;
				}
			}
		};
	}

}
