/*
 * Backs a station list widget with a list of TFStationItem entries and narrows it by a typed
 * prefix through the Filter returned by getFilter. It keeps two lists: the full list that
 * filtering always starts from, and the list that getCount, getItem and getView actually read.
 * performFiltering builds a subset from the full list, and publishResults swaps it in as the shown
 * list and notifies the widget. Items with pinyin but no code are drawn as disabled red section
 * headers. History items of the used-history subtype also show a destination name.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFStationItemUsedHistory;

import java.util.LinkedList;
import java.util.List;

public class TFStationListAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    /**
     * Source list for every filter pass; only the constructor and setData replace it.
     */
    private List<TFStationItem> mStationItemList;
    /**
     * Starts as the same reference as mStationItemList and is replaced by each filter result in
     * publishResults.
     */
    private List<TFStationItem> mStationItemListToShow;
    /**
     * Section label strings loaded from resources in the constructor; filtering drops any item
     * whose jianpin equals either label, so those entries never appear in search results.
     */
    private String mHotChar = "";
    private String mHisChar = "";

    public TFStationListAdapter(Context context, List<TFStationItem> arrayList) {
        mContext = context;
        mStationItemList = arrayList;
        mStationItemListToShow = mStationItemList;
        mHotChar = mContext.getString(R.string.trainfinder2_value_hot_city);
        mHisChar = mContext.getString(R.string.trainfinder2_value_history_city);
    }

    /**
     * Discards any active filter result by pointing both lists at the new one; it does not notify
     * observers, so the rows redraw only after the caller calls notifyDataSetChanged.
     */
    public void setData(List<TFStationItem> arrayList) {
        mStationItemList = arrayList;
        mStationItemListToShow = mStationItemList;
    }

    @Override
    public int getCount() {
        if (mStationItemListToShow != null) {
            return mStationItemListToShow.size();
        } else
            return 0;
    }

    @Override
    public TFStationItem getItem(int position) {
        if (mStationItemListToShow != null) {
            TFStationItem ca = mStationItemListToShow.get(position);
            return ca;
        } else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever filtering moves it.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only items with a station code can be clicked; the red header rows drawn in getView have
        // no code and so return false.
        TFStationItem s = getItem(position);
        if (s != null && s.getCode() != null) {
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row keeps the color, enabled state and visibility set for its previous item,
        // which is why every branch below sets all of them again.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.tf_station_list_item, null);
        } else {
            view = convertView;
        }

        view.setDrawingCacheEnabled(true);
        view.setBackgroundResource(R.drawable.trainfinder_station_list_selector);
        TextView stationView = (TextView) view.findViewById(R.id.station_list_item_station_name);
        TextView stationToView = (TextView) view.findViewById(R.id.station_list_item_station_name_to);
        View lineView = (View) view.findViewById(R.id.station_list_item_station_line);
        TFStationItem item = getItem(position);
        stationView.setText(item.getName());

        if (item.getPinyin() != null && item.getCode() == null) {
            stationView.setTextColor(mContext.getResources().getColor(R.color.tf_red));
            stationView.setEnabled(false);

            stationToView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            stationView.setTextColor(mContext.getResources().getColor(R.color.tf_text_normal_color));
            stationView.setEnabled(true);
            // Only history items of the used-history subtype show a destination name and the
            // connecting line; all other rows hide both.
            if (item.mIsHistoryStation) {
                if (item instanceof TFStationItemUsedHistory) {
                    TFStationItemUsedHistory hisItem = (TFStationItemUsedHistory) item;
                    stationToView.setText(hisItem.getNameTo());
                    stationToView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    stationToView.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            } else {
                stationToView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<TFStationItem> tmpStations;
                // A null or empty query restores the full list itself, not a copy.
                if (charSequence == null || charSequence.length() == 0) {
                    tmpStations = mStationItemList;
                } else {
                    // For example, a query of "BJ" becomes "bj" and is prefix-matched against
                    // pinyin, jianpin and name; the item names are compared without lowercasing.
                    charSequence = charSequence.toString().toLowerCase();
                    tmpStations = new LinkedList<TFStationItem>();
                    String search = charSequence.toString();
                    for (TFStationItem s : mStationItemList) {
                        if ((s.getPinyin().startsWith(search) || s.getJianPin().startsWith(search)
                                || s.getName().startsWith(search))
                                && !mHotChar.equals(s.getJianPin()) && !mHisChar.equals(s.getJianPin())) {
                            tmpStations.add(s);
                        }
                    }
                }
                FilterResults ret = new FilterResults();
                ret.values = tmpStations;
                ret.count = tmpStations.size();
                return ret;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android runs performFiltering on a worker thread and this method on the UI
                // thread, so the shown list is replaced only here; a result with zero matches
                // invalidates the list instead of redrawing it.
                mStationItemListToShow = (List<TFStationItem>) filterResults.values;
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
