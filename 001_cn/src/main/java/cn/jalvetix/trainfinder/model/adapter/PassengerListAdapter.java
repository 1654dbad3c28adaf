/*
 * Shows a passenger list for train orders, with optional check marks for choosing travellers or
 * optional delete buttons, but never both. The full list is sorted so approved passengers come
 * first, and the visible list is built from it without null entries or temporarily added child
 * passengers. Selection lives in a separate list whose entries are matched to rows by name, id
 * number, id type and passenger type rather than by object identity. setData2 re-links that
 * selection to freshly loaded passenger objects and drops passengers that are not approved.
 * getView and onClick both read and change the selection, and at most five passengers can be
 * selected.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;

import com.jalvetix.common.JsonUtils;
import com.jalvetix.train12306.response.QueryPassengersResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PassengerListAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	/**
	 * Rows actually shown: allPassengers minus null entries and temporarily added child
	 * passengers.
	 */
	private List<QueryPassengersResponse.PassengerInfo> visiblePassengers;
	private List<QueryPassengersResponse.PassengerInfo> allPassengers;

	private boolean showCheckBoxes = false;
	private boolean showDeleteButtons = false;
	private OnClickListener deleteClickListener;

	/**
	 * Passengers chosen with the check marks; getSelectedPassengers hands out this live list.
	 */
	private List<QueryPassengersResponse.PassengerInfo> selectedPassengers = new ArrayList<QueryPassengersResponse.PassengerInfo>();

	public PassengerListAdapter(
			Context context,
			List<QueryPassengersResponse.PassengerInfo> allPassengers,
			boolean showCheckBoxes,
			boolean showDeleteButtons)
	{
		this.context = context;
		this.showCheckBoxes = showCheckBoxes;
		// Check marks win, so asking for both check marks and delete buttons turns the delete
		// buttons off.
		if (this.showCheckBoxes) {
			this.showDeleteButtons = false;
		} else {
			this.showDeleteButtons = showDeleteButtons;
		}
		this.allPassengers = allPassengers;
		if (this.allPassengers != null) {
			// Sorts the caller's list in place; Collections.sort is stable, so approved passengers
			// move to the front and each group keeps its original order.
			Collections.sort(this.allPassengers, selectedFirstComparator);
		}
		List<QueryPassengersResponse.PassengerInfo> tmpList = new ArrayList<QueryPassengersResponse.PassengerInfo>();
		if (allPassengers != null) {
			for(QueryPassengersResponse.PassengerInfo p : allPassengers) {
				if (p != null && !p.isTempAddedChildrenPassenger) {
					tmpList.add(p);
				}
			}
		}
		visiblePassengers = tmpList;
	}

	/**
	 * Replaces the full list after a reload. Each selected entry is swapped for the matching
	 * object in the new list, or dropped if it has no match. Passengers that are not approved are
	 * then removed from the selection, and the visible list is rebuilt.
	 */
	public void setData2(List<QueryPassengersResponse.PassengerInfo> allPassengers)
	{
		this.allPassengers = allPassengers;
		LogUtil.debug("TFPassengerListAdapter", "setData():mAdapterSelectedForEditModeTempForSure=" + JsonUtils.toJson(selectedPassengers));
		List<QueryPassengersResponse.PassengerInfo> tempSelected = new ArrayList<QueryPassengersResponse.PassengerInfo>();
		tempSelected.addAll(selectedPassengers);
		selectedPassengers.clear();
		// Walking the copy backwards adds the matches in reverse order; for example, a selection
		// of A, B becomes B, A.
		for(int i=tempSelected.size()-1;i>=0;i--){
			QueryPassengersResponse.PassengerInfo px = isPassengerInCommonList(tempSelected.get(i), this.allPassengers);
			if(px != null) {
				selectedPassengers.add(px);
				LogUtil.debug("TFPassengerListAdapter", "mAdapterSelectedForEditModeTempForSure.add(theSameP)");
			}
		}
		LogUtil.debug("TFPassengerListAdapter", "setData():mAdapterSelectedForEditModeTempForSure(removed)=" + JsonUtils.toJson(selectedPassengers));
		// removeSelected matches on three fields, so a not-approved passenger also removes a
		// selected entry with the same name, id number and id type.
		if (this.allPassengers != null) {
			Collections.sort(this.allPassengers, selectedFirstComparator);
			for(QueryPassengersResponse.PassengerInfo p : this.allPassengers){
				if(!isStatusApproved(p)) {
					removeSelected(p);
				}
			}
		}
		List<QueryPassengersResponse.PassengerInfo> tmpList = new ArrayList<QueryPassengersResponse.PassengerInfo>();
		if (allPassengers != null) {
			for(QueryPassengersResponse.PassengerInfo p : allPassengers) {
				if (p != null && !p.isTempAddedChildrenPassenger) {
					tmpList.add(p);
				}
			}
		}
		visiblePassengers = tmpList;
		notifyDataSetChanged();
	}

	/**
	 * Copies the given entries into the adapter's own list, so later changes to the caller's list
	 * do not change the selection; null clears it.
	 */
	public void setSelectedPassengers(List<QueryPassengersResponse.PassengerInfo> selectedPassengers)
	{
		this.selectedPassengers.clear();
		if(null != selectedPassengers){
			for(QueryPassengersResponse.PassengerInfo f: selectedPassengers){
				this.selectedPassengers.add(f);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only two exact status strings count as approved; a null passenger or null status counts as
	 * not approved.
	 */
	private boolean isStatusApproved(QueryPassengersResponse.PassengerInfo passenger) {
		return passenger != null && ("已通过".equals(passenger.status) || "请报验".equals(passenger.status));
	}

	/**
	 * Orders approved passengers before the others and treats two passengers of the same kind as
	 * equal, so the sort only splits the list into two groups.
	 */
	final Comparator<QueryPassengersResponse.PassengerInfo> selectedFirstComparator = new Comparator<QueryPassengersResponse.PassengerInfo>() {
		@Override
		public int compare(QueryPassengersResponse.PassengerInfo lhs, QueryPassengersResponse.PassengerInfo rhs) {
			boolean isLhsApproved = isStatusApproved(lhs);
			boolean isRhsApproved = isStatusApproved(rhs);
			if (isLhsApproved != isRhsApproved) {
				return isLhsApproved ? -1 : 1;
			} else {
				return 0;
			}
		}
	};
	
	// Returns whether the passenger is selected; drops a matching selection whose status is not approved
	private boolean toggleSelected(QueryPassengersResponse.PassengerInfo passenger) {
		// A match needs all four fields to be non-null and equal. The first match decides: if the
		// given passenger is approved the result is true and nothing changes; otherwise that
		// selected entry is removed and the result is false.
		if(passenger != null) {
			for (QueryPassengersResponse.PassengerInfo p : selectedPassengers) {
				if (p != null && null != p.name && p.name.equals(passenger.name)
						&& null != p.passengerIdNo && p.passengerIdNo.equals(passenger.passengerIdNo)
						&& null != p.passengerIdTypeCode && p.passengerIdTypeCode.equals(passenger.passengerIdTypeCode)
						&& null != p.passengerTypeCode && p.passengerTypeCode.equals(passenger.passengerTypeCode)
						) {
					if (isStatusApproved(passenger)) {
						return true;
					} else {
						selectedPassengers.remove(p);
						return false;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Finds the entry in passengerList that matches on the same four fields as toggleSelected and
	 * returns that list's own object, or null when there is no match or either argument is null.
	 */
	private QueryPassengersResponse.PassengerInfo isPassengerInCommonList(QueryPassengersResponse.PassengerInfo passenger, List<QueryPassengersResponse.PassengerInfo> passengerList)
	{
		if(passenger != null && passengerList != null)
		{
			for (QueryPassengersResponse.PassengerInfo p : passengerList)
			{
				LogUtil.debug("TFPassengerListAdapter", "isPassengerInCommonList():passenger=" + JsonUtils.toJson(passenger) + ", p=" + JsonUtils.toJson(p));
				if (p != null && null != p.name && p.name.equals(passenger.name)
						&& null != p.passengerIdNo && p.passengerIdNo.equals(passenger.passengerIdNo)
						&& null != p.passengerIdTypeCode && p.passengerIdTypeCode.equals(passenger.passengerIdTypeCode)
						&& null != p.passengerTypeCode && p.passengerTypeCode.equals(passenger.passengerTypeCode)
						) {
					return p;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	public void addSelected(QueryPassengersResponse.PassengerInfo passenger) {
		// With five passengers already selected, a sixth shows the limit message and is not added;
		// duplicates are detected with contains, that is, with equals.
		if(selectedPassengers.size()>=5) {
			ToastUtil.show(context, context.getString(R.string.trainfinder2_tips_add_passenger_form_max));
		} else if (!selectedPassengers.contains(passenger)) {
			selectedPassengers.add(passenger);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so callers see and can change the adapter's selection directly.
	 */
	public List<QueryPassengersResponse.PassengerInfo> getSelectedPassengers() {
		return selectedPassengers;
	}
	
	public void removeSelected(QueryPassengersResponse.PassengerInfo passenger) {
		// Removes only the first selected entry that matches on name, id number and id type;
		// passenger type is not compared, unlike in the other matching methods.
		if (passenger == null) {
			return;
		}
		for (QueryPassengersResponse.PassengerInfo p : selectedPassengers) {
			if (p != null && null != p.name && p.name.equals(passenger.name)
		            && null != p.passengerIdNo && p.passengerIdNo.equals(passenger.passengerIdNo)
		            && null != p.passengerIdTypeCode && p.passengerIdTypeCode.equals(passenger.passengerIdTypeCode)
		    ) {
		    	selectedPassengers.remove(p);
		    	break;
		    }
		}				
	}
	
	public void removePassenger(QueryPassengersResponse.PassengerInfo passenger) {
		// Removes the same object, by equals, from both the visible list and the full list, so the
		// two lists stay consistent.
		if(visiblePassengers != null && passenger != null) {
			visiblePassengers.remove(passenger);
            allPassengers.remove(passenger);
		}
		notifyDataSetChanged();
	}

    public List<QueryPassengersResponse.PassengerInfo> getVisiblePassengers() {
        return visiblePassengers;
    }

	public void setDeleteClickListener(OnClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}
	
	@Override
	public int getCount() {
		return visiblePassengers != null ? visiblePassengers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getPassenger(position);
	}
	
	public QueryPassengersResponse.PassengerInfo getPassenger(int position) {
		return visiblePassengers != null ? visiblePassengers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			 LayoutInflater inflater = (LayoutInflater)
					 context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			 convertView = inflater.inflate(R.layout.tf_passenger_show_list_item_layout, null);
		 }
		
		QueryPassengersResponse.PassengerInfo passenger = getPassenger(position);
		if (passenger != null) {
			TextView passengerName = ((TextView) convertView
				.findViewById(R.id.passenger_show_item_passenger_name_view));
			passengerName.setText(passenger.name);
				
			TextView certNumber = ((TextView) convertView
					.findViewById(R.id.passenger_show_item_cert_number_view));
			certNumber.setText(passenger.passengerIdNo);
			
			TextView statusView = (TextView) convertView
					.findViewById(R.id.passenger_show_item_status_view);
			// Status text appears only for a logged-in user and a non-empty status; otherwise the
			// view is removed from the layout.
			if (TrainOrderSession.hasLoginUserName() && null != passenger.status && passenger.status.length() > 0) {
				statusView.setText(passenger.status);
				statusView.setVisibility(View.VISIBLE);
			} else {
				statusView.setVisibility(View.GONE);
			}

			if (showDeleteButtons) {
				View deleteButton = convertView.findViewById(R.id.passenger_show_item_delete_btn_view);
				
				LogUtil.debug("TFPassengerListAdapter", "item.isUserSelf=" + passenger.isUserSelf);
				// The user's own entry keeps the button's space but hides it, so it cannot be
				// deleted; other rows carry the passenger in the tag so the delete listener can
				// find it.
				if ("Y".equals(passenger.isUserSelf)) {
					deleteButton.setVisibility(View.INVISIBLE);
				} else {
					deleteButton.setOnClickListener(deleteClickListener);
					deleteButton.setTag(passenger);
					deleteButton.setVisibility(View.VISIBLE);
				}
			} else {
				// Without delete buttons, both the button and its separator line are removed from
				// the layout.
				convertView.findViewById(R.id.passenger_show_item_delete_btn_view).setVisibility(View.GONE);
				convertView.findViewById(R.id.passenger_show_item_vertical_line).setVisibility(View.GONE);
			}
			
			ImageView checkView = (ImageView) convertView
					.findViewById(R.id.passenger_show_item_passenger_check_view);
			// Only approved passengers get a clickable check mark; others keep its space but hide
			// it. toggleSelected is called here only for approved passengers, so it reads the
			// selection without removing anything.
			if (showCheckBoxes) {
				if (isStatusApproved(passenger)) {
					checkView.setVisibility(View.VISIBLE);
					checkView.setOnClickListener(this);
					
					checkView.setTag(passenger);
					// The checked image shows the passenger is in the selection; the unchecked
					// image shows it is not.
					if (toggleSelected(passenger)) {
						checkView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
					} else {
						checkView.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
					}
				} else {
					checkView.setVisibility(View.INVISIBLE);
				}
			} else {
				checkView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.passenger_show_item_passenger_check_view:
			QueryPassengersResponse.PassengerInfo passenger = (QueryPassengersResponse.PassengerInfo) v.getTag();
			// A selected approved passenger is removed; anything else goes through addSelected, so
			// the five-passenger limit and duplicate check still apply.
			if (toggleSelected(passenger)) {
				removeSelected(passenger);
	        } else {
	        	addSelected(passenger);
	        }
			notifyDataSetChanged();
			break;
		}
	}
}
