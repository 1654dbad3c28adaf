/*
 * Shows a list of question-and-answer pairs taken from each TFParamItem's name and value, with at
 * most one answer expanded at a time. setSelectItem changes which item is expanded and redraws the
 * list. getView then shows the answer only on rows whose name equals the selected item's name, and
 * hides it on every other row.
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

import java.util.List;

public class TFCommonQuestionAdapter extends BaseAdapter {

    private final static String tag = "TFCommonQuestionAdapter";

    private Context mContext;
    private List<TFParamItem> mAdapter;
    /**
     * The item whose answer is expanded, or null when all answers are collapsed.
     */
    private TFParamItem mSelectedItem;

    public TFCommonQuestionAdapter(Context context, List<TFParamItem> adapter) {
        mSelectedItem = null;
        mContext = context;
        mAdapter = adapter;
    }

    public void setData(List<TFParamItem> adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public TFParamItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Acts as a toggle. Passing the item already selected clears the selection, any other non-null
     * item replaces it, and null clears it. Example: select A, then A again, and nothing is
     * expanded; select A, then B, and B is expanded. The toggle compares with equals, while
     * getView matches by name.
     */
    public void setSelectItem(TFParamItem item) {
        if (item != null) {
            if (mSelectedItem != null && item.equals(mSelectedItem)) {
                mSelectedItem = null;
            }
            else {
                mSelectedItem = item;
            }
        }
        else {
            mSelectedItem = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater flater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = flater.inflate(R.layout.tf_common_question_item, null);
        }

        TFParamItem item = getItem(position);
        if (item != null) {

            TextView title_tv = (TextView) view.findViewById(R.id.common_question_title);
            title_tv.setText(item.name);

            TextView answer_tv = (TextView) view.findViewById(R.id.common_question_answer);
            answer_tv.setText(item.value);

            // Visibility is set in both branches, so a recycled row never stays expanded from its
            // previous item. A selected item with a null name expands nothing.
            if (mSelectedItem != null && mSelectedItem.name != null && mSelectedItem.name.equals(item.name)) {
                answer_tv.setVisibility(View.VISIBLE);
            }
            else {
                answer_tv.setVisibility(View.GONE);
            }

        }

        return view;
    }
}
