/*
 * Builds the side menu and switches its entries between three states: logged in to 12306, logged
 * in with a purchase account, or logged out. On every onResume, refreshMenu updates the temporary
 * user id in TrainOrderSession, asks the presenter for a temporary user id, and then shows or
 * hides the login, logout and 12306 profile entries. Clicks go through one onClick switch to
 * activities chosen by the current login state, with dialogs for choosing a login type and for
 * prompting purchase users. The presenter comes from ControlFactory and is cast to
 * SubmitOrderView, which refreshMenu depends on.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderListActivity;
import cn.jalvetix.trainfinder.activity.purchasing.PurUserSysLoginActivity;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.purchasing.SubmitOrderView;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.callback.purchasing.SubmitOrderCallback;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;
import cn.jalvetix.trainfinder.widget.LoginTypeDialog;

import com.jalvetix.trainPlatform.domain.TFUserItem;

/**
 * Passes itself as the SubmitOrderCallback when its presenter is created; onSubmitResult does
 * nothing here.
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener, SubmitOrderCallback {

    private View loginButton;
    private ViewGroup loggedInLayout;
    private TextView loggedInTitleText;
    private TextView loggedInNameText;
    private View ordersButton;
    private View favButton;
    private View userInfo12306Button;
	private View logoutButton;
    private View userInfo12306Divider;
    private View logoutDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tf_pur_menu_fragment_layout, null);

        initViews(rootView);

        return rootView;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The base class stores this result in presenter, which refreshMenu casts to
        // SubmitOrderView.
        return createMenuPresenter();
    }

    private void initViews(View rootView) {
        onInitViews();

        rootView.findViewById(R.id.main_group_btn_orders).setOnClickListener(this);
        rootView.findViewById(R.id.main_group_btn_fav).setOnClickListener(this);
        rootView.findViewById(R.id.main_group_btn_passenger_contact).setOnClickListener(this);
        rootView.findViewById(R.id.main_group_btn_logout).setOnClickListener(this);
        rootView.findViewById(R.id.main_group_btn_my_transit).setOnClickListener(this);

        loginButton = rootView.findViewById(R.id.main_group_btn_login);
        loginButton.setOnClickListener(this);

        loggedInLayout = (ViewGroup)rootView.findViewById(R.id.main_group_logined_layout);
        loggedInTitleText = (TextView)rootView.findViewById(R.id.main_group_btn_logined_title_text);
        loggedInNameText = (TextView)rootView.findViewById(R.id.main_group_btn_logined_name_text);

        ordersButton = rootView.findViewById(R.id.main_group_btn_orders);
        ordersButton.setOnClickListener(this);
        favButton = rootView.findViewById(R.id.main_group_btn_fav);
        favButton.setOnClickListener(this);
        userInfo12306Button = rootView.findViewById(R.id.main_group_btn_user_info_12306);
        userInfo12306Divider = rootView.findViewById(R.id.main_group_btn_user_info_12306_divider);
        userInfo12306Button.setOnClickListener(this);
        rootView.findViewById(R.id.main_group_btn_logout).setOnClickListener(this);
        logoutButton = rootView.findViewById(R.id.main_group_btn_logout);
        logoutButton.setOnClickListener(this);
        logoutDivider = rootView.findViewById(R.id.main_group_btn_logout_divider);
    }

    private void onInitViews() {
        // empty
    }

    /**
     * Runs on every resume so the menu reflects logins and logouts done in other activities.
     */
    public void onResume() {
        super.onResume();

        LogUtil.debug("TFMenuFragment", "onResume()");
        refreshMenu();
    }

    public void refreshMenu() {
        // ANDROID_ID is read on each refresh. requestTempUserId below runs whether or not an id
        // was found.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // 没有 ANDROID_ID 时保留平台给的临时用户 id，其代购订单仍可查
        if (androidId != null) {
            TrainOrderSession.setTempUserId(androidId);
        }

        ((SubmitOrderView) presenter).requestTempUserId();

        // The 12306 login is checked first, so if both a 12306 user and a purchase user are set,
        // the 12306 state is shown and the purchase user is ignored.
        if (TrainOrderSession.hasLoginUserName()) {
            TFUserItem user = TrainOrderSession.getLoginUser();
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedInTitleText.setText(R.string.pur_titile_menu_select_item_login_type_12306);
            // The 12306 state shows the profile's real name, while the purchase state shows the
            // account name.
            loggedInNameText.setText(user.realName);
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            logoutDivider.setVisibility(View.VISIBLE);

            userInfo12306Button.setVisibility(View.VISIBLE);
            userInfo12306Divider.setVisibility(View.VISIBLE);
        } else if (TrainOrderSession.hasPurchaseUserName()) {
            TFUserItem user = TrainOrderSession.getPurchaseUser();
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedInTitleText.setText(R.string.pur_titile_menu_select_item_login_type_ika);
            loggedInNameText.setText(user.userName);
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            logoutDivider.setVisibility(View.VISIBLE);

            userInfo12306Button.setVisibility(View.GONE);
            userInfo12306Divider.setVisibility(View.GONE);
        } else {
            // Logged out: only the login entry is visible, and both the logout and the 12306
            // profile entries are hidden.
            loggedInLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
            logoutDivider.setVisibility(View.GONE);

            userInfo12306Button.setVisibility(View.GONE);
            userInfo12306Divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubmitResult(boolean result, String message) {
        // empty
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_group_btn_login:
                UmengAnalytics.onEvent(activity, "click_menu_frag_to_login");
                openLoginDialog();
                break;

            case R.id.main_group_btn_orders:
                UmengAnalytics.onEvent(activity, "click_menu_frag_to_orders");

                // The order lists need the network. Without it a toast is shown and the method
                // returns before any activity starts.
                if (!BaseActivity.isNetworkAvailable()) {
                    ToastUtil.showWarning(AppContext.getContext(),
                            getString(R.string.tf_tips_please_conntect_network_first));
                    return;
                }

                // A 12306 login opens the 12306 order list. Otherwise, including when logged out,
                // the purchase order list opens.
                if (TrainOrderSession.hasLoginUserName()) {
                    TFOrderListFragActivity.start(activity);
                } else {
                    PurOrderListActivity.start(activity);
                }
                break;

            case R.id.main_group_btn_fav:
                UmengAnalytics.onEvent(activity, "click_menu_frag_to_fav");
                TFFavoritesTrainsActivity.start(activity);
                break;

            case R.id.main_group_btn_passenger_contact:
                TFPassengerShowActivity.start(activity, true, true);
                break;

            case R.id.main_group_btn_user_info_12306:
                TFUserInfoShowEditActivity.start(activity);
                break;

            case R.id.main_group_btn_my_transit:

                // The transit page needs a 12306 login. A purchase user must confirm a prompt,
                // which clears the purchase user and resets ControlEvents before opening the 12306
                // login. A logged-out user goes straight to login. Both launches tag the intent
                // with launch_from_my_transit and use request code 1.
                if (TrainOrderSession.hasLoginUserName()) {
                    TFMyTransitActivity.start(activity);
                } else {
                    // Purchase users are asked to log in to 12306 first.
                    if (TrainOrderSession.hasPurchaseUserName()) {
                        ConfirmDialog.createPrompt(activity, new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                TrainOrderSession.setPurchaseUser((TFUserItem) null);
                                ControlEvents.reset();
                                Intent intent = new Intent(activity, TFLoginFragActivity.class);
                                intent.putExtra("key_launch_from", "launch_from_my_transit");
                                startActivityForResult(intent, 1);
                            }

                            @Override
                            public void onCancel() {
                                // empty
                            }

                            @Override
                            public void onClose() {
                                // empty
                            }
                        }, activity.getResources().getString(R.string.trainfinder2_transit_login_prompt)).show();
                    } else {
                        Intent intent = new Intent(activity, TFLoginFragActivity.class);
                        intent.putExtra("key_launch_from", "launch_from_my_transit");
                        startActivityForResult(intent, 1);
                    }
                }

                break;

            case R.id.main_group_btn_logout:
                UmengAnalytics.onEvent(activity, "click_menu_frag_to_logout");

                Activity parent = activity;
                // Logout is handled by the host and only happens when the host is a
                // TFMainFragActivity.
                if (parent != null && parent instanceof TFMainFragActivity) {
                    ((TFMainFragActivity) parent).logout();
                }

                break;
        }
    }

    /**
     * Offers purchase login or 12306 login. When NetworkUtils.isServiceClosed is true, the 12306
     * choice shows a notice instead of opening login.
     */
    private void openLoginDialog() {
        LoginTypeDialog dlg = new LoginTypeDialog(activity, new LoginTypeDialog.LoginTypeListener() {

            @Override
            public void onPurchaseLogin() {
                PurUserSysLoginActivity.start(activity);
            }

            @Override
            public void onLogin12306() {
                if (NetworkUtils.isServiceClosed()) {
                    showIkaSlideNotice();
                } else {
                    TFLoginFragActivity.start(activity, "launch_from_search_main");
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {
            }
        }, false);
        dlg.show();
    }

    /**
     * All three listener paths call returnToMain, so any way of dismissing the notice leads back
     * to the main page. The extra button is given a null action.
     */
    private void showIkaSlideNotice() {
        ConfirmDialog dlg = ConfirmDialog.create(activity,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onConfirm() {
                        returnToMain();
                    }

                    @Override
                    public void onCancel() {
                        returnToMain();
                    }

                    @Override
                    public void onClose() {
                        returnToMain();
                    }

                }, R.string.trainfinder2_title_can_not_order_12306_after_23_ika_help_you_for_slide);
        dlg.setButton(getString(R.string.trainfinder2_title_go_on), null);
        dlg.show();
    }

    /**
     * Does nothing unless the host is a TFMainFragActivity.
     */
    private void returnToMain() {
        Activity parent = activity;
        if (parent != null && parent instanceof TFMainFragActivity) {
            ((TFMainFragActivity) parent).showMainPage();
        }
    }

    /**
     * Requests control 82 from ControlFactory with this fragment as callback and casts it to
     * SubmitOrderView. If the factory returned another type, the cast would throw
     * ClassCastException.
     */
    protected SubmitOrderView createMenuPresenter() {
        return (SubmitOrderView)ControlFactory.create(activity).
                getControl(82, this);
    }

}
