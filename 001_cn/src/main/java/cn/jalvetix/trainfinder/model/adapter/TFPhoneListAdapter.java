/*
 * Shows a list of named phone numbers, each with a call control and a second control that works as
 * a selection checkbox. The adapter keeps its own list of selected entries, and
 * toggleAddSelectPhone, clearSelectPhone and getView all work on that list, with membership
 * decided by TFParamItem key. Entries with a negative id cannot be selected: their second control
 * is disabled and shows a fixed icon. Both controls carry the row's item as a tag and report to
 * the constructor's listener.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

import java.util.ArrayList;
import java.util.List;

public class TFPhoneListAdapter extends BaseAdapter {

    private final static String tag = "TFPhoneListAdapter";

    private Context mContext;
    private List<TFParamItem> mTitleNumList;
    /**
     * Starts empty and is owned by the adapter. getSelectPhoneList returns it directly, so changes
     * a caller makes to that list change the selection.
     */
    private List<TFParamItem> mSelectedTitleNumList;// 选中的电话号码列表
    private View.OnClickListener mListener;

    public TFPhoneListAdapter(Context context, List<TFParamItem> adapter,
            View.OnClickListener onClick) {
        mContext = context;
        mTitleNumList = adapter;
        mListener = onClick;

        mSelectedTitleNumList = new ArrayList<TFParamItem>();
    }

    public void setData(List<TFParamItem> adapter) {
        mTitleNumList = adapter;
    }

    /**
     * 切换添加或取消选中号码
     */
    public void toggleAddSelectPhone(TFParamItem pi) {
        // A second call with the same entry removes it, so repeated taps flip a row between
        // selected and not. The redraw below updates its checkbox image.
        if (isContainsInSelected(pi)) {
            mSelectedTitleNumList.remove(pi);
        }
        else {
            mSelectedTitleNumList.add(pi);
        }

        notifyDataSetChanged();

    }

    /**
     * 清空选中号码集合
     */
    public void clearSelectPhone() {
        // Empties the selection and redraws, so every selectable row shows the unselected image
        // again.
        mSelectedTitleNumList.clear();

        notifyDataSetChanged();
    }

    /**
     * 取出得到选中电话号码列表
     */
    public List<TFParamItem> getSelectPhoneList() {

        return mSelectedTitleNumList;
    }

    /**
     * 只选中一个时可编辑
     */
    public TFParamItem getSelectEditPhoneItem() {

        // Editing is offered only for a single selection. Exactly one selected entry returns that
        // entry, while zero, two or more return null.
        return mSelectedTitleNumList.size() == 1 ? mSelectedTitleNumList.get(0) : null;
    }

    /**
     * 取出选中号码个数
     */
    public int getSelectedPhoneCount() {
        return mSelectedTitleNumList.size();
    }

    /**
     * Compares keys with equals. Selected entries with a null key never match, and a null pi gives
     * false. Example: with selected keys "a" and "b", a pi keyed "b" is found on the second pass.
     */
    private boolean isContainsInSelected(TFParamItem pi) {
        boolean contains = false;
        if (pi != null && mSelectedTitleNumList != null) {
            for (TFParamItem item : mSelectedTitleNumList) {
                if (item != null && item.key != null) {
                    if (item.key.equals(pi.key)) {
                        contains = true;
                        break;
                    }
                }
            }
        }

        return contains;
    }

    @Override
    public int getCount() {
        return mTitleNumList != null ? mTitleNumList.size() : 0;
    }

    @Override
    public TFParamItem getItem(int position) {
        return mTitleNumList != null ? mTitleNumList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater ll = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = ll.inflate(R.layout.tf_phone_dailer_number_list_item, null);
        }

        TFParamItem pi = getItem(position);
        if (pi != null) {

            TextView title = (TextView) view.findViewById(R.id.phone_dail_list_item_title);
            title.setText(pi.name);

            TextView num = (TextView) view
                    .findViewById(R.id.phone_dail_list_item_num);
            num.setText(pi.value);

            TextView call = (TextView) view
                    .findViewById(R.id.phone_dail_list_item_call_btn);
            // One listener handles both call and select taps. It can tell them apart by the
            // clicked view and find the entry through the tag.
            call.setTag(pi);
            call.setOnClickListener(mListener);

            TextView del = (TextView) view
                    .findViewById(R.id.phone_dail_list_item_del_btn);
            del.setTag(pi);
            del.setOnClickListener(mListener);

            // 添加CheckBox
            if (pi.id >= 0) {

                // The image is picked from the current selection on each bind, which is why the
                // toggle and clear methods call notifyDataSetChanged.
                if (isContainsInSelected(pi)) {
                    del.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
                }
                else {
                    del.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
                }
                del.setEnabled(true);
            }else{
                del.setBackgroundResource(R.drawable.trainfinder_ic_12306_phone);
                del.setEnabled(false);
            }

        }

        return view;
    }

}
