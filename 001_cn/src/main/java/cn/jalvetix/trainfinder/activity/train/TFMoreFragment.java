/*
 * Shows a fixed menu of four entries. Each entry is an IntentItem that pairs an icon and a label
 * with an Intent and is launched when tapped. The array is built once, lazily, and drawn by a
 * small static adapter. The page has no controller, and the advert container is emptied on every
 * resume.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.IControl;
import cn.jalvetix.trainfinder.model.item.IntentItem;

/**
 * [更多Frag]<br/>
 */
public class TFMoreFragment extends BaseFragment<IControl> implements
        AdapterView.OnItemClickListener
{

    /**
     * Emptied in every onResume; no code in this class adds views to it.
     */
    LinearLayout mAdvParent;

    private IntentItem intentItems[];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.tf_more, null);

        initUI(baseView);
        return baseView;
    }

    @Override
    public void onResume() {        
        mAdvParent.removeAllViews();
        super.onResume();
    }

    /**
     * Builds the array on the first call and returns the same one afterwards, so the Intents are
     * created once per fragment instance.
     */
    private IntentItem[] getIntentItems() {
        if (intentItems == null) {
            intentItems = new IntentItem[] {
                    new IntentItem(mParentActivity,
                            R.drawable.trainfinder_ic_about_unselect,
                            R.string.trainfinder2_title_about, new Intent(
                                    mParentActivity, TFAboutAcitivity.class)),
                    new IntentItem(mParentActivity,
                            R.drawable.trainfinder_ic_help,
                            R.string.trainfinder2_title_help, new Intent(
                                    mParentActivity, TFHelpActivity.class)),
                    new IntentItem(mParentActivity,
                            R.drawable.trainfinder_ic_share,
                            R.string.trainfinder2_title_share, createShareIntent()),
                    new IntentItem(mParentActivity,
                            R.drawable.trainfinder_ic_about_unselect,
                            R.string.trainfinder2_title_baidu_push_list_title, new Intent(
                                    mParentActivity, BDPushListActivity.class))
            };

        }
        return intentItems;
    }

    private Intent createShareIntent() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.trainfinder2_share_content));
        // Wraps the plain-text send intent in a chooser titled with the share label, so the user
        // picks the target app on every share.
        return Intent.createChooser(shareIntent, getString(R.string.trainfinder2_title_share));
    }

    private void initUI(View baseView) {
        mAdvParent = (LinearLayout) baseView
                .findViewById(R.id.advertisement_layout);
        ListView list = (ListView) baseView.findViewById(R.id.more_list);
        list.setAdapter(new IntentAdapter(mParentActivity, getIntentItems()));
        list.setOnItemClickListener(this);
        ((TextView) baseView.findViewById(R.id.head_title))
                .setText(R.string.trainfinder2_title_more);
        baseView.findViewById(R.id.head_back_btn_parent_layout).setVisibility(
                View.GONE);
    }
    
    @Override
    protected IControl initController() {
        // This page has no controller, so BaseFragment receives null.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter returns the IntentItem at this position, and the item's lanuch() does the
        // start.
        IntentItem item = (IntentItem) parent.getAdapter().getItem(position);
        if (item != null) {
            item.lanuch();
        }
    }

    /**
     * Static, so it holds no reference to the fragment. Positions map directly to array indexes
     * and also serve as item ids.
     */
    private static final class IntentAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private IntentItem intentItems[];

        public IntentAdapter(Context context, IntentItem items[]) {
            this.inflater = LayoutInflater.from(context);
            this.intentItems = items;
        }

        public int getCount() {
            return this.intentItems.length;
        }

        public Object getItem(int position) {
            return intentItems[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row ListView passes in and inflates a new one only when there is none.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = (TextView) inflater.inflate(R.layout.tf_more_list_item,
                        parent, false);
            }
            IntentItem item = (IntentItem) getItem(position);
            row.setText(item.getName());
            Drawable logo = item.getLogo();
            if (logo != null) {
                // setCompoundDrawables needs explicit bounds, so the drawable's intrinsic size is
                // set first; without bounds the icon would draw at zero size.
                logo.setBounds(0, 0, logo.getIntrinsicWidth(),
                        logo.getIntrinsicHeight());
                row.setCompoundDrawables(logo, null, null, null);
            }
            return row;
        }
    }

}
