/*
 * Screen that searches for agencies around an address within a chosen radius and lists them. In an
 * edit panel the user types an address and picks one of five radii. OK commits the radius, asks
 * the IAgentsControl presenter for agents and shows a loading view, while the current-position
 * button asks the presenter for the address. The presenter answers through
 * getCurrentLocationDescDone, getAgentsDone and getLocationFail, which fill the labels or switch
 * between the list, empty-result and loading views. Tapping a listed agency opens a geo URI in a
 * map app.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.common.IAgentsControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontrollerback.common.IAgentsControlBack;
import cn.jalvetix.trainfinder.model.adapter.AgencyListAdapter;
import cn.jalvetix.trainfinder.model.item.AgencyItem;

import java.text.DecimalFormat;
import java.util.List;

public class TFAgentsFragment extends BaseFragment<IAgentsControl> implements IAgentsControlBack, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String tag = "TFAgentsFragment";

    private EditText mEditAddress;
    private AgencyListAdapter mAgencyListAdapter;
    private View mIsLoadingView;
    private ListView mListView;
    private TextView locationText;
    private TextView mRadiusTextView;
    private View mNoAgencyListView;
    private ViewGroup mLoacationParent;
    private ViewGroup mEditLocationParent;
    private View mBtnRadius500;
    private View mBtnRadius1000;
    private View mBtnRadius2000;
    private View mBtnRadius5000;
    private View mBtnRadius10000;

    /**
     * Committed radius in metres, shown in the summary and sent with each search; only the OK
     * button changes it.
     */
    private int mSearchRadius = 5000;
    /**
     * Radius picked in the edit panel but not yet committed; cancel resets it to mSearchRadius,
     * and it decides which radius button is highlighted.
     */
    private int mTempSearchRadius = 5000;
    /**
     * Records whether the edit panel was last closed with OK, which decides which way the address
     * text is copied in toggleChangeEditSearchParamView.
     */
    private boolean mIsEditFromBtnOk = false;
    private boolean mIsHadLocatedDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.tf_agent_fragment, null);
        // The adapter starts with no data; getAgentsDone fills it and only then attaches it to the
        // list.
        mAgencyListAdapter = new AgencyListAdapter(mParentActivity, null);

        baseView.findViewById(R.id.head_back_btn_parent_layout).setVisibility(View.GONE);
        ((TextView) baseView.findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_agency);

        locationText = (TextView) baseView.findViewById(R.id.agency_location_desc);
        mRadiusTextView = (TextView) baseView.findViewById(R.id.agency_location_radius);
        // The summary shows the default 5000 m as 5.0 followed by the kilometre string before any
        // search has run.
        setRadiusText(mSearchRadius);
        mEditAddress = (EditText) baseView.findViewById(R.id.tf_agency_location_edit_address);
        mLoacationParent = (ViewGroup) baseView.findViewById(R.id.agency_loaction_parent_layout);
        mEditLocationParent = (ViewGroup) baseView.findViewById(R.id.agency_loaction_edit_parent_layout);

        baseView.findViewById(R.id.agency_location_edit_btn).setOnClickListener(this);

        mBtnRadius500 = baseView.findViewById(R.id.agency_location_radius_btn_1);
        mBtnRadius500.setOnClickListener(this);
        mBtnRadius1000 = baseView.findViewById(R.id.agency_location_radius_btn_2);
        mBtnRadius1000.setOnClickListener(this);
        mBtnRadius2000 = baseView.findViewById(R.id.agency_location_radius_btn_3);
        mBtnRadius2000.setOnClickListener(this);
        mBtnRadius5000 = baseView.findViewById(R.id.agency_location_radius_btn_4);
        mBtnRadius5000.setOnClickListener(this);
        mBtnRadius10000 = baseView.findViewById(R.id.agency_location_radius_btn_5);
        mBtnRadius10000.setOnClickListener(this);

        mNoAgencyListView = baseView.findViewById(R.id.agency_location_no_content_tips_view);

        baseView.findViewById(R.id.agency_current_position_btn).setOnClickListener(this);
        baseView.findViewById(R.id.agency_edit_search_parameter_cancel).setOnClickListener(this);
        baseView.findViewById(R.id.agency_edit_search_parameter_ok).setOnClickListener(this);

        mListView = (ListView) baseView.findViewById(R.id.agents_list);

        mIsLoadingView = baseView.findViewById(R.id.agents_list_loading);

        // Both panels start hidden, then the call below opens the edit panel, so no search runs
        // until the user presses OK.
        mLoacationParent.setVisibility(View.GONE);
        mEditLocationParent.setVisibility(View.GONE);

        // and show the edit view
        toggleChangeEditSearchParamView(true);

        return baseView;
    }

    private void setRadiusText(int searchRadius) {
        // Converts metres to kilometres with one decimal: 500 gives 0.5 and 10000 gives 10.0, each
        // followed by the kilometre string resource.
        float agencySearchRadiusF = Float.valueOf(searchRadius) / 1000;
        DecimalFormat df = new DecimalFormat("0.0");
        String radius = df.format(agencySearchRadiusF);
        mRadiusTextView.setText(radius + getString(R.string.trainfinder2_value_agency_radius_kilometres));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.agency_location_edit_btn:
            toggleChangeEditSearchParamView(true);
            break;
        // Radius buttons 1 to 5 map to 500, 1000, 2000, 5000 and 10000 m; each one only sets the
        // pending radius and redraws the panel to move the highlight.
        case R.id.agency_location_radius_btn_1:
            mTempSearchRadius = 500;
            toggleChangeEditSearchParamView(true);
            break;
        case R.id.agency_location_radius_btn_2:
            mTempSearchRadius = 1000;
            toggleChangeEditSearchParamView(true);
            break;
        case R.id.agency_location_radius_btn_3:
            mTempSearchRadius = 2000;
            toggleChangeEditSearchParamView(true);
            break;
        case R.id.agency_location_radius_btn_4:
            mTempSearchRadius = 5000;
            toggleChangeEditSearchParamView(true);
            break;
        case R.id.agency_location_radius_btn_5:
            mTempSearchRadius = 10000;
            toggleChangeEditSearchParamView(true);
            break;
        case R.id.agency_current_position_btn:
            // Clears the typed address before asking the presenter for the current one, which
            // arrives later through getCurrentLocationDescDone.
            mEditAddress.setText("");
            mControl.getAddress();
            DisplayUtils.closeSoftKeyboard(mParentActivity, mEditAddress);
            break;
        case R.id.agency_edit_search_parameter_ok:
            // Needs at least two non-space characters, so "A" or a blank field gets a toast and
            // the panel stays open.
            if (mEditAddress.getText().toString().trim().length()>1){
                mIsEditFromBtnOk = true;

                LogUtils.e(tag, "mSearchRadius=" + mSearchRadius + ", mTempSearchRadius=" + mTempSearchRadius);
                if (mSearchRadius != mTempSearchRadius || !mEditAddress.getText().toString().equals(locationText.getText().toString())) {
                }

                // The pending radius is committed before the request, so the request and the
                // summary label use the same value.
                mSearchRadius = mTempSearchRadius;
                mControl.getAgents(String.valueOf(mSearchRadius), mEditAddress.getText().toString());

                 // Clears old results and leaves only the loading view visible until getAgentsDone
                 // replaces it.
                 mAgencyListAdapter.setData(null);
                 mListView.setVisibility(View.GONE);
                 mNoAgencyListView.setVisibility(View.GONE);
                 mIsLoadingView.setVisibility(View.VISIBLE);
                
                 mIsHadLocatedDone = false;

               DisplayUtils.closeSoftKeyboard(mParentActivity, mEditAddress);
               // Because mIsEditFromBtnOk is now true, closing the panel copies the submitted
               // address into the summary label.
               toggleChangeEditSearchParamView(false);
            }else{
                 DialogUtils.showToastShort(mParentActivity, mParentActivity.getString(R.string.trainfinder2_tips_input_your_address_or_after_locate_success));
            }
            break;
        case R.id.agency_edit_search_parameter_cancel:
            // Cancel drops the pending radius, and with the flag false, closing restores the edit
            // field from the summary label.
            mIsEditFromBtnOk = false;
            mTempSearchRadius = mSearchRadius;
            toggleChangeEditSearchParamView(false);
            break;
        default:
            break;
        }
    }

    /**
     * With true, opens the edit panel and hides the summary and loading views. With false, shows
     * the summary, syncs the address one way or the other and redraws the radius label from the
     * committed value.
     */
    private void toggleChangeEditSearchParamView(boolean show) {
        if (show) {
            mLoacationParent.setVisibility(View.GONE);
            mEditLocationParent.setVisibility(View.VISIBLE);

            mIsLoadingView.setVisibility(View.GONE);

            // Exactly one of the five buttons gets the pressed background; a radius outside these
            // five would leave the old backgrounds untouched.
            if (500 == mTempSearchRadius) {
                mBtnRadius500.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                mBtnRadius1000.setBackgroundDrawable(null);
                mBtnRadius2000.setBackgroundDrawable(null);
                mBtnRadius5000.setBackgroundDrawable(null);
                mBtnRadius10000.setBackgroundDrawable(null);
            } else if (1000 == mTempSearchRadius) {
                mBtnRadius500.setBackgroundDrawable(null);
                mBtnRadius1000.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                mBtnRadius2000.setBackgroundDrawable(null);
                mBtnRadius5000.setBackgroundDrawable(null);
                mBtnRadius10000.setBackgroundDrawable(null);
            } else if (2000 == mTempSearchRadius) {
                mBtnRadius500.setBackgroundDrawable(null);
                mBtnRadius1000.setBackgroundDrawable(null);
                mBtnRadius2000.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                mBtnRadius5000.setBackgroundDrawable(null);
                mBtnRadius10000.setBackgroundDrawable(null);
            } else if (5000 == mTempSearchRadius) {
                mBtnRadius500.setBackgroundDrawable(null);
                mBtnRadius1000.setBackgroundDrawable(null);
                mBtnRadius2000.setBackgroundDrawable(null);
                mBtnRadius5000.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
                mBtnRadius10000.setBackgroundDrawable(null);
            } else if (10000 == mTempSearchRadius) {
                mBtnRadius500.setBackgroundDrawable(null);
                mBtnRadius1000.setBackgroundDrawable(null);
                mBtnRadius2000.setBackgroundDrawable(null);
                mBtnRadius5000.setBackgroundDrawable(null);
                mBtnRadius10000.setBackgroundResource(R.drawable.trainfinder_select_item_pressed_bg);
            }
        } else {
            mLoacationParent.setVisibility(View.VISIBLE);
            mEditLocationParent.setVisibility(View.GONE);

            if (mIsEditFromBtnOk) {
                locationText.setText(mEditAddress.getText().toString());
            } else {
                // Discards unsubmitted typing by restoring the last shown address.
                mEditAddress.setText(locationText.getText());
            }

            setRadiusText(mSearchRadius);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The item comes from the list's own adapter; entries without both coordinates are
        // ignored.
        AgencyItem item = (AgencyItem) arg0.getAdapter().getItem(position);
        if (item != null && item.lat != null && item.lng != null) {
            StringBuilder sb = new StringBuilder();
            // Builds geo:<lat>,<lng>?q=<encoded address> from the item's fields.
            sb.append("geo:").append(item.lat).append(",").append(item.lng).append("?q=").append(Uri.encode(item.address));
            LogUtils.e(tag, "onItemClick():" + sb.toString());
            try {
                // For lat 31.2, lng 121.4 and address "A B", the URI is geo:31.2,121.4?q=A%20B;
                // any exception, such as no activity handling the intent, ends in a toast.
                Uri uri = Uri.parse(sb.toString());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showToast(mParentActivity, getString(R.string.trainfinder2_tips_agents_no_map_app));
            }
        }
    }

    @Override
    public void getCurrentLocationDescDone(String locationDesc) {
        // A null description is ignored; otherwise the summary label and the edit field get the
        // same text, so OK can submit it directly.
        if (locationText != null && locationDesc != null) {
            locationText.setText(locationDesc);
            mEditAddress.setText(locationDesc);
            mIsHadLocatedDone = true;
        }
    }

    @Override
    public void getAgentsDone(List<AgencyItem> listAgencyItem) {
        // Only a non-null, non-empty list is shown; null or size 0 falls through to the
        // empty-state view.
        if (mListView != null && mIsLoadingView != null && listAgencyItem != null && listAgencyItem.size() > 0) {
            mAgencyListAdapter.setData(listAgencyItem);
            mListView.setAdapter(mAgencyListAdapter);
            mListView.setOnItemClickListener(this);

            mIsLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mNoAgencyListView.setVisibility(View.GONE);
        } else {
            mIsLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mNoAgencyListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void getLocationFail() {
        // Shows only a toast; the edit field and labels keep their current text.
        DialogUtils.showToastShort(mParentActivity,mParentActivity.getString(R.string.trainfinder2_tips_locate_falied));
    }

    @Override
    protected IAgentsControl initController() {
        ControlLoader loader = ControlLoader.getInstance(mParentActivity);
        return (IAgentsControl) loader.getController(38, this);
    }
}
