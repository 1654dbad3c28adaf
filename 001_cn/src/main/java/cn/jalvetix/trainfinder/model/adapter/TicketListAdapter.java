/*
 * Lists train tickets with check marks for choosing trains, and adds icons and enabled or greyed
 * text to show whether each can be ordered. All tickets passed to the constructor start out
 * selected, while a separate display list (replaceable with setData and sortable in place) decides
 * which rows are shown. A ticket counts as selected when its train number matches a selected
 * entry. A click on a check mark either removes that train or, after a departure-time check, adds
 * it. Either way the listener receives the live selection list.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.DurationFormatter;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.activity.train.TFGrabTicketsTrainNoActivity;
import cn.jalvetix.trainfinder.activity.train.TFQiangPiaoSelectPassengerActivity;

import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TicketListAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private List<QueryTicketData> tickets;
	/**
	 * Rows actually shown; this can differ from the tickets that seeded the selection.
	 */
	private List<QueryTicketData> displayTickets;
	/**
	 * Trains the user has chosen. Entries are compared by trainNumber, and the listener gets this
	 * same list.
	 */
	private List<QueryTicketData> selectedTickets = new ArrayList<QueryTicketData>();
	private TFGrabTicketsTrainNoActivity.OnTicketsLoadedListener selectionCallback;
	
	private Drawable firstStationIcon;
	private Drawable lastStationIcon;
	private Drawable passStationIcon;
	private Drawable firstStationDisabledIcon;
	private Drawable lastStationDisabledIcon;
	private Drawable passStationDisabledIcon;

	public TicketListAdapter(
			Context context,
			List<QueryTicketData> tickets,
			List<QueryTicketData> displayTickets,
			TFGrabTicketsTrainNoActivity.OnTicketsLoadedListener callback)
	{
		super();
		this.context = context;
		this.tickets = tickets;
		// Every passed ticket starts out selected; a null list leaves the selection empty.
		if (this.tickets != null) {
			selectedTickets.clear();
			for (QueryTicketData t : this.tickets) {
				selectedTickets.add(t);
			}
		}
		this.displayTickets = displayTickets;
		selectionCallback = callback;

		// The six station icons are loaded once here and shared by all rows instead of being
		// loaded in each getView.
		firstStationIcon = context
				.getResources()
				.getDrawable(
						R.drawable.trainfinder_ticket_list_item_first_station_icon);
		lastStationIcon = context
				.getResources()
				.getDrawable(
						R.drawable.trainfinder_ticket_list_item_last_station_icon);
		passStationIcon = context
				.getResources()
				.getDrawable(
						R.drawable.trainfinder_ticket_list_item_pass_station_icon);

		firstStationDisabledIcon = context
				.getResources()
				.getDrawable(
						R.drawable.trainfinder_ticket_list_item_first_station_disable_icon);
		lastStationDisabledIcon = context
				.getResources()
				.getDrawable(
						R.drawable.trainfinder_ticket_list_item_last_station_disable_icon);
		passStationDisabledIcon = context
				.getResources()
				.getDrawable(
						R.drawable.trainfinder_ticket_list_item_pass_station_disable_icon);
	}

	/**
	 * Swaps only the shown rows; the selection is kept, so tickets stay checked across a new
	 * display list.
	 */
	public void setData(List<QueryTicketData> displayTickets) {
		this.displayTickets = displayTickets;
		notifyDataSetChanged();
	}
	
	private boolean isSelected(QueryTicketData ticket) {
		if (selectedTickets == null || ticket == null) {
			return false;
		}
		for (QueryTicketData t : selectedTickets) {
			// Compares only train numbers, so a ticket with a null trainNumber in the selection
			// throws here.
			if (t != null && t.trainNumber.equals(ticket.trainNumber)) {
				return true;
			}
		}
		return false;
	}
	
	private void addSelected(QueryTicketData ticket) {
		// Does not check for duplicates; onClick calls it only after isSelected has returned
		// false.
		selectedTickets.add(ticket);
	}
	
	public void clearSelected() {
		selectedTickets.clear();
		notifyDataSetChanged();
	}

	public List<QueryTicketData> getSelectedTickets() {
		return selectedTickets;
	}

	private void removeSelected(QueryTicketData ticket) {
		if (selectedTickets == null || ticket == null) {
			return;
		}
		for (QueryTicketData t : selectedTickets) {
			// Removes the first entry with the same train number and stops, because changing the
			// list while iterating would fail on the next step.
			if (t != null && t.trainNumber.equals(ticket.trainNumber)) {
				selectedTickets.remove(t);
				break;
			}
		}
	}

	/**
	 * Sorts the display list in place, so any list passed through setData or the constructor is
	 * reordered too; a null list is left as it is.
	 */
	public void sortTickets(Comparator<QueryTicketData> comparator) {
		if (displayTickets != null) {
			Collections.sort(displayTickets, comparator);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return displayTickets != null ? displayTickets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getTicket(position);
	}

	public QueryTicketData getTicket(int position) {
		return displayTickets != null ? displayTickets.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TicketViewHolder holder;
		// A new view is inflated only when there is none to reuse, and its child views are cached
		// in a holder stored as the view's tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.tf_grab_tickets_train_no_list_item_layout, null);
			holder = new TicketViewHolder();

			holder.trainNoView = ((TextView) convertView
					.findViewById(R.id.grab_tickets_train_no_train_no));
			holder.startTimeView = ((TextView) convertView
					.findViewById(R.id.grab_tickets_train_no_train_time_from));
			holder.startStationView = ((TextView) convertView
					.findViewById(R.id.grab_tickets_train_no_train_from));
			holder.arriveTimeView = ((TextView) convertView
					.findViewById(R.id.grab_tickets_train_no_train_time_to));
			holder.endStationView = ((TextView) convertView
					.findViewById(R.id.grab_tickets_train_no_train_to));
			holder.costTimeView = ((TextView) convertView
					.findViewById(R.id.grab_tickets_train_no_cost_time));
			holder.leftSeatView = ((TextView) convertView
					.findViewById(R.id.ticket_list_item_left_seat_text_view));
			holder.checkView = ((ImageView) convertView
					.findViewById(R.id.grab_tickets_train_no_check_view));
			holder.firstStationImage = (ImageView) convertView
					.findViewById(R.id.grab_tickets_train_no_list_item_first_img);
			holder.lastStationImage = (ImageView) convertView
					.findViewById(R.id.grab_tickets_train_no_list_item_last_img);

			convertView.setTag(holder);
		} else {
			holder = (TicketViewHolder) convertView.getTag();
		}

		QueryTicketData ticketData = getTicket(position);
		if (ticketData != null) {
			holder.trainNoView.setText(ticketData.trainNumber);
			holder.startTimeView.setText(ticketData.startTime);
			holder.startStationView.setText(ticketData.startStation.name);
			holder.arriveTimeView.setText(ticketData.arriveTime);
			holder.endStationView.setText(ticketData.endStation.name);
			holder.costTimeView
					.setText(DurationFormatter.formatDuration(ticketData.lastTime));
			// The seat summary is an HTML string from the formatter, turned into styled text by
			// Html.fromHtml.
			holder.leftSeatView.setText(Html.fromHtml(DurationFormatter.formatSeatsHtml(
					ticketData, true, false, false)));
			holder.checkView.setOnClickListener(this);
			// The check view's tag carries the ticket and the view itself for onClick
			List<Object> holderList = new ArrayList<Object>(0);
			holderList.add(ticketData);
			holderList.add(holder.checkView);
			holder.checkView.setTag(holderList);
			if (isSelected(ticketData)) {
				holder.checkView
						.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
			} else {
				holder.checkView
						.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
			}

			// A departure type of 1 gets the first-station icon and an arrival type of 2 gets the
			// last-station icon; any other value gets the pass-through icon.
			int fromType = ticketData.startStation.stationType;
			int toType = ticketData.endStation.stationType;

			// Bookable trains get the normal icons and enabled text; others get the disabled icons
			// and disabled text. Both branches set every field because the view may be reused from
			// a row of the other kind.
			if (ticketData.canOrder) {
				if (fromType == 1) {
					holder.firstStationImage.setImageDrawable(firstStationIcon);
				} else {
					holder.firstStationImage.setImageDrawable(passStationIcon);
				}
				if (toType == 2) {
					holder.lastStationImage.setImageDrawable(lastStationIcon);
				} else {
					holder.lastStationImage.setImageDrawable(passStationIcon);
				}
				holder.trainNoView.setEnabled(true);
				holder.startTimeView.setEnabled(true);
				holder.arriveTimeView.setEnabled(true);
				holder.startStationView.setEnabled(true);
				holder.endStationView.setEnabled(true);
			} else {
				if (fromType == 1) {
					holder.firstStationImage
							.setImageDrawable(firstStationDisabledIcon);
				} else {
					holder.firstStationImage
							.setImageDrawable(passStationDisabledIcon);
				}
				if (toType == 2) {
					holder.lastStationImage
							.setImageDrawable(lastStationDisabledIcon);
				} else {
					holder.lastStationImage
							.setImageDrawable(passStationDisabledIcon);
				}
				holder.trainNoView.setEnabled(false);
				holder.startTimeView.setEnabled(false);
				holder.arriveTimeView.setEnabled(false);
				holder.startStationView.setEnabled(false);
				holder.endStationView.setEnabled(false);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so reused rows skip the findViewById calls.
	 */
	class TicketViewHolder {
		TextView trainNoView;
		TextView startTimeView;
		TextView arriveTimeView;
		TextView startStationView;
		TextView endStationView;
		TextView costTimeView;
		TextView leftSeatView;
		ImageView checkView;
		ImageView firstStationImage;
		ImageView lastStationImage;
	}

	@Override
	public void onClick(View v) {
		ImageView theView = null;
		switch (v.getId()) {
		case R.id.grab_tickets_train_no_check_view:
			LogUtil.debug("TFGrabTicketTrainNoListAdapter",
					"R.id.grab_tickets_train_no_check_view");
			List<Object> holderList = (List<Object>) v.getTag();
			QueryTicketData ticketData = (QueryTicketData) holderList.get(0);
			theView = (ImageView) holderList.get(1);
			// A selected train is simply removed; adding one has to pass the departure-time check
			// first.
			if (isSelected(ticketData)) {
				removeSelected(ticketData);
				theView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
			} else {
				// The departure moment is built from the app's current date plus the hour and
				// minute read from startTime characters 0–2 and 3–5; for example, "08:35" gives
				// 08:35:01 after one second is added.
				Calendar c = AppUtil.getCurrentCalendar(context);
				Calendar sysC = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY,
						Integer.parseInt(ticketData.startTime.substring(0, 2)));
				c.set(Calendar.MINUTE,
						Integer.parseInt(ticketData.startTime.substring(3, 5)));
				c.add(Calendar.SECOND, 1);
				List<?> calendars = TFQiangPiaoSelectPassengerActivity
						.getTimeCalendars(sysC, c);
				List<?> timeStrings = TFQiangPiaoSelectPassengerActivity
						.getTimeStrings(sysC, c);
				// When the helper returns exactly one calendar and no time strings, the train is
				// refused with a message; the break skips both the image change and the listener
				// call.
				if (calendars.size() == 1 && timeStrings.size() == 0) {
					ToastUtil.show(context, "临近发车时间，不能抢票");
					break;
				}
				addSelected(ticketData);
				theView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
			}
			// The listener receives the adapter's live selection list, not a copy.
			selectionCallback.onTicketsLoaded(selectedTickets);
			break;
		}
	}
}
