/*
 * Shows a list of stops, one row per TFStopItem, with its stopId and stopName joined into a single
 * text. The list may be given in the constructor or replaced by setData. A null list gives no
 * rows.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFStopItem;

import java.util.List;

public class StopListAdapter extends BaseAdapter {

    private final static String tag = "StopListAdapter";

    private Context mContext;
    private List<TFStopItem> mStopList;

    public StopListAdapter(Context context, List<TFStopItem> adapter) {
        mContext = context;
        mStopList = adapter;

    }

    /**
     * Swaps only the reference, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(List<TFStopItem> stopList) {
        mStopList = stopList;
    }

    @Override
    public int getCount() {
        return mStopList != null ? mStopList.size() : 0;
    }

    @Override
    public TFStopItem getItem(int position) {
        // Bounds are checked here, so a position outside 0 to size minus one returns null instead
        // of throwing from List.get.
        if (mStopList != null && position >= 0 && position < mStopList.size()) {
            return mStopList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater flater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = flater.inflate(R.layout.tf_stop_item, null);
        }

        TFStopItem item = getItem(position);
        // A null item leaves the recycled row showing its previous text.
        if (item != null) {
            TextView tv = (TextView) view.findViewById(R.id.stop_name);
            // The two values are joined with no separator between them.
            tv.setText(item.stopId + item.stopName);
        }

        return view;
    }
}
