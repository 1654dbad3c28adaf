/*
 * Shows a list of train reminder entries. Each row shows the train number, the from and to
 * stations, departure and arrival times, the reminder date range with seat type, a reminder
 * status, and icons marking whether each end is the train's first or last station. The three
 * station icons are loaded once in the constructor and shared by all rows. Data arrives only
 * through setData, and each row's option control carries its TFNoticeTicketItem as a tag and
 * reports clicks to the constructor's listener.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFNoticeTicketItem;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    private final static String tag = "NoticeListAdapter";

    private Context mContext;
    private List<TFNoticeTicketItem> ticketList;
    private View.OnClickListener mOnClick;

    /**
     * Loaded once and reused by every row, rather than fetched from resources on each bind.
     */
    private Drawable mDrawableEnableFirst;
    private Drawable mDrawableEnableLast;
    private Drawable mDrawableEnablePass;

    public NoticeListAdapter(Context context, View.OnClickListener onClick) {
        mContext = context;
        mOnClick = onClick;

        mDrawableEnableFirst = context.getResources().getDrawable(
                R.drawable.trainfinder_ticket_list_item_first_station_icon);
        mDrawableEnableLast = context.getResources().getDrawable(
                R.drawable.trainfinder_ticket_list_item_last_station_icon);
        mDrawableEnablePass = context.getResources().getDrawable(
                R.drawable.trainfinder_ticket_list_item_pass_station_icon);
    }

    public void setData(List<TFNoticeTicketItem> ticketList) {
        this.ticketList = ticketList;
    }

    @Override
    public int getCount() {
        return ticketList != null ? ticketList.size() : 0;
    }

    @Override
    public TFNoticeTicketItem getItem(int position) {

        return ticketList != null ? ticketList.get(position) : null;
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
            view = flater.inflate(R.layout.tf_notice_list_item_layout, null);
        }

        // The item's fields are read below with no null check, so getView expects setData to have
        // been given a non-null list before any row is drawn.
        TFNoticeTicketItem item = getItem(position);

        // 班次
        TextView tv = (TextView) view
                .findViewById(R.id.notice_list_train_no);
        tv.setText(item.station_train_code);

        // 起始点
        tv = (TextView) view.findViewById(R.id.notice_list_train_from);
        tv.setText(item.from_station_name);

        // 终点
        tv = (TextView) view.findViewById(R.id.notice_list_train_to);
        tv.setText(item.to_station_name);

        // 出发时间
        tv = (TextView) view.findViewById(R.id.notice_list_train_time_from);
        tv.setText(item.start_time);

        // 到点时间
        tv = (TextView) view.findViewById(R.id.notice_list_train_time_to);
        tv.setText(item.arrive_time);

        tv = (TextView) view
                .findViewById(R.id.notice_list_train_notice_date_time_seat_type);

        // Built by plain concatenation: start date A, end date B and seat type S give "A~B , S". A
        // null field prints as the text "null".
        tv.setText(item.notice_start_date + "~" + item.notice_end_date + " , "
                + item.seat_type);

        tv = (TextView) view.findViewById(R.id.notice_list_notice_status);
        // Status is matched as an exact string. "Y" shows the already-reminded text, "Over" shows
        // the expired text, and any other value, including null, shows the pending text. The
        // constant-first equals lets a null value reach the last branch without an exception.
        if ("Y".equals(item.is_noticed)) {
            tv.setText(R.string.trainfinder2_title_notice_item_status_have_noticed);
        }
        else if ("Over".equals(item.is_noticed)) {
            // 车次已过期
            tv.setText(R.string.trainfinder2_title_notice_item_status_over_notice);
        }
        else {
            // 马上提醒
            tv.setText(R.string.trainfinder2_title_notice_item_status_need_notice);
        }

        // 起点和终点状况
        ImageView first_img = (ImageView) view
                .findViewById(R.id.notice_list_train_list_item_first_img);
        ImageView last_img = (ImageView) view
                .findViewById(R.id.notice_list_train_list_item_last_img);

        // Only the value "Y" marks this end as the first station, or the last station for the
        // check below. Any other value, including null, shows the pass-through icon. Both images
        // are set in every case, so recycled rows never keep an old icon.
        if ("Y".equals(item.isFirstStation)) {
            first_img.setImageDrawable(mDrawableEnableFirst);
        }
        else {
            first_img.setImageDrawable(mDrawableEnablePass);
        }

        if ("Y".equals(item.isLastStation)) {
            last_img.setImageDrawable(mDrawableEnableLast);
        }
        else {
            last_img.setImageDrawable(mDrawableEnablePass);
        }

        // 选项按钮
        View btn = view.findViewById(R.id.notice_list_select_marker);
        // The tag is rewritten on each bind, so the listener can tell which reminder's option
        // control was tapped.
        btn.setTag(item);
        btn.setOnClickListener(mOnClick);

        return view;
    }
}
