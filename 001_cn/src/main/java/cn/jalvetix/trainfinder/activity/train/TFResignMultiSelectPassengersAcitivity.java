/*
 * Lets the user pick which tickets of a completed order to change, then asks the JS engine to
 * prepare the change and opens the ticket list for the new train. Passenger rows are built once
 * from the completed tickets held in TrainOrderSession. Each row's check icon keeps its checked
 * state in its view tag, and the row keeps its TicketItem in its own tag. getSelectedTickets
 * rebuilds the selection from those tags whenever the presenter needs it. After a successful
 * prepare, resignStarted locks the selection, and the confirm button only reopens the ticket list
 * with the stored station codes.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.PresenterFactory;
import cn.jalvetix.trainfinder.control.ResignPresenter;
import cn.jalvetix.trainfinder.ui.listener.DateChangeListener;
import cn.jalvetix.trainfinder.widget.calendarnew.CalendarDialog;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListCompletedResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.ResignPrepareResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TFResignMultiSelectPassengersAcitivity extends BaseActivity implements View.OnClickListener, DateChangeListener {

	private LayoutInflater inflater;
	private TextView fromStationView;
	private TextView toStationView;

	private TextView ticketDateView;

	private ViewGroup passengerLayout;

	private Button resignButton;

	/**
	 * Set to true only by a successful prepare; from then on check clicks show a hint instead of
	 * toggling, and the confirm button skips the engine call.
	 */
	private boolean resignStarted = false;

	/**
	 * Prepare result kept so a later press of the confirm button can reopen the ticket list
	 * without another engine call.
	 */
	private ResignPrepareResponse prepareResponse;

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, TFResignMultiSelectPassengersAcitivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tf_resign_multi_select_passengers_activity);

		inflater = LayoutInflater.from(this);

		// Cleared on every create so a new instance starts with the selection unlocked.
		resignStarted = false;

		TextView titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText(R.string.trainfinder2_title_resign_multi_page_title);

		fromStationView = (TextView) findViewById(R.id.confirm_resign_train_from);
		toStationView = (TextView) findViewById(R.id.confirm_resign_train_to);

		View tmp = findViewById(R.id.confirm_resign_ticket_date_parent);
		tmp.setOnClickListener(this);
		ticketDateView = (TextView) findViewById(R.id.confirm_resign_ticket_date);
		ticketDateView.setText(TrainOrderSession.getTicketDateText());

		passengerLayout = (ViewGroup) findViewById(R.id.resign_multi_passenger_layout);

		resignButton = (Button) findViewById(R.id.resign_multi_passenger_sure_resign);
		resignButton.setOnClickListener(this);

		// Rows must exist before onResume, because onResume reads the selection from these views.
		loadPassengers();

		// Any waiting order flag from an earlier booking flow is dropped before the change starts.
		TrainOrderSession.setWaitingOrder(false);
		//改签本地不缓存车票信息.
		TrainOrderSession.setTicketQueryData((QueryTicketNewResponse.QueryTicketData) null);
	}

	@Override
	protected BasePresenter createPresenter() {
		return createResignPresenter();
	}

	@Override
	public void onResume() {
		super.onResume();
		View backButtonParent = findViewById(R.id.head_back_btn_parent_layout);
		backButtonParent.setOnClickListener(this);
		
		ticketDateView.setText(TrainOrderSession.getTicketDateText());
		
		// The presenter may still be null here, so the check keeps onResume from failing;
		// otherwise the presenter gets the current selection, which is empty on first show.
		if (presenter != null) {
			((ResignPresenter) presenter).refreshSelectedTickets(getSelectedTickets());
		}
	}

	/**
	 * Inflates one row per completed ticket, with a gray divider between rows; a null list leaves
	 * the layout empty.
	 */
	private void loadPassengers() {
		List<GetOrderListCompletedResponse.TicketItem> tickets = TrainOrderSession.getCompletedTickets();
		if (tickets != null) {
			for (int i = 0; i < tickets.size(); i++) {
				GetOrderListCompletedResponse.TicketItem item = tickets.get(i);

				View view = inflater
						.inflate(
								R.layout.tf_resign_multi_select_passenger_item,
								null);
				((TextView) view
						.findViewById(R.id.resign_multi_passenger_item_passenger_name))
						.setText(item.passengerName);
				((TextView) view
						.findViewById(R.id.resign_multi_passenger_item_ticket_type))
						.setText(item.ticketTypeName);
				((TextView) view
						.findViewById(R.id.resign_multi_passenger_item_train_no))
						.setText(item.trainCode);
				((TextView) view
						.findViewById(R.id.resign_multi_passenger_item_seat_type_and_no))
						.setText(NetworkUtils.formatCarriageNo(item.coachName)
								+ " " + item.seatName + " "
								+ item.seatTypeName);

				ImageView checkButton = (ImageView) view
						.findViewById(R.id.resign_multi_passenger_item_check);
				checkButton.setOnClickListener(this);
				// Every row starts unchecked; the tag must hold a Boolean because onClick and
				// getSelectedTickets cast it without a null check.
				checkButton.setTag(false);

				// The row, not the check icon, carries the ticket, so getSelectedTickets reads the
				// tag of the child it walks.
				view.setTag(item);

				passengerLayout.addView(view);

				// Dividers go only between rows: 3 tickets give rows at children 0, 2 and 4 and
				// dividers at 1 and 3.
				if (i < tickets.size() - 1) {
					View lineView = inflater.inflate(
							R.layout.tf_diver_line_gray, null);
					passengerLayout.addView(lineView);
				}else{
					// The header stations come from the last ticket only, on the assumption that
					// all tickets share one route.
					fromStationView.setText(item.fromStationName);
					toStationView.setText(item.toStationName);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_btn_parent_layout:
			TFOrderListFragActivity.start(TFResignMultiSelectPassengersAcitivity.this);
			finish();
			break;
		case R.id.resign_multi_passenger_item_check:
			// Once the change is prepared the selection sent to the engine must not change, so the
			// tap is refused.
			if (resignStarted) {
				ToastUtil.showHint(
						this,
						getString(R.string.tf_tips_should_open_from_completed_order_then_can_be_selected));
			} else {
				// Flips the Boolean tag and the icon together, then passes the new selection to
				// the presenter so its ticket info stays current.
				boolean selected = (Boolean) v.getTag();
				ImageView iv = (ImageView) v;
				if (selected) {
					v.setTag(false);
					iv.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
				} else {
					v.setTag(true);
					iv.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
				}
				((ResignPresenter) presenter).getTicketInfo(getSelectedTickets());
			}
			break;
		case R.id.confirm_resign_ticket_date_parent:
			showCalendar();
			break;
		case R.id.resign_multi_passenger_sure_resign:
			List<GetOrderListCompletedResponse.TicketItem> tickets = getSelectedTickets();
			if (tickets.size() > 0) {
				// On the first press the order's sequence number is taken from the first selected
				// ticket, and the ticket info string comes from the presenter for all selected
				// tickets.
				if (!resignStarted) {
					startResign(tickets.get(0).sequenceNo,
							((ResignPresenter) presenter).getTicketInfo(tickets));
				} else {
					if (null != prepareResponse && null != prepareResponse.data) {
						TrainOrderSession
								.setOrderToken(prepareResponse.data.fromStationCode);
						TrainOrderSession
								.setOrderRequestToken(prepareResponse.data.toStationCode);
						// On later presses the ticket list is reopened with the same station codes
						// as the first prepare.
						TFTicketListActivity.start(this, true,
								prepareResponse.data.fromStationCode,
								prepareResponse.data.toStationCode);
					}
				}
			} else {
				ToastUtil
						.showMessage(this,
								getString(R.string.trainfinder2_tips_at_lest_one_passenger_in_resign_multi_confirm));
			}
			break;
		}
	}

	/**
	 * Shows a loading dialog and runs the engine action with the arguments [orderNum, ticInfo];
	 * results come back through the callback below.
	 */
	private void startResign(String orderNum, String ticInfo) {
		LogUtil.debug("TFResignMultiSelectPassengersAcitivity",
				"startResign():ticInfo=" + ticInfo);
		showLoadingDialogWithMessage("开始改签");
		// Cancelling the loading dialog leaves the whole flow and returns to the order list.
		this.setCancelCallback(new CancelCallback() {

			@Override
			public void onCancelled() {
				TFOrderListFragActivity.start(TFResignMultiSelectPassengersAcitivity.this);
				finish();
			}
		});

		// The engine is initialised before getInstance so the singleton is ready when the action
		// runs.
		TrainJsEngine.initEngine(this);
		TrainJsEngine.getInstance().runAsync("PrepareResignAction", new ResponseCallback<ResignPrepareResponse>() {
			@Override
			public void succeed(ResignPrepareResponse resp) {
				handleSucceed(resp);
			}

			@Override
			public void fail(ResignPrepareResponse resp) {
				handleFail(resp);
			}

			@Override
			public void occurException(Exception e) {
				dismissLoadingDialog2();
				ToastUtil.showMessage(TFResignMultiSelectPassengersAcitivity.this, "改签失败！");
				e.printStackTrace();
			}

			// Stores the response before resignStarted is set, so a later confirm press finds the
			// station codes.
			public void handleSucceed(ResignPrepareResponse resp) {
				prepareResponse = resp;
				LogUtil.debug("TFResignMultiSelectPassengersAcitivity",
						"fromStationCode="+resp.data.fromStationCode+", toStationCode="+resp.data.toStationCode);
				TFTicketListActivity.start(TFResignMultiSelectPassengersAcitivity.this,
						true, resp.data.fromStationCode,
						resp.data.toStationCode);
				resignStarted = true;
				dismissLoadingDialog2();
			}

			public void handleFail(ResignPrepareResponse resp) {
				dismissLoadingDialog2();
				ToastUtil.showMessage(TFResignMultiSelectPassengersAcitivity.this, resp.message);
			}
		}, new Object[]{orderNum, ticInfo});
	}

	/**
	 * Walks all children of the passenger layout, including dividers, and collects the TicketItem
	 * of each checked row in display order; it returns an empty list when nothing is checked.
	 */
	private List<GetOrderListCompletedResponse.TicketItem> getSelectedTickets() {
		List<GetOrderListCompletedResponse.TicketItem> tickets = new ArrayList<GetOrderListCompletedResponse.TicketItem>();
		for (int i = 0; i < passengerLayout.getChildCount(); i++) {
			View view = passengerLayout.getChildAt(i);
			View checkBtn = view
					.findViewById(R.id.resign_multi_passenger_item_check);
			// Divider views have no check icon, so findViewById returns null for them and they are
			// skipped.
			if (checkBtn != null && ((Boolean) checkBtn.getTag()) == true) {
				tickets.add((GetOrderListCompletedResponse.TicketItem) view
						.getTag());
			}
		}
		return tickets;
	}

	@Override
	public void onBackPressed() {
		TFOrderListFragActivity.start(this);
		finish();
		return;
	}

	/**
	 * The before-today check wins over the after-max check; the date text changes only when both
	 * flags are false.
	 */
	@Override
	public void onTicketDateChanged(boolean date_is_before_today,
			boolean date_is_after_max, String dateText) {
		if (date_is_before_today) {
			ToastUtil
					.showMessage(this,
							getString(R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today));
		} else if (date_is_after_max) {
			ToastUtil
					.showMessage(this,
							getString(R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max));
		} else {
			// Looks the view up again if the field is not set yet.
			if (null == ticketDateView)
				ticketDateView = (TextView) findViewById(R.id.confirm_resign_ticket_date);
			ticketDateView.setText(dateText);
		}
	}

	/**
	 * The picked date goes to the presenter, not straight to the view; the dialog opens on the
	 * presenter's current date.
	 */
	private void showCalendar() {
		CalendarDialog dialog = new CalendarDialog(this,
				new CalendarDialog.DateSelectListener() {

					@Override
					public void onDateSelected(Calendar date) {
						((ResignPresenter) presenter).setTicketDate(date);
					}

				}, false);
		dialog.setSelectedDate(((ResignPresenter) presenter).getTicketDate());
		dialog.show();
	}

	protected ResignPresenter createResignPresenter() {
		return (ResignPresenter) PresenterFactory.getInstance(this).createPresenter(32,
				this);
	}
}
