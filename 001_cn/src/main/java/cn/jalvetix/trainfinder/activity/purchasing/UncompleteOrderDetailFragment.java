/*
 * Shows the details of an unpaid train order and lets the user pay for it or cancel it. The host
 * activity passes the order in through setOrder before the view is built. onCreateView then binds
 * the views and fills them from the order, adding one inflated row per ticket. Pressing pay sends
 * pre-sale orders straight to the bank list. Other orders first run a ticket query through the
 * shared script engine and compare the seats still for sale with the seats the order needs, then
 * either go on to payment or cancel the order. The query callback sets noSeatLeft and
 * errorMessage, which the cancel callback later reads to choose its toast, and both payment and a
 * finished cancel close the host activity.
 */
package cn.jalvetix.trainfinder.activity.purchasing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.DateUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.BaseFragment;
import cn.jalvetix.trainfinder.presenter.purchasing.ActionRequest;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse;
import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse.ExtraFee;
import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse.Ticket;
import com.jalvetix.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.jalvetix.trainfinder.activity.train.BaseActivity.isNetworkAvailable;

public class UncompleteOrderDetailFragment extends BaseFragment<BasePresenter> implements View.OnClickListener {
	private final String logTag = "TFOrderDetailedInfoUncompleteFragment";

	private TextView fromStationNameView;
	private TextView startTimeView;
	private TextView trainNumberView;
	private TextView dateView;
	private TextView toStationNameView;
	private TextView arriveTimeView;

	private LinearLayout ticketInfoContainer;

	private TextView totalPriceView;
	private LinearLayout buttonLayout;
	private Button payButton;
	private Button cancelButton;
	private LinearLayout titleLayout;
	private LinearLayout uncompleteOrderNumberLayout;
	private TextView uncompleteOrderNumView;

	private LinearLayout trainInfoLayout;

	private LinearLayout prizeDrawFeeLayout;
	private TextView prizeDrawFeeView;

	private LinearLayout preorderNumberLayout;
	private TextView preorderTextView;

	/**
	 * Set by setOrder. It must be in place before onCreateView, since fillOrderDetail reads it
	 * there and fills in nothing when it is null.
	 */
	private GetTrainPlatformOrderListResponse.Order order;

	/**
	 * Set by the ticket-query callback before any cancel it starts. CancelOrderCallback reads it
	 * to tell a cancel caused by missing seats from one the user asked for. It stays false when
	 * the user cancels from the confirm dialog.
	 */
	private boolean noSeatLeft;
	/**
	 * Message from a failed ticket query, compared against one server text in CancelOrderCallback
	 * to choose the time-limit toast.
	 */
	private String errorMessage;
	/** The activity showing this fragment. */
	private Activity loadingDialog;

	@Override
	protected BasePresenter createPresenter() {
		return createLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the async callbacks can inflate ticket rows, show toasts and finish the activity
		// after the view exists.
		loadingDialog = getActivity();
		View view = inflater.inflate(R.layout.tf_pur_order_detailed_info_to_charge,
				null);
		bindViews(view);
		// Runs after bindViews because it writes straight into the bound views.
		fillOrderDetail();
		return view;
	}

	private void bindViews(View view) {
		titleLayout = (LinearLayout)view.findViewById(R.id.pur_order_detailed_info_title_layout);
		ticketInfoContainer = (LinearLayout) view
				.findViewById(R.id.pur_order_detailed_info_ticket_info_parent);
		trainInfoLayout = (LinearLayout)view.findViewById(R.id.pur_train_info_layout);
		fromStationNameView = (TextView) view
				.findViewById(R.id.pur_from_station_name_text_view);
		startTimeView = (TextView) view.findViewById(R.id.pur_start_time_text_view);
		trainNumberView = (TextView) view
				.findViewById(R.id.pur_train_number_text_view);
		dateView = (TextView) view.findViewById(R.id.pur_date_text_view);
		toStationNameView = (TextView) view
				.findViewById(R.id.pur_to_station_name_text_view);
		arriveTimeView = (TextView) view.findViewById(R.id.pur_arrive_time_text_view);
		totalPriceView = (TextView) view
				.findViewById(R.id.pur_order_detailed_info_total_price);
		
		prizeDrawFeeLayout = (LinearLayout) view.findViewById(R.id.pur_order_detailed_info_prize_draw_fee_layout);
		prizeDrawFeeView = (TextView) view.findViewById(R.id.pur_order_detailed_info_prize_draw_fee);

		buttonLayout = (LinearLayout) view
				.findViewById(R.id.pur_order_detailed_info_button_layout);
		payButton = (Button) view.findViewById(R.id.pur_order_detailed_info_pay_button);
		payButton.setOnClickListener(this);
		cancelButton = (Button) view
				.findViewById(R.id.pur_order_detailed_info_cancel_button);
		cancelButton.setOnClickListener(this);

		uncompleteOrderNumberLayout = (LinearLayout) view
				.findViewById(R.id.pur_uncomplete_order_number_layout);
		uncompleteOrderNumView = (TextView) view
				.findViewById(R.id.pur_uncomplete_order_num_text_view);
		
		preorderNumberLayout = (LinearLayout) view
				.findViewById(R.id.pur_preorder_number_layout);
		preorderTextView = (TextView) view
				.findViewById(R.id.pur_preorder_text);
	}

	/**
	 * Copies the order's train, ticket and fee data into the bound views and reveals the sections
	 * that apply. Called once from onCreateView, so an order set later is not shown until the view
	 * is rebuilt.
	 */
	private void fillOrderDetail() {
		// With no order, nothing is filled in, and the button row keeps whatever visibility the
		// layout gives it.
		if (order == null)
			return;
		// Clears old rows so a second call does not append duplicate passengers.
		ticketInfoContainer.removeAllViews();
		List<Ticket> tickets = order.tickets;
		titleLayout.setVisibility(View.VISIBLE);
		trainInfoLayout.setVisibility(View.VISIBLE);

		fromStationNameView.setText(order.fromStationName);
		startTimeView.setText(order.departTime);
		trainNumberView.setText(order.trainNo);
		dateView.setText(DateUtil.formatDate(order.departDate));
		toStationNameView.setText(order.toStationName);
		arriveTimeView.setText(order.arriveTime);

		// The order number row is shown only for a non-null, non-empty sequence number; otherwise
		// it keeps its layout visibility.
		if (order.sequenceNo != null && !order.sequenceNo.equals("")) {
			uncompleteOrderNumberLayout.setVisibility(View.VISIBLE);
			uncompleteOrderNumView.setText(order.sequenceNo);
		}

		// The sale-time row appears only for a pre-sale tagged order that has a non-empty sale
		// time; every other case hides it.
		if (order.tag != null && order.tag.equals("预售") )
		{
			if (order.saleTime != null && !order.saleTime.equals(""))
			{
				preorderNumberLayout.setVisibility(View.VISIBLE);
				preorderTextView.setText(order.saleTime);
			}
			else
			{
				preorderNumberLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			preorderNumberLayout.setVisibility(View.GONE);
		}

		// One inflated row per ticket, holding passenger, seat, price, status, insurance, fee and
		// ID details.
		for (Ticket ticket : tickets) {
			View child = LayoutInflater.from(loadingDialog).inflate(
					R.layout.tf_order_detailed_info_item, null);
			TextView passengerNameView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_passenger_name);
			passengerNameView.setText(ticket.name);

			TextView carriageNoAndSeatNoView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_carriage_no_and_seat_no);
			if (ticket.seatNo != null) {
				carriageNoAndSeatNoView.setText(ticket.seatNo);
			}

			TextView seatTypeView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_seattype);
			// Seat and ticket type codes are turned into display names by functions run in the
			// shared script engine.
			String seatTypeString = (String) TrainJsEngine.getInstance().callFunction("getSeatTypeNameByCode", ticket.seatType);
			seatTypeView.setText(seatTypeString);

			TextView myPassengerTypeView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_passenger_type);
			String passengerTypeString = (String) TrainJsEngine.getInstance().callFunction("getTicketTypeNameByCode", ticket.ticketTypeCode);
			myPassengerTypeView.setText(passengerTypeString);

			TextView seatTypePriceView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_seattype_price);
			seatTypePriceView.setText("￥" + ticket.ticketPrice);

			TextView myStatusView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_status);
			myStatusView.setText(ticket.statusDescription);

			RelativeLayout insuranceNameLayout = (RelativeLayout) child
					.findViewById(R.id.order_detail_insurence_layout);
			// A null insurance type hides the whole insurance block. A non-null type shows it,
			// with the generic fee label replaced by a fixed display name.
			if (ticket.insuranceType == null) {
				insuranceNameLayout.setVisibility(View.GONE);
			} else {
				insuranceNameLayout.setVisibility(View.VISIBLE);
				TextView insuranceNameView = (TextView) child
						.findViewById(R.id.order_detailed_info_item_passenger_insurance);
				if ((ticket.insuranceType != null)
						&& (ticket.insuranceType.equals("保险费"))) {
					insuranceNameView
							.setText("交通意外险");
				} else {
					insuranceNameView
							.setText(ticket.insuranceType);
				}
				TextView insurancePriceView = (TextView) child
						.findViewById(R.id.order_detailed_info_item_passenger_insurance_price);
				insurancePriceView
						.setText("￥" + Double.valueOf(ticket.insurancePrice));
				TextView insuranceInfoView = (TextView) child
						.findViewById(R.id.order_detailed_info_item_passenger_insurance_detailed_info);
				insuranceInfoView.setVisibility(View.GONE);
			}

			RelativeLayout returnTicketInsuranceNameLayout = (RelativeLayout) child
					.findViewById(R.id.order_detail_return_ticket_insurence_layout);
			// Only the first extra fee of the refund-ticket insurance type is shown, and the break
			// ignores any later ones. The block is made visible only when such a fee is found.
			for (ExtraFee ext : ticket.extraFees) {
				if (ext.insuranceType != null
						&& ext.insuranceType
								.equals("REFUND_TICKET_INSURANCE")) {
					returnTicketInsuranceNameLayout.setVisibility(View.VISIBLE);
					TextView returnTicketInsuranceNameView = (TextView) child
							.findViewById(R.id.order_detailed_info_item_return_ticket_insurance_name);
					returnTicketInsuranceNameView.setText(ext.insuranceName);
					TextView returnTicketInsurancePriceView = (TextView) child
							.findViewById(R.id.order_detailed_info_item_return_ticket_insurance_price);
					returnTicketInsurancePriceView.setText("￥" + Float.valueOf(ext.insurancePrice));
					break;
				}
			}

			RelativeLayout saleFeeItemLayout = (RelativeLayout) child
					.findViewById(R.id.order_detail_sale_fee_layout);
			// A sale fee is listed only when it has a name and a non-zero amount; otherwise its
			// row is hidden.
			if (ticket.saleFeeName != null && ticket.saleFee != 0f) {
				saleFeeItemLayout.setVisibility(View.VISIBLE);
				TextView saleFeeNameView = (TextView) child
						.findViewById(R.id.order_detailed_info_item_passenger_sale_fee_name);
				saleFeeNameView.setText(ticket.saleFeeName);

				TextView saleFeeView = (TextView) child
						.findViewById(R.id.order_detailed_info_item_passenger_sale_fee);
				saleFeeView.setText("￥" + ticket.saleFee);
			} else {
				saleFeeItemLayout.setVisibility(View.GONE);
			}

			TextView idTypeView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_card_type);
			// The long ID card label is shortened, and any other two-character label gets two
			// spaces between its characters, so a label "AB" becomes "A  B".
			String idTypeNameStr = ticket.idTypeName;
			if (idTypeNameStr.equals("二代身份证"))
				idTypeNameStr = "身份证";
			else {
				if (idTypeNameStr.length() == 2)
					idTypeNameStr = idTypeNameStr.substring(0, 1) + "  "
							+ idTypeNameStr.substring(1, 2);
			}
			// Whatever the label so far, ID numbers beginning with 81, 82 or 83 are labelled as
			// the residence permit type instead.
			if ((ticket.idNo.startsWith("81"))
					|| (ticket.idNo.startsWith("82"))
					|| (ticket.idNo.startsWith("83")))
				idTypeNameStr = "港澳台居住证";
			idTypeView.setText(idTypeNameStr);

			TextView idNoView = (TextView) child
					.findViewById(R.id.order_detailed_info_item_card_id);
			idNoView.setText(ticket.idNo);

			ticketInfoContainer.addView(child);
		}
		// The activity cost row is shown only when the value parses to a non-zero number, e.g. "5"
		// shows "￥5.0" while "0" leaves the row as laid out.
		if(order.activityCost != null && (Float.valueOf(order.activityCost)).floatValue() != 0f)
		{
			prizeDrawFeeLayout.setVisibility(View.VISIBLE);
			prizeDrawFeeView.setText("￥" + (Double.valueOf(order.activityCost)).doubleValue());
		}

		totalPriceView.setText("￥" + Float.parseFloat(order.totalCharge));

		// Buttons are revealed only here, after the order has been filled in.
		buttonLayout.setVisibility(View.VISIBLE);
		payButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Pre-sale orders skip the availability check and go straight to payment. Other orders are
		// checked first, and the payment or cancel decision is made in QueryTicketCallback.
		case R.id.pur_order_detailed_info_pay_button:
			if (order != null)
            {
				if(order.tag != null && order.tag.equals("预售"))
				{
					goToPayment();
				}
				else
				{
					createPresenter();

					queryTicketsForOrder();
				}
            }
			break;
		case R.id.pur_order_detailed_info_cancel_button:
			// Cancel asks for confirmation first; the cancel request is sent only from the
			// dialog's confirm handler.
			if (order != null) {
				showCancelConfirm(order);
			}
			break;
		}
	}

	/**
	 * Queries tickets for the order's date and stations. The trailing "N" and "Y" are passed to
	 * the script action as given, and the reply arrives in QueryTicketCallback.
	 */
	private void queryTicketsForOrder() {
		TrainJsEngine.getInstance().runAsync("QueryTicketNewAction", new QueryTicketCallback(), new Object[]{order.departDate, order.fromStationCode, order.toStationCode, "N", "Y"});
		LogUtil.debug(logTag, "mOrder.fromStationCode=" + order.fromStationCode
				+ ", mOrder.toStationCode=" + order.toStationCode + ", mOrder.departDate" + order.departDate);
	}

	/**
	 * Handles the ticket query. Success checks seat availability, failure cancels the order, and
	 * an exception goes to payment without any check.
	 */
	private class QueryTicketCallback extends ResponseCallback<QueryTicketNewResponse>{

		@Override
		public void fail(QueryTicketNewResponse response) {
			onQueryTicketFailed((QueryTicketNewResponse)response);
		}

		@Override
		public void succeed(QueryTicketNewResponse response) {
			onQueryTicketSucceeded((QueryTicketNewResponse)response);
		}
		/**
		 * Works out the smallest seat surplus across the seat types the order uses. A surplus that
		 * is negative, or the 10000 default left when no train or seat matched, leads to a cancel.
		 * A surplus of 0 to 4 shows the notice, and anything higher goes straight to payment.
		 */
		public void onQueryTicketSucceeded(QueryTicketNewResponse response) {
			List<QueryTicketNewResponse.QueryTicketData> trainList = response.data;
			// 10000 means no matching seat information was found
			int minSeatLeftCount = 10000;
			if (trainList != null && trainList.size() > 0
					&& order != null && order.tickets != null) {
				//查询需要的座位 , 如2等座 * 3, 硬卧 * 1
				// 座位类型名 -> 需要的数量
				Map<String, Integer> seatCountMap = new HashMap<String, Integer>();
				// Counts tickets per seat type name. For example, three second-class tickets and
				// one sleeper give {second class: 3, sleeper: 1}. Tickets whose code has no name
				// are left out.
				for (Ticket tk : order.tickets) {
					LogUtil.debug(logTag,
							"QueryTicketListControl:mOrder.trainNo="
									+ order.trainNo);

					// Seat type name of the current ticket
					String seatType = (String)TrainJsEngine.getInstance().callFunction("getSeatTypeNameByCode", tk.seatType);
					if (tk != null && seatType != null) {
						if (seatCountMap.containsKey(seatType))
							seatCountMap
									.put(seatType,
											seatCountMap.get(seatType) + 1);
						else
							seatCountMap.put(seatType, 1);
					}
				}

				// Finds the queried train whose number equals the order's train number. The first
				// match wins, and with no match every count stays at its default.
				Ticket selectTicket = order.tickets.get(0);
				QueryTicketNewResponse.QueryTicketData selectTicketData = null;
				for (QueryTicketNewResponse.QueryTicketData train : trainList) {
					LogUtil.debug(logTag,
							"QueryTicketListControl:train.trainNumber="
									+ train.trainNumber);
					if (selectTicket != null
							&& train != null
							&& order.trainNo != null
							&& order.trainNo.equals(train.trainNumber)) {
						selectTicketData = train;
						break;
					}
				}

				int noSeatLeftNumber = 0;
				int hardSeatLeftNumber = 0;
				if (selectTicketData != null) {
					List<QueryTicketNewResponse.SeatInfo> seatList = selectTicketData.seatArray;
					noSeatLeftNumber = countNoSeatLeft(seatList);
					hardSeatLeftNumber = countHardSeatLeft(seatList);
					minSeatLeftCount = 10000;
					LogUtil.debugObject(logTag, "QueryTicketListControl:seatList=",
							seatList);
					LogUtil.debug(logTag,
							"QueryTicketListControl:noSeatNumber="
									+ noSeatLeftNumber + ", hardSeatNumber="
									+ hardSeatLeftNumber);
					if (seatList != null && seatList.size() > 0) {
						for (SeatInfo seat : seatList) {
							if (seat != null
									&& seat.name != null
									&& seatCountMap
											.containsKey(seat.name)) {
								// "有" means plenty of tickets and is counted as 20
								int count = 0;
								if(seat.count.equals("有"))
									count = 20;
								else if(StringUtils.isNumeric(seat.count))
									count = Integer.valueOf(seat.count).intValue();
								// Surplus is available minus needed. For example, a count of "有"
								// (20) with 3 needed gives 17, and a count of "4" with 3 needed
								// gives 1, which then brings up the low-ticket notice. A count
								// that is neither "有" nor numeric is treated as 0.
								int seatLeftCount = count
										- seatCountMap.get(seat.name);
								// Standing tickets also count the hard or second-class seats left.
								// For example, 5 standing, 2 needed and 10 hard seats gives 5 - 2
								// + 10 = 13.
								if ("WZ".equals(seat.code))
									seatLeftCount += hardSeatLeftNumber;
								if (minSeatLeftCount > seatLeftCount)
									minSeatLeftCount = seatLeftCount;
								LogUtil.debug(logTag,
										"QueryTicketListControl:seat.count="
												+ seat.count
												+ ", seatCountMap.get(seat.name)="
												+ seatCountMap.get(seat.name)
												+ ",seat.name=" + seat.name
												+ ", minSeatLeftCount="
												+ minSeatLeftCount);
							}
						}
					}
				}
			}

			LogUtil.debug(logTag, "QueryTicketListControl:minSeatLeftCount="
					+ minSeatLeftCount);
			// The order is cancelled when seats fall short or nothing matched. The pay order id is
			// used when present, otherwise the order id, together with the session user id.
			if ((minSeatLeftCount == 10000) || (minSeatLeftCount < 0)) {
				LogUtil.debug(logTag, "No enough left ticket");
				noSeatLeft = true;

				
				// The user id is the purchase user's system id when a purchase user name exists;
				// otherwise it is the temporary user id.
				String tempUserSysId = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession
						.getPurchaseUserSysId() : TrainOrderSession.getTempUserId();
				String tempOrderId = order.payOrderId;
				if (tempOrderId == null) {
					tempOrderId = order.orderId;
				}
				
				TrainJsEngine.getInstance().runAsync("CancelOrderFromTrainPlatformAction",
						new CancelOrderCallback(), new Object[]{tempOrderId,
						tempUserSysId});
			} else {
				noSeatLeft = false;
				// A leftover of 0 to 4 brings up the low-ticket notice. Every way out ends in
				// onDismiss, which goes on to payment, so the notice never stops the purchase.
				if (minSeatLeftCount < 5 && minSeatLeftCount >= 0) {
					ConfirmDialog dialog = ConfirmDialog.createWithMessageId(loadingDialog,
							new ConfirmDialog.ConfirmDialogListener() {

								@Override
								public void onDismiss() {
									goToPayment();
								}

							}, R.string.tf_tips_ticket_left_is_not_so_much);
					dialog.setButtonTexts(getString(R.string.trainfinder2_sure), null);
					dialog.show();
				} else {
					goToPayment();
				}
			}
			isNetworkAvailable();
		}

		/**
		 * A failed query keeps the server message for the cancel toast and cancels through a
		 * different action, keyed by the order id alone.
		 */
		public void onQueryTicketFailed(QueryTicketNewResponse response) {
			errorMessage = response.message;
			noSeatLeft = true;
			String tempUserSysId = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession
					.getPurchaseUserSysId() : TrainOrderSession.getTempUserId();
			TrainJsEngine.getInstance().runAsync("CancelOrderAction",
					new CancelOrderCallback(), new Object[]{order.orderId,
					tempUserSysId});
			isNetworkAvailable();
		}

		@Override
		public void occurException(Exception exception) {
			goToPayment();
		}

		/**
		 * Returns the available count of the first entry coded "WZ". "有" gives 20, a numeric count
		 * gives its value, and anything else gives 0, as does a list with no such entry or a null
		 * list.
		 */
		private int countNoSeatLeft(List<SeatInfo> seatList) {
			if (seatList != null) {
				for (SeatInfo seat : seatList) {
					if ((seat != null) && "WZ".equals(seat.code)){
						if(seat.count.equals("有"))
							return 20;
						else if(StringUtils.isNumeric(seat.count))
							return Integer.valueOf(seat.count).intValue();
						else
							return 0;
					}
				}
			}
			return 0;

		}

		/**
		 * Same rule as countNoSeatLeft, applied to the first seat named hard seat, second class or
		 * second-class soft seat.
		 */
		private int countHardSeatLeft(List<SeatInfo> seatList) {
			if (seatList != null) {
				for (SeatInfo seat : seatList) {
					if ((seat != null)
							&& ("硬座".equals(seat.name)
									|| "二等座".equals(seat.name) || "二等软座"
										.equals(seat.name))){
						if(seat.count.equals("有"))
							return 20;
						else if(StringUtils.isNumeric(seat.count))
							return Integer.valueOf(seat.count).intValue();
						else
							return 0;
					}
				}
			}
			return 0;
		}
		
	}

	/**
	 * Builds the confirm dialog for a user-initiated cancel. Dismissing or cancelling the dialog
	 * does nothing.
	 */
	private void showCancelConfirm(final GetTrainPlatformOrderListResponse.Order uncompleteOrder) {
		String cancelAlertText = getString(R.string.pur_tips_sure_to_cancel_this_order_title);
		// A "Y" status switches to the message about the refund time limit.
		if ("Y".equals(order.status)) {
			cancelAlertText = getString(
					R.string.trainfinder2_title_return_money_limit_date_for_cancel_pur_order);
		}
		ConfirmDialog dialog = ConfirmDialog.createWithMessage(this.getActivity(), new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onConfirm() {
				String tempUserSysId = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession
						.getPurchaseUserSysId() : TrainOrderSession.getTempUserId();
				// The same id fallback as the no-seat cancel: the pay order id, or the order id
				// when it is null.
				String tempOrderId = uncompleteOrder.payOrderId;
				if (tempOrderId == null) {
					tempOrderId = uncompleteOrder.orderId;
				}
				TrainJsEngine.getInstance().runAsync("CancelOrderFromTrainPlatformAction", new CancelOrderCallback(), new Object[]{tempOrderId, tempUserSysId});
			}
			
			@Override
			public void onDismiss() {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		}, cancelAlertText);
		dialog.setButtonTexts(getString(R.string.trainfinder2_sure), getString(R.string.trainfinder2_cancel));
		dialog.show();
	}

	/**
	 * Shared by user cancels and automatic cancels. On success the host activity is finished
	 * before the toast, and the toast is shown through that activity.
	 */
	public class CancelOrderCallback extends ResponseCallback<Response> {

		@Override
		public void succeed(Response response) {
			loadingDialog.finish();
			// noSeatLeft separates a user cancel, which gets a success toast, from an automatic
			// one, which gets an error explaining why.
			if (!noSeatLeft) {
				ToastUtil.showSuccess(loadingDialog,
						getString(R.string.trainfinder2_tips_cancel_uncomplete_order_suc));

			} else {
				// Only this exact server message maps to the time-limit toast; any other reason
				// shows the not-enough-tickets toast.
				if (errorMessage != null
						&& errorMessage.equals("选择的查询日期不在预售日期范围内")) {
					ToastUtil.showError(loadingDialog,
							getString(R.string.trainfinder2_exceed_the_time_limit));
				} else {
					ToastUtil.showError(loadingDialog,
							getString(R.string.trainfinder2_left_ticket_not_enough));
				}
			}

		}

		@Override
		public void fail(Response response) {
			isNetworkAvailable();
			ToastUtil.showError(loadingDialog,
							response.message);
		}

		@Override
		public void occurException(Exception exception) {
			isNetworkAvailable();
			ToastUtil
					.showError(loadingDialog,
							"网络异常，"
									+ getString(R.string.trainfinder2_tips_cancel_uncomplete_order_fail));
		}
	}

	/**
	 * Must be called before the view is created for the details to be shown.
	 */
	public void setOrder(GetTrainPlatformOrderListResponse.Order order) {
		this.order = order;
	}

	/**
	 * Finishes the host activity, then opens the bank list for the pay order id with the fixed
	 * "daigou" argument. The same activity reference serves as the context for the start call.
	 */
	private void goToPayment() {
		loadingDialog.finish();
		PurBankListActivity.start(loadingDialog, order.payOrderId, "daigou");
	}

	protected ActionRequest createLoader() {
		return null;
	}
}
