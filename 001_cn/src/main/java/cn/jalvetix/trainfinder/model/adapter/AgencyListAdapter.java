/*
 * Feeds a list of agency entries to an Android list view, turning each entry into a row that shows
 * its name, working hours, address and distance text. The list is held by reference, set in the
 * constructor or replaced through setData, and a null list shows as zero rows. Rows are inflated
 * once and then reused whenever the framework passes back a convertView.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.AgencyItem;

import java.util.List;

public class AgencyListAdapter extends BaseAdapter {

    private final static String tag = "AgencyListAdapter";

    private Context mContext;
    private List<AgencyItem> mAdapter;

    public AgencyListAdapter(Context context, List<AgencyItem> adapter) {
        mContext = context;
        mAdapter = adapter;

    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged before the view redraws
     * with the new rows.
     */
    public void setData(List<AgencyItem> adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public AgencyItem getItem(int position) {
        // With no list this returns null, and getView then leaves the reused row showing whatever
        // it held before.
        return mAdapter != null ? mAdapter.get(position) : null;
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
            view = flater.inflate(R.layout.tf_agency_item, null);
        }

        // For a non-null item, all four text fields are rewritten, so nothing from a recycled
        // row's earlier entry remains.
        AgencyItem item = getItem(position);
        if (item != null) {
            TextView tv_name = (TextView) view.findViewById(R.id.agency_name);
            tv_name.setText(item.name);
            TextView tv_time = (TextView) view.findViewById(R.id.agency_work_hour);
            tv_time.setText(item.wkhours);
            TextView tv_address = (TextView) view.findViewById(R.id.agency_address);
            tv_address.setText(item.address);
            TextView tv_distance = (TextView) view.findViewById(R.id.agency_distance);
            tv_distance.setText(item.distanceS);
        }

        return view;
    }
}
