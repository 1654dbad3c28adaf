/*
 * Lets the user search for agencies near an address within a chosen radius, lists the results, and
 * opens a map app when one is tapped. A presenter created through PresenterFactory locates the
 * device and runs searches, then reports back through onLocationAddress, onAgenciesLoaded and
 * onLocateFailed. The screen switches between an edit panel (address field, five radius buttons,
 * OK and cancel) and a summary panel showing the searched address and radius; setLocationEditMode
 * does the switching. A picked radius is held in tempSearchRadius and copied to searchRadius only
 * when a search is submitted, so cancelling restores the last submitted value.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.KeyboardUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.PresenterFactory;
import cn.jalvetix.trainfinder.control.presenter.AgencyListener;
import cn.jalvetix.trainfinder.model.adapter.AgencyListAdapter;
import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.ui.view.AgencyView;

import java.text.DecimalFormat;
import java.util.List;

public class TFAgentsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AgencyView {

    /**
     * Created with no data and attached to the list only once results arrive in onAgenciesLoaded.
     */
    private AgencyListAdapter adapter;
    private ListView listView;
    private View loadingView;

    /**
     * 地址查询设置界面
     */
    private int searchRadius = 5000;
    /**
     * Radius picked in the edit panel but not yet submitted, in metres. It only ever takes the
     * button values 500, 1000, 2000, 5000 or 10000, or a copy of searchRadius, which starts at
     * 5000.
     */
    private int tempSearchRadius = 5000;
    /**
     * Set when a search is submitted and cleared on cancel; it decides which way
     * setLocationEditMode(false) syncs the address text.
     */
    private boolean hasPendingSearch = false;
    /**
     * 显示定位信息
     */
    private TextView locationDescView;
    private TextView radiusView;
    private EditText addressEdit;
    private ViewGroup locationLayout;
    private ViewGroup locationEditLayout;
    /**
     * The buttons stand for 500, 1000, 2000, 5000 and 10000 metres, in that order.
     */
    private View radiusBtn1, radiusBtn2, radiusBtn3, radiusBtn4, radiusBtn5;
    /**
     * Shown instead of the list when a search returns nothing.
     */
    private View noContentTipsView;

    @Override
    protected BasePresenter createPresenter() {
        // The base class stores this presenter; the click handlers cast it back to AgencyListener.
        return createPresenter5();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, TFAgentsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_agent_fragment);

        adapter = new AgencyListAdapter(this, null);

        ((TextView) findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_agency);

        locationDescView = (TextView) findViewById(R.id.agency_location_desc);
        radiusView = (TextView) findViewById(R.id.agency_location_radius);
        // With the default of 5000 m, the label reads "5.0" followed by the kilometre suffix.
        showSearchRadius(searchRadius);

        addressEdit = (EditText) findViewById(R.id.tf_agency_location_edit_address);
        locationLayout = (ViewGroup) findViewById(R.id.agency_loaction_parent_layout);
        locationEditLayout = (ViewGroup) findViewById(R.id.agency_loaction_edit_parent_layout);
        findViewById(R.id.agency_location_edit_btn).setOnClickListener(this);
        radiusBtn1 = findViewById(R.id.agency_location_radius_btn_1);
        radiusBtn1.setOnClickListener(this);
        radiusBtn2 = findViewById(R.id.agency_location_radius_btn_2);
        radiusBtn2.setOnClickListener(this);
        radiusBtn3 = findViewById(R.id.agency_location_radius_btn_3);
        radiusBtn3.setOnClickListener(this);
        radiusBtn4 = findViewById(R.id.agency_location_radius_btn_4);
        radiusBtn4.setOnClickListener(this);
        radiusBtn5 = findViewById(R.id.agency_location_radius_btn_5);
        radiusBtn5.setOnClickListener(this);
        noContentTipsView = findViewById(R.id.agency_location_no_content_tips_view);

        findViewById(R.id.agency_current_position_btn).setOnClickListener(this);
        findViewById(R.id.agency_edit_search_parameter_cancel).setOnClickListener(this);
        findViewById(R.id.agency_edit_search_parameter_ok).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.agents_list);
        loadingView = findViewById(R.id.agents_list_loading);

        // Both panels are hidden first, then setLocationEditMode(true) shows the edit panel with
        // the 5000 m button highlighted and the loading view hidden.
        locationLayout.setVisibility(View.GONE);
        locationEditLayout.setVisibility(View.GONE);
        setLocationEditMode(true);
    }

    /**
     * Converts metres to kilometres with one decimal place: 500 gives "0.5" and 10000 gives
     * "10.0".
     */
    private void showSearchRadius(int radius) {
        float tempRadius = Float.valueOf(radius) / 1000f;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String p = decimalFormat.format(tempRadius);// format 返回的是字符串

        radiusView.setText(p
                + getString(R.string.trainfinder2_value_agency_radius_kilometres));
    }

    @Override
    public void onClick(View view) {
        // The radius buttons only change the pending value and refresh the highlight; nothing is
        // searched until OK is pressed.
        switch (view.getId()) {
            case R.id.agency_location_edit_btn:
                setLocationEditMode(true);
                break;
            case R.id.agency_location_radius_btn_1:
                tempSearchRadius = 500;
                setLocationEditMode(true);
                break;
            case R.id.agency_location_radius_btn_2:
                tempSearchRadius = 1000;
                setLocationEditMode(true);
                break;
            case R.id.agency_location_radius_btn_3:
                tempSearchRadius = 2000;
                setLocationEditMode(true);
                break;
            case R.id.agency_location_radius_btn_4:
                tempSearchRadius = 5000;
                setLocationEditMode(true);
                break;
            case R.id.agency_location_radius_btn_5:
                tempSearchRadius = 10000;
                setLocationEditMode(true);
                break;
            case R.id.agency_current_position_btn:
                // The field is cleared while locating. The result arrives through
                // onLocationAddress, which fills both the summary and this field; a failure
                // arrives through onLocateFailed.
                addressEdit.setText("");
                ((AgencyListener) presenter).locateCurrentPosition();
                KeyboardUtil.hideSoftInput(TFAgentsActivity.this, addressEdit);
                break;
            case R.id.agency_edit_search_parameter_ok:
                // The trimmed address must be at least two characters. " A " trims to "A" (length
                // 1), so a tip is shown and the edit panel stays open.
                if (addressEdit.getText().toString().trim().length() > 1) {
                    hasPendingSearch = true;
                    LogUtil.debug("TFAgentsActivity", "mSearchRadius=" + searchRadius
                            + ", mTempSearchRadius=" + tempSearchRadius);
                    if (searchRadius != tempSearchRadius) {
                    }
                    if (!addressEdit.getText().toString()
                            .equals(locationDescView.getText().toString())) {

                    }
                    // Commits the pending radius. The presenter receives it as a decimal string,
                    // such as "2000", together with the untrimmed address text.
                    searchRadius = tempSearchRadius;
                    ((AgencyListener) presenter).searchAgencies("" + searchRadius,
                            addressEdit.getText().toString());

                    // Old results are cleared, and the list and empty tip are hidden, so only the
                    // loading view shows until onAgenciesLoaded runs.
                    adapter.setData(null);
                    listView.setVisibility(View.GONE);
                    noContentTipsView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideSoftInput(TFAgentsActivity.this, addressEdit);
                    // Because hasPendingSearch is now true, switching to the summary copies the
                    // typed address into the summary text.
                    setLocationEditMode(false);
                } else {
                    ToastUtil.showTips(
                            TFAgentsActivity.this,
                            getString(R.string.trainfinder2_tips_input_your_address_or_after_locate_success));
                }
                break;
            case R.id.agency_edit_search_parameter_cancel:
                // Discards the unsubmitted radius, so the highlight returns to the last submitted
                // value; the edit panel stays open.
                hasPendingSearch = false;
                tempSearchRadius = searchRadius;
                setLocationEditMode(true);
                break;

            default:
                break;
        }
    }

    /**
     * In edit mode, exactly one radius button gets the pressed background, chosen by
     * tempSearchRadius, and the other four have their backgrounds removed. In summary mode, the
     * radius label always shows the committed searchRadius.
     */
    private void setLocationEditMode(boolean editMode) {
        if (editMode) {

            locationLayout.setVisibility(View.GONE);
            locationEditLayout.setVisibility(View.VISIBLE);
            // The loading view is hidden while editing, even if a search is still running.
            loadingView.setVisibility(View.GONE);

            if (500 == tempSearchRadius) {
                radiusBtn1.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                radiusBtn2.setBackgroundDrawable(null);
                radiusBtn3.setBackgroundDrawable(null);
                radiusBtn4.setBackgroundDrawable(null);
                radiusBtn5.setBackgroundDrawable(null);
            } else if (1000 == tempSearchRadius) {
                radiusBtn1.setBackgroundDrawable(null);
                radiusBtn2.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                radiusBtn3.setBackgroundDrawable(null);
                radiusBtn4.setBackgroundDrawable(null);
                radiusBtn5.setBackgroundDrawable(null);
            } else if (2000 == tempSearchRadius) {
                radiusBtn1.setBackgroundDrawable(null);
                radiusBtn2.setBackgroundDrawable(null);
                radiusBtn3.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                radiusBtn4.setBackgroundDrawable(null);
                radiusBtn5.setBackgroundDrawable(null);
            } else if (5000 == tempSearchRadius) {
                radiusBtn1.setBackgroundDrawable(null);
                radiusBtn2.setBackgroundDrawable(null);
                radiusBtn3.setBackgroundDrawable(null);
                radiusBtn4.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                radiusBtn5.setBackgroundDrawable(null);
            } else if (10000 == tempSearchRadius) {
                radiusBtn1.setBackgroundDrawable(null);
                radiusBtn2.setBackgroundDrawable(null);
                radiusBtn3.setBackgroundDrawable(null);
                radiusBtn4.setBackgroundDrawable(null);
                radiusBtn5.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
            }

        } else {
            // After a submitted search, the summary shows the typed address; otherwise the edit
            // field is reset to the current summary text.
            locationLayout.setVisibility(View.VISIBLE);
            locationEditLayout.setVisibility(View.GONE);
            if (hasPendingSearch) {
                locationDescView.setText(addressEdit.getText().toString());
            } else {
                addressEdit.setText(locationDescView.getText());
            }
            showSearchRadius(searchRadius);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The item is read from the list's own adapter by position.
        AgencyItem bookAgentItem = (AgencyItem) adapterView.getAdapter().getItem(position);
        // Items missing either coordinate are ignored and nothing happens.
        if (bookAgentItem != null && bookAgentItem.lat != null && bookAgentItem.lng != null) {
            StringBuilder uriBuilder = new StringBuilder();
            // Builds a geo URI such as "geo:<lat>,<lng>?q=<encoded address>". If no app can open
            // it, the exception is caught and a "no map app" tip is shown.
            uriBuilder.append("geo:").append(bookAgentItem.lat).append(",")
                    .append(bookAgentItem.lng).append("?q=").append(Uri.encode(bookAgentItem.address));
            LogUtil.debug("TFAgentsActivity", "onItemClick():" + uriBuilder.toString());
            try {
                Uri uri = Uri.parse(uriBuilder.toString());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtil.showMessage(TFAgentsActivity.this,
                        getString(R.string.trainfinder2_tips_agents_no_map_app));
            }
        }

    }

    @Override
    public void onLocationAddress(String address) {
        if (locationDescView == null || address == null) {
            return;
        }
        locationDescView.setText(address);
        addressEdit.setText(address);
    }

    @Override
    public void onAgenciesLoaded(List<AgencyItem> agencies) {
        // A non-empty result binds the adapter and the tap listener, then shows the list. A null
        // or empty result shows the no-content tip instead.
        if (listView != null && loadingView != null && agencies != null && agencies.size() > 0) {
            adapter.setData(agencies);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            noContentTipsView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noContentTipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLocateFailed() {
        // Only a tip is shown; the panels and fields stay as they were.
        ToastUtil.showTips(TFAgentsActivity.this, getString(R.string.trainfinder2_tips_locate_falied));
    }

    protected AgencyListener createPresenter5() {
        // The activity is passed in as the view that receives the presenter's callbacks.
        AgencyListener agencyListener = (AgencyListener) PresenterFactory.getInstance(this)
                .create(38, this);
        return agencyListener;
    }

}
