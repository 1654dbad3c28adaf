/*
 * Shows the result of a submitted ticket change and lets the user confirm it or go on to payment
 * before a countdown runs out. The submit response is read from TrainOrderSession in onCreate.
 * showOrder fills the ticket rows and the old and new price rows, and starts a once-a-second
 * countdown driven by countdownHandler. The confirm button calls the prepare-pay engine action.
 * Depending on resignType, that opens the bank list or calls the confirm-change action.
 * Login-related failures send the user to the login screen; a successful login result returns to
 * the order list.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.widget.TFNameValuePairItem4Order;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.SubmitOrderResponse;

import java.util.List;

public class TFResignSubmitSuccessActivity extends BaseActivity<BasePresenter> implements
		View.OnClickListener {

	private LinearLayout ticketInfoLayout;

	private Button confirmButton;

	/**
	 * Read once in onCreate and used again by prepareOrderPayment for the order's sequence number.
	 */
	private SubmitOrderResponse submitOrderResponse;

	/**
	 * Button label without the countdown suffix; each tick appends the time left to it.
	 */
	private String confirmButtonText;

	/**
	 * Seconds left on the countdown, set by showOrder and lowered by one on each handler tick.
	 */
	private long remainingSeconds;

	private final String TAG = "TFResignSubmitSuccessActivity";

	public static void start(Context context) {
		Intent intent = new Intent(context, TFResignSubmitSuccessActivity.class);
		context.startActivity(intent);
	}

	public static void launch(Activity activity) {
		start(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tf_resign_submit_success);

		initViews();

		submitOrderResponse = TrainOrderSession.getSubmitOrderResponse();
		// Assumes the session holds a response whose data is not null; the whole screen is built
		// from it.
		showOrder(submitOrderResponse.data.isResignNeedPay,
				submitOrderResponse.data);

		UmengAnalytics.onEvent(this,
				"TFResignSubmitSuccessActivity_create");
	}

	@Override
	public void onResume() {
		super.onResume();

		View backButtonParent = findViewById(R.id.head_back_btn_parent_layout);
		backButtonParent.setOnClickListener(this);
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.success_title)
				.findViewById(R.id.head_title);
		titleView.setText(R.string.trainfinder2_title_resign_order_confirm);

		ticketInfoLayout = (LinearLayout) findViewById(R.id.resign_submit_success_ticket_info_parent);

		confirmButton = (Button) findViewById(R.id.resign_submit_success_confirm_resign_or_finish_resign);
		confirmButton.setOnClickListener(this);
	}

	private void showOrder(boolean isResignNeedPay, SubmitOrderResponse.Order order) {
		List<SubmitOrderResponse.OrderTicket> tickets = order.tickets;
		SubmitOrderResponse.ResignFeeInfo resignInfo = order.resignFeeInfo;

		if (isResignNeedPay) {
			confirmButtonText = getString(R.string.trainfinder2_title_resign_goto_pay);
		} else {
			confirmButtonText = getString(R.string.trainfinder2_title_resign_order_confirm);
		}
		// Both times are parsed as millisecond counts, so orderTime 1800000 more than beginTime
		// gives 1800 seconds. A non-numeric value throws NumberFormatException here.
		remainingSeconds = (Long.parseLong(order.orderTime) - Long
				.parseLong(order.beginTime)) / 1000;
		// The first tick comes one second later; the countdown runs even when the ticket info
		// below is missing.
		countdownHandler.sendEmptyMessageDelayed(1, 1000);

		// Clears the layout so showOrder always builds the list from scratch.
		ticketInfoLayout.removeAllViews();
		// Both the tickets and the fee info are needed; if either is null, no rows are shown and
		// the confirm button is disabled.
		if (tickets != null && resignInfo != null) {
			for (SubmitOrderResponse.OrderTicket ticket : tickets) {
				addTicketView(ticket);
			}

			LogUtil.debug(TAG, resignInfo.cashBack + " " + resignInfo.cashPay);
			// A null or empty cashBack is shown as 0.0 rather than leaving the old price row out.
			if (resignInfo.cashBack != null
					&& !resignInfo.cashBack.equals("")) {
				TFNameValuePairItem4Order pairView = new TFNameValuePairItem4Order(
						this);
				pairView.setName(getResources().getString(
						R.string.trainfinder2_value_old_ticket_price));
				pairView.setValue(NetworkUtils
						.formatPrice("￥" + resignInfo.cashBack));
				ticketInfoLayout.addView(pairView);
			} else {
				TFNameValuePairItem4Order pairView = new TFNameValuePairItem4Order(
						this);
				pairView.setName(getResources().getString(
						R.string.trainfinder2_value_old_ticket_price));
				pairView.setValue(NetworkUtils.formatPrice("￥0.0"));
				ticketInfoLayout.addView(pairView);
			}
			// Same rule for the new price: null or empty shows 0.0, so both price rows are always
			// present.
			if (resignInfo.cashPay != null && !resignInfo.cashPay.equals("")) {
				TFNameValuePairItem4Order pairView = new TFNameValuePairItem4Order(
						this);
				pairView.setName(getResources().getString(
						R.string.trainfinder2_value_new_ticket_price));
				pairView.setValue(NetworkUtils.formatPrice("￥" + resignInfo.cashPay));
				ticketInfoLayout.addView(pairView);
			} else {
				TFNameValuePairItem4Order pairView = new TFNameValuePairItem4Order(
						this);
				pairView.setName(getResources().getString(
						R.string.trainfinder2_value_new_ticket_price));
				pairView.setValue(NetworkUtils.formatPrice("￥0.0"));
				ticketInfoLayout.addView(pairView);
			}
			ticketInfoLayout.setVisibility(View.VISIBLE);
		} else {
			ToastUtil.showMessage(this,
					getString(R.string.trainfinder2_tips_get_ticket_order_info_fail));
			confirmButton.setEnabled(false);
		}
	}

	/**
	 * Inflates one detail row per ticket; null tickets are skipped. The passenger must not be
	 * null, since its fields are read without a check.
	 */
	private void addTicketView(SubmitOrderResponse.OrderTicket ticket) {
		if (ticket != null) {
			View view = getLayoutInflater().inflate(
					R.layout.tf_resign_ticket_detail_old_ticket_item, null);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_train_no))
					.setText(ticket.trainNumber);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_from_to_station))
					.setText(ticket.startStationName + " - "
							+ ticket.endStationName);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_train_date_and_start_time))
					.setText(ticket.date + " " + ticket.startTime);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_passenger_name))
					.setText(ticket.passenger.name);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_carriage_no_and_seat_no_type))
					.setText(NetworkUtils.formatCarriageNo(ticket.carriageNumber)
							+ " "
							+ ticket.seatType
							+ " " + ticket.seatNumber);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_ticket_type_name))
					.setText(ticket.ticketType);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_ticket_price_and_insurence))
					.setText("￥" + ticket.price);
			((TextView) view
					.findViewById(R.id.resign_ticket_detail_old_ticket_card_type))
					.setText(ticket.passenger.certName);

			// The ID number is written only when it is non-empty; otherwise the row keeps the text
			// from its layout.
			if (ticket.passenger.certNo != null
					&& ticket.passenger.certNo.length() > 0)
				((TextView) view
						.findViewById(R.id.resign_ticket_detail_old_ticket_card_id))
						.setText(ticket.passenger.certNo);

			ticketInfoLayout.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_btn_parent_layout:
			goBackToOrderList();
			break;
		case R.id.resign_submit_success_confirm_resign_or_finish_resign:
			// The only call site in this class, so the engine is always sent the argument
			// "resign".
			prepareOrderPayment(true);
			break;
		}
	}

	/**
	 * 准备待支付订单的支付，先查询订单状态，需要支付则进入支付页面，否则直接确认改签
	 * 
	 * @param isResign
	 */
	private void prepareOrderPayment(final boolean isResign) {
		final String sequenceNo = submitOrderResponse.data.sequenceNo;

		showLoadingDialogWithMessage("正在确认改签");

		// Second engine argument after the sequence number: "resign" when isResign is true,
		// otherwise "pay".
		String payOrResign = isResign ? "resign" : "pay";
		TrainJsEngine
				.getInstance()
				.runAsync(
						"PreparePayAction",
						new com.jalvetix.train12306.ResponseCallback<QueryGotoPaymentResponse>() {

							@Override
							public void succeed(QueryGotoPaymentResponse resp) {
								handleSucceed(resp);
							}

							@Override
							public void fail(QueryGotoPaymentResponse resp) {
								handleFail(resp);
							}

							@Override
							public void occurException(Exception e) {
								dismissLoadingDialog2();
								ToastUtil
										.showMessage(TFResignSubmitSuccessActivity.this,
												getString(R.string.tf_tips_resign_fail));
							}

							public void handleSucceed(
									QueryGotoPaymentResponse resp) {
								// When resignType is "Y", the bank list is opened and the dialog
								// is closed here. In any other case the dialog stays up, and
								// confirmResign's callbacks close it.
								if ("Y".equals(resp.data.resignType)) {
									TFPayBankListActivity.start(
											TFResignSubmitSuccessActivity.this,
											submitOrderResponse.data.sequenceNo,
											isResign, false, false, "", false);
									dismissLoadingDialog2();
								} else {
									confirmResign(submitOrderResponse.data.sequenceNo);
								}

							}

							public void handleFail(QueryGotoPaymentResponse resp) {
								dismissLoadingDialog2();
								// Matches the server message against three login-related phrases;
								// on a match the stored login is cleared and login is opened with
								// request code 1, which onActivityResult handles.
								if (resp.message != null && (resp.message.contains("用户未登录")
										|| resp.message.contains("登录超时")
										|| resp.message.contains("其他地点登录"))) {
									TrainOrderSession.clearLoginCredentials();

									Intent intent = new Intent(
											TFResignSubmitSuccessActivity.this,
											TFLoginFragActivity.class);
									intent.putExtra("key_launch_from",
											"launch_from_ticket_list");
									startActivityForResult(intent, 1);
									ToastUtil.showMessage(
											TFResignSubmitSuccessActivity.this,
											resp.message);
								} else {
									ToastUtil
											.showMessage(TFResignSubmitSuccessActivity.this,
													getString(R.string.tf_tips_resign_fail));
								}
							}
						}, new Object[]{sequenceNo, payOrResign});

		// Runs right after the async call is dispatched, not after it finishes.
		LogUtil.debug(TAG, "payUncompleteOrders():sequenceNo=" + sequenceNo);
	}

	/**
	 * Sends only the sequence number; each of the three callbacks shows a toast and closes the
	 * loading dialog left open by prepareOrderPayment.
	 */
	private void confirmResign(String sequenceNo) {
		LogUtil.debug(TAG, "resignUncompleteOrders()" + sequenceNo);

		TrainJsEngine.getInstance().runAsync("ConfirmResignAction",
				new ResponseCallback<Response>() {

					@Override
					public void succeed(Response resp) {
						// On success the order list is opened.
						TFOrderListFragActivity.start(TFResignSubmitSuccessActivity.this);
						ToastUtil.showMessage(TFResignSubmitSuccessActivity.this,
								getString(R.string.tf_tips_resign_success));
						dismissLoadingDialog2();
					}

					@Override
					public void fail(Response resp) {
						ToastUtil.showMessage(TFResignSubmitSuccessActivity.this,
								getString(R.string.tf_tips_resign_fail));
						dismissLoadingDialog2();
					}

					@Override
					public void occurException(Exception e) {
						ToastUtil.showMessage(TFResignSubmitSuccessActivity.this,
								getString(R.string.tf_tips_resign_fail));
						dismissLoadingDialog2();
					}
				}, new Object[]{sequenceNo});
	}

	/**
	 * Message 1 is one tick. Each tick subtracts a second and then shows minutes and seconds, so
	 * 1800 first shows 29 minutes 59 seconds. It keeps rescheduling until the count reaches zero,
	 * then shows zero and disables the confirm button.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 倒计时
				remainingSeconds -= 1;

				if (remainingSeconds > 0) {
					String text = getString(R.string.trainfinder2_value_left)
							+ remainingSeconds
							/ 60
							+ getString(R.string.trainfinder2_value_minute)
							+ remainingSeconds
							% 60
							+ getString(R.string.trainfinder2_value_second);
					confirmButton.setText(confirmButtonText + " (" + text + ")");
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					String text = getString(R.string.trainfinder2_value_left)
							+ "0"
							+ getString(R.string.trainfinder2_value_minute)
							+ "0"
							+ getString(R.string.trainfinder2_value_second);
					confirmButton.setText(confirmButtonText + " (" + text + ")");
					confirmButton.setEnabled(false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the handler does not touch views after the activity is
		// destroyed.
		countdownHandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		goBackToOrderList();
	}

	private void goBackToOrderList() {
		TFOrderListFragActivity.start(this);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the login screen started by handleFail leaves for the
		// order list; other results keep this screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			TFOrderListFragActivity.start(this);
			finish();
		}
	}

	@Override
	protected BasePresenter createPresenter() {
		// No presenter for this screen; all work runs through the JS engine.
		return null;
	}
}
