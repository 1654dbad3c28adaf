package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.widget.TFAdvIka;

import com.jalvetix.trainPlatform.domain.TFUserItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Main screen: the left menu (MenuFragment) in a SlidingMenu and five tabs. The first tab holds
 * the search page, or the 12306 login page when "prefer login" is on and nobody is logged in.
 */
public class TFMainFragActivity extends FragmentActivity implements View.OnClickListener {

	private static final String tag = "TFMainFragActivity";

	private SlidingMenu mSlidingMenu;
	private MenuFragment mMenuFragment;
	private int mCurrentTabId;

	private static final int[] TAB_IDS = { R.id.main_tab_search, R.id.main_tab_phone_dialer,
			R.id.main_tab_agents, R.id.main_tab_more_app, R.id.main_tab_more };

	public static void start(Context context) {
		Intent intent = new Intent(context, TFMainFragActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void launch(Context context) {
		start(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_main_frag_activity);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.main_sliding_menu);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		mMenuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_menu_frame, mMenuFragment).commit();
		gotoLoginOrSearchMain(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSlidingMenuToAdv();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mCurrentTabId) {
			return;
		}
		switch (v.getId()) {
		case R.id.main_tab_search:
			gotoLoginOrSearchMain(false);
			break;
		case R.id.main_tab_phone_dialer:
			showTab(R.id.main_tab_phone_dialer, new TFPhoneDialerFragment());
			break;
		case R.id.main_tab_agents:
			showTab(R.id.main_tab_agents, new TFAgentsFragment());
			break;
		case R.id.main_tab_more_app:
			showTab(R.id.main_tab_more_app, new TFMoreAppFragment());
			break;
		case R.id.main_tab_more:
			showTab(R.id.main_tab_more, new TFMoreFragmentNew());
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the first tab. isSkipLogin is true when the user left the login page with its back
	 * button; otherwise the login page is shown only when "prefer login" is on and nobody is
	 * logged in.
	 */
	public void gotoLoginOrSearchMain(boolean isSkipLogin) {
		boolean isPreferLogin = ContextSaveUtils.getSharePreBoolean("key_sp_name", "key_sp_key_prefer_login_open");
		if (!isSkipLogin && isPreferLogin && !CacheUtils.isLoginJudgeByUserData()) {
			showTab(R.id.main_tab_search, new TFLoginFragment());
		} else {
			showTab(R.id.main_tab_search, new TFSearchMainFragment());
		}
		// After a login or logout on this screen the menu shows who is logged in.
		if (mMenuFragment.isResumed()) {
			mMenuFragment.refreshMenu();
		}
	}

	/**
	 * Logs out the 12306 user and the purchase user, then goes back to the first tab.
	 */
	public void logout() {
		TrainOrderSession.clearLoginCredentials();
		TrainOrderSession.setPurchaseUser((TFUserItem) null);
		TrainOrderSession.setPassengerList(null);
		CacheUtils.clearAllCache();
		// The site session's cookies, which the older pages share (SearchMainControl.logoutClearCookie).
		cn.jalvetix.trainfinder.TrainJsEngine.getInstance().clearCookies();
		gotoLoginOrSearchMain(false);
	}

	public void showMainPage() {
		gotoLoginOrSearchMain(true);
	}

	private void showTab(int tabId, Fragment fragment) {
		mCurrentTabId = tabId;
		for (int id : TAB_IDS) {
			findViewById(id).setSelected(id == tabId);
		}
		FragmentManager fragMgr = getSupportFragmentManager();
		fragMgr.beginTransaction().replace(R.id.main_content_frame, fragment).commit();
		fragMgr.executePendingTransactions();
		setSlidingMenuToAdv();
	}

	/**
	 * The banners in the search and login pages switch the menu's touch mode while they scroll.
	 */
	private void setSlidingMenuToAdv() {
		TFAdvIka adv = (TFAdvIka) findViewById(R.id.gallery_advertisement_in_search_main);
		if (adv != null) {
			adv.setSlidingMenu(mSlidingMenu);
		}
		adv = (TFAdvIka) findViewById(R.id.gallery_advertisement);
		if (adv != null) {
			adv.setSlidingMenu(mSlidingMenu);
		}
	}
}
