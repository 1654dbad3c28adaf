/*
 * Shows a list of push messages, each row with title, content and date-time text plus a delete
 * control. Data comes only through setData, so the list stays empty until that is called. The
 * delete control carries its BDPushDataItem as a tag and reports clicks to the listener given in
 * the constructor, so the listener can tell which entry was chosen.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.BDPushDataItem;

import java.util.List;

public class BDPushListAdapter extends BaseAdapter {

    private final static String tag = "BDPushListAdapter";

    private Context mContext;
    private List<BDPushDataItem> mPushDataList;
    private View.OnClickListener mOnClick;

    public BDPushListAdapter(Context context, View.OnClickListener onClick) {
        mContext = context;
        mOnClick = onClick;
    }

    /**
     * Stores the reference as is, and a null list means no rows. Callers must call
     * notifyDataSetChanged afterwards for the change to show.
     */
    public void setData(List<BDPushDataItem> ticketList) {
        mPushDataList = ticketList;
    }

    @Override
    public int getCount() {
        return mPushDataList != null ? mPushDataList.size() : 0;
    }

    @Override
    public BDPushDataItem getItem(int position) {

        return mPushDataList != null ? mPushDataList.get(position) : null;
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
            view = flater.inflate(R.layout.bd_push_list_item, null);
        }

        BDPushDataItem item = getItem(position);

        // A null item leaves the recycled row's old text and tag untouched.
        if (item != null) {
            // 标题
            TextView tv_title = (TextView) view.findViewById(R.id.bd_push_item_title);
            tv_title.setText(item.title);

            // 内容
            TextView tv_content = (TextView) view.findViewById(R.id.bd_push_item_content);
            tv_content.setText(item.content);

            // 日期时间
            TextView tv_date_time = (TextView) view.findViewById(R.id.bd_push_item_date_time);
            tv_date_time.setText(item.dateTime);

            // 删除按钮
            View delete_btn = view.findViewById(R.id.bd_push_item_delete_btn);
            // The tag is reset on every bind, so a recycled row's delete control refers to the
            // item now shown, not the one it held before.
            delete_btn.setTag(item);
            delete_btn.setOnClickListener(mOnClick);
        }

        return view;
    }

}
