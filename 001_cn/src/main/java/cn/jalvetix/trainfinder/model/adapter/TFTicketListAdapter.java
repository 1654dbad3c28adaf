/*
 * Binds a list of train tickets to list rows, each showing the train code, stations, times, travel
 * time, a seat summary, a favourite marker and two expandable panels. Rows come from one of two
 * lists: the full list, used after sort, or the list that a text filter on the train code
 * produced, used after getFilter. Opening a train's stop panel stores a placeholder keyed by the
 * train code and asks the stop list controller for data, and getStopListBack fills that entry
 * later. getView reads this map to show a loading view, a failure view or the stops. Clicks go to
 * the single listener set by setListener, which receives each button with a ticket item or a train
 * code as its tag.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IStopListControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IStopListControlBack;
import cn.jalvetix.trainfinder.model.item.TFStopItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.widget.TFSeatClassItem;
import cn.jalvetix.trainfinder.widget.TFStopRoadViewItem;
import cn.jalvetix.trainfinder.widget.TFStopViewItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the ListView adapter, as the source of the train code filter and as the callback that
 * receives stop lists from the controller.
 */
public class TFTicketListAdapter extends BaseAdapter implements Filterable,
		IStopListControlBack {

	private static final String tag = "TFTicketListAdapter";

	private Context mContext;

	/**
	 * The full ticket list as supplied; sort reorders it in place and every filter run reads from
	 * it.
	 */
	private List<TFTicketItem> mTicketItemList;
	/**
	 * Rows produced by the last filter run. It starts as the same list object as mTicketItemList,
	 * so until a filter publishes a result both fields refer to one list.
	 */
	private List<TFTicketItem> mTicketItemListToShow;

	LayoutInflater inflater;

	/**
	 * Favourite tickets, matched against rows by train code only, in isContainTrainNo.
	 */
	private List<TFTicketItem> mTicketsSaved;
	/**
	 * Availability texts that getHaveTicketType compares verbatim with equals.
	 */
	private String mHaveTicketsCfg;
	private String mNoTicketCfg;
	/**
	 * A seat class whose text equals this value gets no seat view at all.
	 */
	private String noSuchTicketClass;
	/**
	 * Set to true by sort and to false by getFilter; it picks which of the two lists getCount and
	 * getItem read.
	 */
	private boolean mIsShowAll = false;
	/**
	 * Chooses which of the two preformatted summary strings on each item fills the seat text of a
	 * row.
	 */
	private boolean mIsWithPrice = false;
	private View.OnClickListener mListner;
	/**
	 * Keys are train codes whose stop panel is open. A null value means the request is still
	 * pending, an empty list means no stops came back, and any other list holds the stops to draw.
	 */
	private HashMap<String, List<TFStopItem>> mTrainNoWithStopsMap = new HashMap<String, List<TFStopItem>>();

	private IStopListControl mControl;
	private String mCharNoTicket;
	private String mJustNoPrice;
	/**
	 * Used as a set, because only the keys matter and every value put here is null; a present key
	 * opens that train's notice panel.
	 */
	private HashMap<String, String> mOpenNoticeStopsMap = new HashMap<String, String>();

	/**
	 * Loaded once in the constructor, so each getView binding reuses the same instances and does
	 * not load resources per row.
	 */
	private Drawable mDrawableEnableFirst;
	private Drawable mDrawableEnableLast;
	private Drawable mDrawableEnablePass;
	private Drawable mDrawableDisableFirst;
	private Drawable mDrawableDisableLast;
	private Drawable mDrawableDisablePass;
	private Drawable mDrawableFavSaved;
	private Drawable mDrawableFavUnsave;


	/**
	 * Both list fields start on the same list object. The adapter passes itself to the stop list
	 * controller, so stop lists that are requested later arrive in getStopListBack.
	 */
	public TFTicketListAdapter(Context context,
			List<TFTicketItem> ticketItemList,
			List<TFTicketItem> savedTicketItemList, String noSuchConfig,
			String haveTicketsConfig, String noTicketConfig) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTicketItemList = ticketItemList;
		mTicketItemListToShow = mTicketItemList;
		mTicketsSaved = savedTicketItemList;
		noSuchTicketClass = noSuchConfig;
		mHaveTicketsCfg = haveTicketsConfig;
		mNoTicketCfg = noTicketConfig;
		// 24: stop list controller id.
		mControl = (IStopListControl) ControlLoader.getInstance(mContext)
				.getController(24, this);
		mCharNoTicket = mContext.getString(R.string.trainfinder2_title_no_ticket);
		mJustNoPrice = context.getString(R.string.trainfinder2_title_ticket_list_there_is_no_price_info);

		// Initialize images.
		mDrawableEnableFirst = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_first_station_icon);
		mDrawableEnableLast = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_last_station_icon);
		mDrawableEnablePass = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
		mDrawableDisableFirst = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_first_station_disable_icon);
		mDrawableDisableLast = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_last_station_disable_icon);
		mDrawableDisablePass = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_pass_station_disable_icon);

		// icon fav save
		mDrawableFavSaved = context.getResources().getDrawable(R.drawable.trainfinder_delete_fav_button_bg_only_in_ticket_list_bg);
		mDrawableFavUnsave = context.getResources().getDrawable(R.drawable.trainfinder_save_fav_button_bg_only_in_ticket_list_bg);

	}

	public void setListener(View.OnClickListener listner) {
		mListner = listner;
	}

	/**
	 * Switches every row between price text and availability text, and notifies at once because
	 * this changes what each bound row shows.
	 */
	public void setIsWithPrice(boolean isWithPrice) {
		mIsWithPrice = isWithPrice;
		notifyDataSetChanged();
	}

	/**
	 * 显示经停站列表.
	 *
	 * */
	public void setShowStopList(String trainNo) {
		// Runs only on the first open of a train's panel, so a second call while the panel is open
		// sends no new request. The null placeholder makes getView show the loading view until
		// getStopListBack fills it. Each visible item with this code is passed to
		// CacheUtils.setStopsTicketItem before getStopList is called.
		if (!mTrainNoWithStopsMap.containsKey(trainNo)) {
			mTrainNoWithStopsMap.put(trainNo, null);
			// request stop list data of this train's ticket.
			for (TFTicketItem ticketItem : mTicketItemListToShow) {
				if (trainNo.equals(ticketItem.station_train_code)) {
					CacheUtils.setStopsTicketItem(ticketItem);
				}
			}
			mControl.getStopList();
			notifyDataSetChanged();
		}

	}

	/**
	 * Removing the key hides the panel and also makes getStopListBack ignore a late answer for
	 * this train, so reopening the panel sends a fresh request.
	 */
	public void closeStopList(String trainNo) {
		// 删除经过站信息.
		mTrainNoWithStopsMap.remove(trainNo);
		notifyDataSetChanged();
	}

	/**
	 * Toggles the notice panel for one train. In both directions the train's stop panel ends up
	 * closed.
	 */
	public void setToggleShowNoticeStopListPanel(String trainNo) {
		if (!mOpenNoticeStopsMap.containsKey(trainNo)) {
			mOpenNoticeStopsMap.put(trainNo, null);
		} else {
			mOpenNoticeStopsMap.remove(trainNo);
		}
		closeStopList(trainNo);
		notifyDataSetChanged();
	}
	/**
	 * Closes the notice panels of all trains, but closes the stop panel of the given train only.
	 */
	public void setCloseNoticeStopListPanel(String trainNo) {
		mOpenNoticeStopsMap.clear();
		closeStopList(trainNo);
		notifyDataSetChanged();
	}


	/**
	 * Replaces both lists with the new one and discards any filter result. mIsShowAll keeps its
	 * value, and open panels stay keyed by train code, so they reappear on rows that have the same
	 * code.
	 */
	public void setData(List<TFTicketItem> ticketItemList) {
		mTicketItemList = ticketItemList;
		mTicketItemListToShow = mTicketItemList;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify, so favourite markers change only when rows are bound again.
	 */
	public void updateSavedTicketList(List<TFTicketItem> savedTicketItemList) {
		mTicketsSaved = savedTicketItemList;
	}

	@Override
	public int getCount() {
		// Reads the same list as getItem, selected by mIsShowAll; a null list gives zero rows.
		if (mIsShowAll) {
			if (mTicketItemList != null)
				return mTicketItemList.size();
		} else {
			if (mTicketItemListToShow != null)
				return mTicketItemListToShow.size();
		}
		return 0;
	}

	@Override
	public TFTicketItem getItem(int position) {
		if (mIsShowAll) {
			if (mTicketItemList != null)
				return mTicketItemList.get(position);
		} else {
			if (mTicketItemListToShow != null)
				return mTicketItemListToShow.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Sorts the full list in place and switches the adapter to it, so the rows shown afterwards
	 * are the whole sorted list even if a filter had narrowed them. When no filter has run, the
	 * filtered field points at this same list and is reordered with it.
	 */
	public void sort(Comparator<TFTicketItem> comparator) {
		mIsShowAll = true;
		Collections.sort(mTicketItemList, comparator);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		// Holder pattern: a row's child views are looked up once when it is inflated and cached in
		// its tag, and a recycled view reuses them. Inflating with a null parent means the layout
		// params of the layout's root are not applied.
		if (view == null) {
			view = inflater.inflate(R.layout.tf_ticket_item, null);
			holder = new Holder();
			holder.trainNo = (TextView) view.findViewById(R.id.train_no);

			holder.trainFrom = (TextView) view.findViewById(R.id.train_from);
			holder.trainTo = (TextView) view.findViewById(R.id.train_to);

			holder.trainToTime = (TextView) view
					.findViewById(R.id.train_time_to);
			holder.trainFromTime = (TextView) view
					.findViewById(R.id.train_time_from);
			holder.trainCostTime = (TextView) view.findViewById(R.id.cost_time);
			holder.marker = (ImageView) view.findViewById(R.id.select_marker);
			holder.firstImg = (ImageView) view.findViewById(R.id.train_list_item_first_img);
			holder.lastImg = (ImageView) view.findViewById(R.id.train_list_item_last_img);

			holder.ticketLeftView = (TextView) view.findViewById(R.id.ticket_list_item_left_seat_text_view);

			holder.mStopsLayout = (ViewGroup) view.findViewById(R.id.ticket_list_item_stoplist_layout);
			holder.mStopsParentScroll = (ViewGroup) view.findViewById(R.id.ticket_list_item_stoplist_parent_to_add_child);
			holder.mStopsDataLoadding = view.findViewById(R.id.ticket_list_item_stoplist_loading);
			holder.mStopListLoadFail = view.findViewById(R.id.ticket_list_item_stoplist_fail);
			holder.closeStopList = view.findViewById(R.id.ticket_list_item_stoplist_close_btn);

			// notice
			holder.openTicketLeftStopListPanelBtn = view.findViewById(R.id.ticket_list_item_open_ticket_left_notice_stop_list);
			holder.ticketNoticeStopListPanel = view.findViewById(R.id.ticket_list_item_open_notice_stop_layout);
			holder.openTicketNoticeBtn = view.findViewById(R.id.ticket_list_item_open_notice);
			holder.openStopListBtn = view.findViewById(R.id.ticket_list_item_open_stop);

			view.setTag(holder);
			LogUtils.e(tag, "getView():view==null");
		} else {
			holder = (Holder) view.getTag();
		}
		// Rows are recycled, so each bind below sets every text, tag and visibility in both
		// branches; otherwise state from the ticket the view showed before would leak into this
		// row.
		TFTicketItem ticketItem = getItem(position);
		if (ticketItem != null) {
			holder.trainNo.setText(ticketItem.station_train_code);
			holder.trainFrom.setText(ticketItem.from_station_name);
			holder.trainTo.setText(ticketItem.to_station_name);
			holder.trainToTime.setText((ticketItem.arrive_time));
			holder.trainFromTime.setText((ticketItem.train_start_time));
			String costString = getCostTimeString(ticketItem.lishi);
			holder.trainCostTime.setText(costString);
			if (mIsWithPrice) {
				holder.ticketLeftView.setText(ticketItem.seatClassPriceStringForAdapter);
			} else {
				holder.ticketLeftView.setText(ticketItem.seatClassLeftStringForAdapter);
			}
			// Picks the saved or unsaved favourite icon by train code; the marker then carries the
			// ticket item as its tag for the listener.
			if (isContainTrainNo(ticketItem.station_train_code)) {
				holder.marker.setImageDrawable(mDrawableFavSaved);
			} else {
				holder.marker.setImageDrawable(mDrawableFavUnsave);
			}
			holder.marker.setTag(ticketItem);
			holder.marker.setOnClickListener(mListner);

			// marke notice
			holder.openTicketLeftStopListPanelBtn.setTag(ticketItem.station_train_code);
			// This button is tagged with the train code string, while the marker and the other
			// three buttons carry the whole ticket item, so the shared listener has to cast each
			// tag according to which view was clicked.
			holder.openTicketLeftStopListPanelBtn.setOnClickListener(mListner);

			// open stop list button.
			holder.openStopListBtn.setTag(ticketItem);
			holder.openStopListBtn.setOnClickListener(mListner);

			// open notice button.
			holder.openTicketNoticeBtn.setTag(ticketItem);
			holder.openTicketNoticeBtn.setOnClickListener(mListner);

			// close stop list button.
			holder.closeStopList.setTag(ticketItem);
			holder.closeStopList.setOnClickListener(mListner);

			// show/close notice
			if (mOpenNoticeStopsMap.containsKey(ticketItem.station_train_code)) {
				holder.ticketNoticeStopListPanel.setVisibility(View.VISIBLE);
				holder.openTicketLeftStopListPanelBtn.setBackgroundResource(R.drawable.trainfinder_ticket_list_to_close_notice_stops_panel_icon);
			} else {
				holder.ticketNoticeStopListPanel.setVisibility(View.GONE);
				holder.openTicketLeftStopListPanelBtn.setBackgroundResource(R.drawable.trainfinder_ticket_list_to_open_notice_stops_panel_icon);
			}

			// Gives four icon combinations at each end. For example, an enabled item with
			// isFirstStation true and isLastStation false gets mDrawableEnableFirst on the left
			// and mDrawableEnablePass on the right.
			if(ticketItem.isEnabled){
				if (ticketItem.isFirstStation) {
					holder.firstImg.setImageDrawable(mDrawableEnableFirst);
				}else{
					holder.firstImg.setImageDrawable(mDrawableEnablePass);
				}
				if (ticketItem.isLastStation) {
					holder.lastImg.setImageDrawable(mDrawableEnableLast);
				}else{
					holder.lastImg.setImageDrawable(mDrawableEnablePass);
				}
			}else{
				if (ticketItem.isFirstStation) {
					holder.firstImg.setImageDrawable(mDrawableDisableFirst);
				}else{
					holder.firstImg.setImageDrawable(mDrawableDisablePass);
				}
				if (ticketItem.isLastStation) {
					holder.lastImg.setImageDrawable(mDrawableDisableLast);
				}else{
					holder.lastImg.setImageDrawable(mDrawableDisablePass);
				}
			}

			// Greys out only the six text fields; the icons, the buttons and the seat summary text
			// keep their own state.
			holder.setEnabled(ticketItem.isEnabled);

			// A present key means the panel is open, and the stored value selects the stops, the
			// failure view for an empty list, or the loading view for null. The close button is
			// visible in all three cases.
			if (mTrainNoWithStopsMap.containsKey(ticketItem.station_train_code)) {
				holder.mStopsLayout.setVisibility(View.VISIBLE);
				List<TFStopItem> stopList = mTrainNoWithStopsMap.get(ticketItem.station_train_code);
				if (stopList != null && stopList.size() > 0) {
					holder.mStopsDataLoadding.setVisibility(View.GONE);
					holder.mStopsParentScroll.setVisibility(View.VISIBLE);
					holder.closeStopList.setVisibility(View.VISIBLE);
					holder.mStopListLoadFail.setVisibility(View.GONE);
					// to addview data from list.
					addStopItemToParent(holder.mStopsParentScroll, stopList);
				} else if (stopList != null && stopList.size() == 0) {
					// 没有经停列表.
					holder.mStopsDataLoadding.setVisibility(View.GONE);
					holder.mStopsParentScroll.setVisibility(View.GONE);
					holder.closeStopList.setVisibility(View.VISIBLE);
					holder.mStopListLoadFail.setVisibility(View.VISIBLE);
				} else {
					//正在读取经停列表
					holder.mStopsDataLoadding.setVisibility(View.VISIBLE);
					holder.mStopsParentScroll.setVisibility(View.GONE);
					holder.closeStopList.setVisibility(View.VISIBLE);
					holder.mStopListLoadFail.setVisibility(View.GONE);
				}
			} else {
				holder.mStopsLayout.setVisibility(View.GONE);
			}

		}
		return view;
	}

	public boolean isContainTrainNo(String trainNo) {
		// Linear scan of the saved list that compares train codes; a null code or a null saved
		// list gives false.
		if (trainNo != null && mTicketsSaved != null) {
			for (TFTicketItem t : mTicketsSaved) {
				if (trainNo.equals(t.station_train_code)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Cached child views of one row, stored in the row's tag by getView.
	 */
	static class Holder {
		View parent;
		TextView trainNo;
		ImageView marker;
		ImageView firstImg;
		ImageView lastImg;
		TextView trainFrom;
		TextView trainTo;
		TextView trainFromTime;
		TextView trainToTime;
		TextView trainCostTime;
		TextView ticketLeftView;
		// 具体经停站信息列表.
		ViewGroup mStopsLayout;
		ViewGroup mStopsParentScroll;
		View mStopsDataLoadding;
		View mStopListLoadFail;
		// 关闭展开车站列表.
		View closeStopList;
		View openTicketLeftStopListPanelBtn;
		View openStopListBtn;

		View ticketNoticeStopListPanel;
		View openTicketNoticeBtn;

		void setEnabled(boolean b) {
			this.trainNo.setEnabled(b);
			this.trainFrom.setEnabled(b);
			this.trainTo.setEnabled(b);
			this.trainFromTime.setEnabled(b);
			this.trainToTime.setEnabled(b);
			this.trainCostTime.setEnabled(b);
		}
	}

	private String getCostTimeString(String lishi) {
		// Turns an hours:minutes string into hour and minute text with the localized unit strings,
		// and drops the hour part only when it is exactly "00". Example: "02:30" gives "02" plus
		// the hour text plus "30" plus the minute text, keeping the leading zero; "00:45" gives
		// "45" plus the minute text; a value without a colon gives an empty string.
		String costTimeString = "";
		String[] time = lishi.split(":");
		if (time != null && time.length > 1) {
			StringBuilder sb = new StringBuilder();
			if (time[0] != null && !time[0].equals("00")) {
				sb.append(time[0]).append(
						mContext.getString(R.string.trainfinder2_char_hour));
			}
			if (time[1] != null) {
				sb.append(time[1]).append(
						mContext.getString(R.string.trainfinder2_char_minute));
			}
			costTimeString = sb.toString();
		}
		return costTimeString;
	}

	private void decideWichRowToAdd(ViewGroup parent, ViewGroup parentRow2,
			TFSeatClassItem seatItem) {
		// Appends each seat item to the end of the first container, so the items appear in the
		// order the callers add them.
		parent.addView(seatItem);
	}

	private void addTicketLeftSeatViewWithTicketNumber(ViewGroup parent,
			ViewGroup parentRow2, TFTicketItem ticketItem) {
		// Clears both containers first, so a rebound row keeps no stale seat items. Each of the
		// eleven seat classes is added only when its text is non-null and differs from
		// noSuchTicketClass, in a fixed order numbered 1 to 11 through setSeatClassType. Each view
		// shows the availability text, its type from getHaveTicketType, and the ticket item as its
		// tag for mListner.
		parent.removeAllViews();
		parentRow2.removeAllViews();

		if (ticketItem.businessSeat != null
				&& !ticketItem.businessSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_business_seat),
					getHaveTicketType(ticketItem.businessSeat),
					ticketItem.businessSeat, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(1);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);
		}
		if (ticketItem.principalSeat != null
				&& !ticketItem.principalSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_principal_seat),
					getHaveTicketType(ticketItem.principalSeat),
					ticketItem.principalSeat, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(2);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.firstClassSeat != null
				&& !ticketItem.firstClassSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_first_class_seat),
					getHaveTicketType(ticketItem.firstClassSeat),
					ticketItem.firstClassSeat, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(3);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.secondClassSeat != null
				&& !ticketItem.secondClassSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_second_class_seat),
					getHaveTicketType(ticketItem.secondClassSeat),
					ticketItem.secondClassSeat, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(4);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.advancedSoftSleeper != null
				&& !ticketItem.advancedSoftSleeper.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_advanced_soft_sleeper),
					getHaveTicketType(ticketItem.advancedSoftSleeper),
					ticketItem.advancedSoftSleeper, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(5);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.softSleeper != null
				&& !ticketItem.softSleeper.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_soft_sleeper),
					getHaveTicketType(ticketItem.softSleeper),
					ticketItem.softSleeper, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(6);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.hardSleeper != null
				&& !ticketItem.hardSleeper.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_hard_sleeper),
					getHaveTicketType(ticketItem.hardSleeper),
					ticketItem.hardSleeper, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(7);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.softSeat != null
				&& !ticketItem.softSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_soft_seat),
					getHaveTicketType(ticketItem.softSeat),
					ticketItem.softSeat, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(8);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.hardSeat != null
				&& !ticketItem.hardSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_hard_seat),
					getHaveTicketType(ticketItem.hardSeat),
					ticketItem.hardSeat, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(9);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);
		}
		if (ticketItem.noSeat != null
				&& !ticketItem.noSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_no_seat),
					getHaveTicketType(ticketItem.noSeat), ticketItem.noSeat,
					ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(10);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.otherSeat != null
				&& !ticketItem.otherSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_other_seat),
					getHaveTicketType(ticketItem.otherSeat),
					ticketItem.otherSeat, ticketItem.isEnabled, false);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(11);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);
		}
	}

	private void addTicketLeftSeatViewWithPrice(ViewGroup parent,
			ViewGroup parentRow2, TFTicketItem ticketItem) {
		// Uses the same filtering, order and class numbers as the ticket-number variant. Whether a
		// class appears still depends on its availability text, but the text shown comes from
		// ticketItem.getPriceList() and the last constructor argument is true. A class with a
		// price but a null availability text is therefore left out.
		parent.removeAllViews();
		parentRow2.removeAllViews();
		if (ticketItem.businessSeat != null
				&& !ticketItem.businessSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_business_seat),
					getHaveTicketType(ticketItem.businessSeat),
					ticketItem.getPriceList().businessSeat,
					ticketItem.isEnabled, true);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(1);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.principalSeat != null
				&& !ticketItem.principalSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_principal_seat),
					getHaveTicketType(ticketItem.principalSeat),
					ticketItem.getPriceList().principalSeat,
					ticketItem.isEnabled, true);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(2);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.firstClassSeat != null
				&& !ticketItem.firstClassSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_first_class_seat),
					getHaveTicketType(ticketItem.firstClassSeat),
					ticketItem.getPriceList().firstClassSeat,
					ticketItem.isEnabled, true);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(3);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.secondClassSeat != null
				&& !ticketItem.secondClassSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_second_class_seat),
					getHaveTicketType(ticketItem.secondClassSeat),
					ticketItem.getPriceList().secondClassSeat,
					ticketItem.isEnabled, true);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(4);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.advancedSoftSleeper != null
				&& !ticketItem.advancedSoftSleeper.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_advanced_soft_sleeper),
					getHaveTicketType(ticketItem.advancedSoftSleeper),
					ticketItem.getPriceList().advancedSoftSleeper,
					ticketItem.isEnabled, true);

			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(5);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.softSleeper != null
				&& !ticketItem.softSleeper.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_soft_sleeper),
					getHaveTicketType(ticketItem.softSleeper),
					ticketItem.getPriceList().softSleeper, ticketItem.isEnabled,
					true);

			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(6);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.hardSleeper != null
				&& !ticketItem.hardSleeper.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_hard_sleeper),
					getHaveTicketType(ticketItem.hardSleeper),
					ticketItem.getPriceList().hardSleeper,
					ticketItem.isEnabled, true);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(7);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.softSeat != null
				&& !ticketItem.softSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(
					mContext,
					mContext.getString(R.string.trainfinder2_char_soft_seat),
					getHaveTicketType(ticketItem.softSeat),
					ticketItem.getPriceList().softSeat, ticketItem.isEnabled,
					true);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(8);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.hardSeat != null
				&& !ticketItem.hardSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_hard_seat),
					getHaveTicketType(ticketItem.hardSeat),
					ticketItem.getPriceList().hardSeat, ticketItem.isEnabled,
					true);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(9);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);
		}
		if (ticketItem.noSeat != null
				&& !ticketItem.noSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_no_seat),
					getHaveTicketType(ticketItem.noSeat),
					ticketItem.getPriceList().noSeat, ticketItem.isEnabled,
					true);
			seatItem.addClickListener(mListner);
			seatItem.setSeatClassType(10);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);

		}
		if (ticketItem.otherSeat != null
				&& !ticketItem.otherSeat.equals(noSuchTicketClass)) {
			TFSeatClassItem seatItem = new TFSeatClassItem(mContext, mContext
					.getString(R.string.trainfinder2_char_other_seat),
					getHaveTicketType(ticketItem.otherSeat),
					ticketItem.getPriceList().otherSeat, ticketItem.isEnabled,
					true);
			seatItem.addClickListener(mListner);
			seatItem
					.setSeatClassType(11);
			seatItem.setMyTag(ticketItem);
			decideWichRowToAdd(parent, parentRow2, seatItem);
		}
	}

	/**
	 * 根据数据配置计算出是否有座位，无座位，其他情况的类型值.
	 *
	 * @param ticketSeat
	 *            座位类座位上的余票信息文字.
	 * @return 座位标号.
	 */
	private int getHaveTicketType(String ticketSeat) {
		// Null or the have-tickets text gives 0, the no-ticket text gives 2, and any other text
		// gives 1. Example: if mHaveTicketsCfg were "A" and mNoTicketCfg were "B", then "A" gives
		// 0, "B" gives 2 and "12" gives 1.
		if (ticketSeat != null && !ticketSeat.equals(mHaveTicketsCfg)) {
			if (ticketSeat.equals(mNoTicketCfg)) {
				return 2;
			} else {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public Filter getFilter() {
		// Setting the flag when the filter object is requested already switches getCount and
		// getItem to the filtered list, before any filtering runs. Each call creates a new Filter.
		mIsShowAll = false;
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence filter) {
				// Runs on the Filter worker thread and reads mTicketItemList directly. An empty
				// query passes that same list object through, so the full list is what gets shown.
				List<TFTicketItem> tmpTickets = null;
				if (filter == null || filter.length() == 0) {
					tmpTickets = mTicketItemList;
				} else {
					// Matches a substring of the train code against the all-upper or all-lower
					// form of the query. Example: the query "g1" matches "G101" through its upper
					// form "G1".
					String s = filter.toString().toLowerCase();
					tmpTickets = new LinkedList<TFTicketItem>();
					String search = s.toString();
					for (TFTicketItem t : mTicketItemList) {

						if (t.station_train_code.contains(search.toUpperCase()) || t.station_train_code.contains(search.toLowerCase()) ) {
							tmpTickets.add(t);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = tmpTickets;
				results.count = tmpTickets.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence filter,
					FilterResults results) {
				// Runs on the UI thread and swaps in the result before notifying. An empty result
				// calls notifyDataSetInvalidated instead of notifyDataSetChanged.
				mTicketItemListToShow = (List<TFTicketItem>) results.values;
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		};
		return filter;
	}

	/**
	 * 添加经过站数据列表.
	 *
	 * @param parent
	 *            已经展开的父view容器.
	 * @param stopList
	 *            经过站数据列表.
	 */
	private void addStopItemToParent(ViewGroup parent, List<TFStopItem> stopList) {
		// Clears the container first because getView calls this on every bind of an open panel.
		// Each stop adds a stop view followed by a road view, so n stops give 2n children.
		parent.removeAllViews();
		for (TFStopItem itemData : stopList) {
			TFStopViewItem itemView = (new TFStopViewItem(mContext, itemData, true));
			parent.addView(itemView);
			TFStopRoadViewItem road = new TFStopRoadViewItem(mContext, itemData, true);
			parent.addView(road);
		}
		LogUtils.e(tag, "addStopItemToParent()");
	}

	@Override
	public void getStopListBack(String trainNo, List<TFStopItem> stopList) {
		// A null train code is dropped, so every row stays in the state it was in.
		if (trainNo != null) {
			// The list is stored under the train number the callback reports, only while that
			// train's panel is still open. A null list keeps the row in its loading state, an
			// empty list shows the failure view, and a non-empty list shows the stops.
			if (mTrainNoWithStopsMap.containsKey(trainNo)) {
				mTrainNoWithStopsMap.put(trainNo, stopList);
				notifyDataSetChanged();
			}
		}
	}
}
