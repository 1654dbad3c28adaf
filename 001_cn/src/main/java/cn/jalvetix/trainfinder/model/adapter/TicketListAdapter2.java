/*
 * Backs a train ticket list: it keeps the full ticket list and a visible subset, binds each ticket
 * to a recycled row layout, and narrows the rows by train number through an Android Filter.
 * getCount and getTicket read the full list unless a filter is active, and sorting, updating or an
 * empty filter query shows every ticket again. Each row shows times, seat text or prices, an
 * optional sale-start label, its favourite state and station icons. The icons are greyed when a
 * ticket is on sale but cannot be ordered. Each row's stop-list widget calls back into this
 * adapter through the listener methods, and each callback triggers a redraw.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DurationFormatter;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.controller.callback.StopListPresenter;
import cn.jalvetix.trainfinder.model.item.TFStopItem;
import cn.jalvetix.trainfinder.widget.TFStopListWdgView;

import com.jalvetix.train12306.response.QueryTicketNewResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TicketListAdapter2 extends BaseAdapter implements Filterable, StopListPresenter, TFStopListWdgView.StopDataListener {
    private static final String TAG = "TFTicketListAdapter";
    private Drawable firstStationIcon;
    private Drawable lastStationIcon;
    private Drawable passStationIcon;
    private Drawable firstStationDisabledIcon;
    private Drawable lastStationDisabledIcon;
    private Drawable passStationDisabledIcon;
    private Drawable deleteFavIcon;
    private Drawable saveFavIcon;

    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Only isFavoriteTrain reads this list, and it matches entries by train number. A null list
     * means no train counts as a favourite.
     */
    private List<QueryTicketNewResponse.QueryTicketData> favorites;
    private List<QueryTicketNewResponse.QueryTicketData> filteredTickets;
    /**
     * Full ticket list. The field is final so that this one instance can be the lock for
     * updateTickets, sortBy and the filter's background snapshot.
     */
    private final List<QueryTicketNewResponse.QueryTicketData> tickets = new ArrayList<QueryTicketNewResponse.QueryTicketData>();
    /**
     * Rows shown while filtering is true. The constructor, updateTickets and sortBy reset it to
     * the full list, and publishResults replaces its contents.
     */
    private final List<QueryTicketNewResponse.QueryTicketData> visibleTickets = new ArrayList<QueryTicketNewResponse.QueryTicketData>();
    /**
     * Chooses which list getCount and getTicket read. getFilter sets it to true, and both an empty
     * filter query and sortBy set it back to false.
     */
    private boolean filtering = false;
    LayoutInflater inflater;
    /**
     * When true, rows show seat prices instead of remaining seats. setShowPrice redraws so the
     * change appears at once.
     */
    private boolean showPrice = false;
    private HashMap<String, List<TFStopItem>> stopLists = new HashMap<String, List<TFStopItem>>();

    /**
     * When true, the sale-start label is hidden for every row, even for tickets that are not yet
     * on sale.
     */
    private boolean hideSaleTime;

    /**
     * Holds a row's child views in the root view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView trainNo;
        TextView trainFrom;
        TextView trainTo;
        TextView trainTimeFrom;
        TextView trainTimeTo;
        TextView leftSeat;
        TextView costTime;
        ImageView selectMarker;
        ImageView firstImg;
        ImageView lastImg;
        View noticeButton;
        TFStopListWdgView stopList;
        TextView saleTime;
        
        /**
         * Greys or restores the six text fields. leftSeat, saleTime and the icons are not touched
         * here, because the icons switch to separate disabled drawables in getView.
         */
        void setEnabled(boolean enabled) {
        	trainNo.setEnabled(enabled);
        	trainFrom.setEnabled(enabled);
        	trainTo.setEnabled(enabled);
        	trainTimeFrom.setEnabled(enabled);
        	trainTimeTo.setEnabled(enabled);
        	costTime.setEnabled(enabled);
        }
    }
    
    /**
     * list must not be null, because addAll on null throws. Its elements are copied into both
     * internal lists, so later changes to the caller's list do not reach the adapter.
     */
    public TicketListAdapter2(Context ctx, List<QueryTicketNewResponse.QueryTicketData> list, List<QueryTicketNewResponse.QueryTicketData> favorites,
    	    String fromStationName, String toStationName, String trainDate, boolean hideSaleTime) {
        this.context = ctx;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.tickets.clear();
        this.tickets.addAll(list);
        this.visibleTickets.clear();
        this.visibleTickets.addAll(list);
        this.favorites = favorites;


        this.hideSaleTime = hideSaleTime;

        // The icons are loaded once here and shared by every row, so getView only swaps drawables
        // and never loads resources.
        firstStationIcon = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_first_station_icon);
        lastStationIcon = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_last_station_icon);
        passStationIcon = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        firstStationDisabledIcon = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_first_station_disable_icon);
        lastStationDisabledIcon = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_last_station_disable_icon);
        passStationDisabledIcon = context.getResources().getDrawable(R.drawable.trainfinder_ticket_list_item_pass_station_disable_icon);
        deleteFavIcon = context.getResources().getDrawable(R.drawable.trainfinder_delete_fav_button_bg_only_in_ticket_list_bg);
        saveFavIcon = context.getResources().getDrawable(R.drawable.trainfinder_save_fav_button_bg_only_in_ticket_list_bg);
        // Called on each construction, so a new adapter starts from the widget's cleared static
        // panel state. getView later reads that state through isShowNoticeStopListPanel.
        TFStopListWdgView.clearShowNoticeStopListPanel();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    public void setShowPrice(boolean showPrice) {
    	this.showPrice = showPrice;
    	this.notifyDataSetChanged();
    }

    /**
     * getView keys the panel state by train number. The redraw makes each row's notice button
     * switch between its open and close backgrounds.
     */
    public void showStopList(String tag){
		TFStopListWdgView.setToggleShowNoticeStopListPanel(tag);
		notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Without an active filter the count comes from the full list. Otherwise it comes from the
        // filtered visibleTickets.
        if(!this.filtering){
            return tickets != null ? tickets.size() : 0;
        }
        return (this.visibleTickets != null ? this.visibleTickets.size() : 0) ;
    }
    
    public QueryTicketNewResponse.QueryTicketData getTicket(int position) {
        if(!this.filtering){
            return tickets != null ? tickets.get(position) : null;
        }
        return (this.visibleTickets != null ? this.visibleTickets.get(position) : null);
    }
    
    /**
     * A null list empties both lists. Only tickets is changed under its lock, since the filter
     * copies it from a worker thread.
     */
    public void updateTickets(List<QueryTicketNewResponse.QueryTicketData> list) {
    	synchronized (tickets) {
    	tickets.clear();
    	if (list != null) {
    		tickets.addAll(list);
    	}
    	}
        this.visibleTickets.clear();
        if (list != null) {
            this.visibleTickets.addAll(list);
        }
    	notifyDataSetChanged();
    }

    public void setFavorites(List<QueryTicketNewResponse.QueryTicketData> favorites) {
        this.favorites = favorites;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
    	return true;
    }

    @Override
    public Object getItem(int position) {
        return getTicket(position);
    }
    
    /**
     * tickets is sorted and visibleTickets is reset to the sorted full list, and filtering is
     * switched off to show the sorted list.
     */
    public void sortBy(Comparator<QueryTicketNewResponse.QueryTicketData> cmp) {
        this.filtering = false;
    	synchronized (tickets) {
    	Collections.sort(tickets, cmp);
    	}
    	visibleTickets.clear();
    	visibleTickets.addAll(tickets);
    	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        ViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view. It is built without a parent
        // and keeps its holder in the view tag.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tf_ticket_item, null);
            viewHolder = new ViewHolder();
            viewHolder.trainNo = (TextView) rootView.findViewById(R.id.train_no);
            viewHolder.trainFrom = (TextView) rootView.findViewById(R.id.train_from);
            viewHolder.trainTo = (TextView) rootView.findViewById(R.id.train_to);
            viewHolder.trainTimeTo = (TextView) rootView.findViewById(R.id.train_time_to);
            viewHolder.trainTimeFrom = (TextView) rootView.findViewById(R.id.train_time_from);
            viewHolder.costTime = (TextView) rootView.findViewById(R.id.cost_time);
            viewHolder.selectMarker = (ImageView) rootView.findViewById(R.id.select_marker);
            viewHolder.firstImg = (ImageView)rootView.findViewById(R.id.train_list_item_first_img);
            viewHolder.lastImg = (ImageView)rootView.findViewById(R.id.train_list_item_last_img);
            viewHolder.leftSeat = (TextView) rootView.findViewById(R.id.ticket_list_item_left_seat_text_view);
            viewHolder.saleTime = (TextView)rootView.findViewById(R.id.ticket_list_item_sale_time_text_view);
            viewHolder.noticeButton = (View) rootView.findViewById(R.id.ticket_list_item_open_ticket_left_notice_stop_list); 
            viewHolder.stopList = (TFStopListWdgView)rootView.findViewById(R.id.ticket_list_item_panle_and_stoplist_wgt_layout);
            // Registers this adapter as the stop data listener, so onStopListBack and
            // onStopListChanged can refresh the list.
            viewHolder.stopList.setStopDataBack(this);
            rootView.setTag(viewHolder);
            LogUtil.debug(TAG, "getView():view==null");
        } else {
            viewHolder = (ViewHolder) rootView.getTag();
        }

        final QueryTicketNewResponse.QueryTicketData ticketData = getTicket(position);
        if(ticketData!=null){
        	viewHolder.trainNo.setText(ticketData.trainNumber);
            viewHolder.trainFrom.setText(ticketData.startStation.name);
            viewHolder.trainTo.setText(ticketData.endStation.name);
            viewHolder.trainTimeTo.setText(ticketData.arriveTime);
            viewHolder.trainTimeFrom.setText(ticketData.startTime);
            viewHolder.costTime.setText(DurationFormatter.formatDuration(ticketData.lastTime));
            // Price mode always uses the price string. Otherwise the disabled seat string is used
            // only when the ticket is on sale and canOrder is false.
            if(showPrice){
            	viewHolder.leftSeat.setText(Html.fromHtml(ticketData.seatClassPriceStringForAdapter));
            }else{
            	if(!ticketData.canOrder && ticketData.isUnderSales()){
            		viewHolder.leftSeat.setText(Html.fromHtml(ticketData.seatClassLeftStringDisableForAdapter));
            	}else{
            		viewHolder.leftSeat.setText(Html.fromHtml(ticketData.seatClassLeftStringForAdapter));
            	}
            	
            }
            
            // The sale-start label appears only for tickets not yet on sale, and only while
            // hideSaleTime is false. Hidden rows also get null text, so a recycled row cannot show
            // an old date.
            if(ticketData.isUnderSales() || hideSaleTime) {
                viewHolder.saleTime.setText(null);
                viewHolder.saleTime.setVisibility(View.GONE);
            } else {
                viewHolder.saleTime.setText(buildSaleTimeText(ticketData));
                viewHolder.saleTime.setVisibility(View.VISIBLE);
            }

            // A favourite train shows the delete icon and any other train shows the save icon.
            if (isFavoriteTrain(ticketData.trainNumber)) {
                viewHolder.selectMarker.setImageDrawable(deleteFavIcon);
            } else {
                viewHolder.selectMarker.setImageDrawable(saveFavIcon);
            }
            // Both click targets share clickListener, which reads the row's data from the tags:
            // the whole ticket on the marker and the train number on the notice button.
            viewHolder.selectMarker.setTag(ticketData);
            viewHolder.selectMarker.setOnClickListener(clickListener);

            viewHolder.noticeButton.setTag(ticketData.trainNumber);
            viewHolder.noticeButton.setOnClickListener(clickListener);
            
            // stationType 1 selects the first-station icon for the start, and 2 selects the
            // last-station icon for the end. Any other value falls back to the pass-station icon,
            // in either the disabled or the normal set.
            if(!ticketData.canOrder && ticketData.isUnderSales()){
            	if(ticketData.startStation.stationType ==1){
            		viewHolder.firstImg.setImageDrawable(firstStationDisabledIcon);
            	}else{
                	viewHolder.firstImg.setImageDrawable(passStationDisabledIcon);
                }
                if(ticketData.endStation.stationType ==2){
                	viewHolder.lastImg.setImageDrawable(lastStationDisabledIcon);
                }else{
                	viewHolder.lastImg.setImageDrawable(passStationDisabledIcon);
                }
            }else{
            	if(ticketData.startStation.stationType ==1){
                	viewHolder.firstImg.setImageDrawable(firstStationIcon);
                }else{
                	viewHolder.firstImg.setImageDrawable(passStationIcon);
                }
                if(ticketData.endStation.stationType ==2){
                	viewHolder.lastImg.setImageDrawable(lastStationIcon);
                }else{
                	viewHolder.lastImg.setImageDrawable(passStationIcon);
                }
            }
            
            // Uses the same rule as the icons, inverted: text is greyed only when the ticket is on
            // sale and canOrder is false.
            viewHolder.setEnabled(ticketData.canOrder || !ticketData.isUnderSales());
            //When creating views ,restore the views hide or show state.
            if(TFStopListWdgView.isShowNoticeStopListPanel(ticketData.trainNumber)){
            	viewHolder.noticeButton.setBackgroundResource(R.drawable.trainfinder_ticket_list_to_close_notice_stops_panel_icon);            	
            } else {
            	viewHolder.noticeButton.setBackgroundResource(R.drawable.trainfinder_ticket_list_to_open_notice_stops_panel_icon);
            }
            
            //always call retrieveAndShow(tag).
            viewHolder.stopList.retrieveAndShow(ticketData.trainNumber);
            // The ticket is attached after retrieveAndShow, so the widget has the whole ticket as
            // well as the train number it was keyed by.
            viewHolder.stopList.setTrainTag(ticketData);
        }

        return rootView;
    }

    /**
     * Builds the coloured "month/day hour[:minute] 起售" label from saleTimeInMilliseconds. MONTH is
     * zero-based, so 1 is added: a sale at March 5, 08:00 gives month 3, day 5, hour 8.
     */
    private Spanned buildSaleTimeText(QueryTicketNewResponse.QueryTicketData ticketData) {
        Calendar calendar = CalendarUtil.newCalendar();
        calendar.setTimeInMillis(ticketData.saleTimeInMilliseconds);

        StringBuilder stringBuilder = new StringBuilder(String.format("<font color=\"#F04D1E\">%1$s月%2$s日</font>",
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));

        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        // Whole hours drop the minute part. For example 8:00 renders as 8点, while 8:30 renders as
        // 8点30分.
        if(m == 0) {
            stringBuilder.append(String.format("<font color=\"#F04D1E\">%1$s点</font> <font color=\"#4B506E\">起售</font>", h));
        } else {
            stringBuilder.append(String.format("<font color=\"#F04D1E\">%1$s点%2$s分</font> <font color=\"#4B506E\">起售</font>", h, m));
        }

        return Html.fromHtml(stringBuilder.toString());
    }

    /**
     * Checks the favourites one by one until a train number matches, so duplicate entries are
     * harmless. A null train number or a null favourites list returns false.
     */
    public boolean isFavoriteTrain(String trainNo) {
    	if(trainNo==null || favorites == null){
    		return false;
    	}
        for (QueryTicketNewResponse.QueryTicketData td : favorites) {
            if (trainNo.equals(td.trainNumber)) {
            	
                return true;
            }
        }
        return false;
    }

    @Override
    public Filter getFilter() {
        // Switches to the visible list as soon as a filter is requested, before any query runs.
        // Each call returns a new Filter instance.
        this.filtering = true;
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {

                List<QueryTicketNewResponse.QueryTicketData> filteredList = null;

                //we don't need to run the match cases of search characters
                if (query == null || query.length() == 0) {
                    // An empty or null query skips matching and publishes the full list itself. It
                    // also turns filtering off, so the rows come from tickets again.
                    filteredList = tickets;
                    filtering = false;
                } else {
                    // The query is lowercased and then tested in both upper and lower case. For
                    // example "g1" becomes "G1", which matches train G101.
                    String filterString = query.toString().toLowerCase();

                    filteredList = new LinkedList<QueryTicketNewResponse.QueryTicketData>();

                    String filter = filterString.toString();

                    List<QueryTicketNewResponse.QueryTicketData> source;
                    // Android runs performFiltering on a worker thread, so the list is copied
                    // under its lock and then scanned without holding the lock.
                    synchronized (tickets) {
                        source = new ArrayList<QueryTicketNewResponse.QueryTicketData>(tickets);
                    }
                    for (QueryTicketNewResponse.QueryTicketData e : source) {
                        if (e.trainNumber.contains(filter.toUpperCase()) ||
                                e.trainNumber.contains(filter.toLowerCase())) {
                            filteredList.add(e);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. A non-empty result notifies a data change, and an empty
                // result invalidates the list instead.
                visibleTickets.clear();
                visibleTickets.addAll((List<QueryTicketNewResponse.QueryTicketData>) results.values);
                filteredTickets = (List<QueryTicketNewResponse.QueryTicketData>) results.values;
                if (results != null && results.count > 0) {
                	notifyDataSetChanged();
                } else {
                	notifyDataSetInvalidated();
                }
            }
        };
    }


    /**
     * Stores the stop list under its train number, replacing any earlier entry, then redraws. A
     * null train number is dropped after logging.
     */
    @Override
    public void onStopListBack(String trainNo, List<TFStopItem> stopList) {
        LogUtil.debug(TAG,"getStopListBack():stopList.size()="+stopList.size()+",trainNo="+trainNo);
        if(trainNo == null){ return; }
        stopLists.put(trainNo, stopList);
        notifyDataSetChanged();
    }

    /**
     * The widget reports a change to its stops, and the list is simply redrawn.
     */
    @Override
    public void onStopListChanged() { notifyDataSetChanged(); }

}
