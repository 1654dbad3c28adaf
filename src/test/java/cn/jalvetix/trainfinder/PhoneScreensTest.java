package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.jalvetix.trainfinder.activity.train.TFLoginFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFSplashActivity;
import cn.jalvetix.trainfinder.activity.train.TFStationListActivity;
import cn.jalvetix.trainfinder.activity.train.TFSuggestionAcitivity;
import cn.jalvetix.trainfinder.service.train.AutoRedialService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * A user walks the app by touch on a phone of 360 by 740 dp, from the launcher: the tabs, the menu that
 * slides in from the left edge, the search page with its date dialog, station list and pop-up menu, the
 * login screens and the feedback screen. Each touch must land on the control it aims at, and every control
 * on the screens passed is larger than 0 px and lies on the screen, or in a part that scrolls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void eachWayInFromTheStartIsReachedByTouch() throws Exception {
		AutoRedialService redial = Robolectric.buildService(AutoRedialService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AutoRedialService.class), redial.onBind(null));
		Activity splash = Robolectric.buildActivity(TFSplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class, next[0]).setup().get();

		int[] tabs = { R.id.main_tab_phone_dialer, R.id.main_tab_agents, R.id.main_tab_more_app, R.id.main_tab_more,
				R.id.main_tab_search };
		for (int tab : tabs) {
			tap(main.findViewById(tab));
			assertTrue(main.findViewById(tab).isSelected());
			checkControls(main.getWindow().getDecorView());
		}

		// The search page: the date dialog, the station list and the pop-up menu of the login button.
		tap(main.findViewById(R.id.ticket_date_parent));
		View dateDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		checkControls(dateDialog);
		tap(dateDialog.findViewById(R.id.tf_date_widget_btn_next_month));
		ShadowDialog.getLatestDialog().dismiss();
		tap(main.findViewById(R.id.city_from));
		assertStarted(main, TFStationListActivity.class);
		tap(main.findViewById(R.id.search_main_login_in_btn));
		View popup = main.getWindow().getDecorView().getRootView();
		for (View root : windows()) {
			popup = root;
		}
		checkControls(popup);
		tap(popup.findViewById(R.id.pop_menu_fav));

		// The menu slides in from the left edge; its login asks for the account type.
		View content = main.findViewById(R.id.main_content_frame);
		swipe(main.getWindow().getDecorView(), 2, content.getHeight() / 2, 300);
		checkControls(main.findViewById(R.id.main_menu_frame));
		tap(main.findViewById(R.id.main_group_btn_login));
		View types = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		checkControls(types);
		String railway = main.getString(R.string.pur_titile_menu_select_item_login_type_12306);
		for (Button type : Views.find(types, Button.class)) {
			if (railway.equals(type.getText().toString())) {
				tap(type);
			}
		}
		Activity login = Robolectric.buildActivity(TFLoginFragActivity.class, assertStarted(main,
				TFLoginFragActivity.class)).setup().get();
		checkControls(login.getWindow().getDecorView());
		tap(login.findViewById(R.id.username_text));
		tap(login.findViewById(R.id.password_text));
		tap(login.findViewById(R.id.login_button));

		// The more tab's feedback screen.
		swipe(main.getWindow().getDecorView(), 300, content.getHeight() / 2, 20);
		tap(main.findViewById(R.id.main_tab_more));
		tap(main.findViewById(R.id.more_about_suggestion));
		Activity suggestion = Robolectric.buildActivity(TFSuggestionAcitivity.class, assertStarted(main,
				TFSuggestionAcitivity.class)).setup().get();
		checkControls(suggestion.getWindow().getDecorView());
	}

	private static Intent assertStarted(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Touches the middle of the view, which must be shown, on the screen and the first to take the touch. */
	private static void tap(View view) {
		idle();
		assertNotNull(view);
		assertTrue(name(view) + " shown", view.isShown());
		checkPlace(view, false);
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		assertSame(name(view) + " takes the touch", view, target(root, x, y));
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void swipe(View root, float fromX, float y, float toX) {
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	/** The view that a touch at x, y reaches: the topmost clickable view under it, as the views hand it on. */
	private static View target(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth()
				|| y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View hit = target(group.getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		return v.isClickable() || v instanceof EditText ? v : null;
	}

	/** Every control that the window (or a part of it) shows, and each field, is larger than 0 px and lies on the screen. */
	private static void checkControls(View view) {
		idle();
		check(view, false);
	}

	private static void check(View v, boolean scrolls) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.hasOnClickListeners() || v instanceof EditText) {
			checkPlace(v, scrolls);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(((ViewGroup) v).getChildAt(i), scrolls || v instanceof ScrollView || v instanceof AdapterView);
			}
		}
	}

	private static void checkPlace(View v, boolean scrolls) {
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		assertTrue(name(v) + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
		assertTrue(name(v) + " on the screen at " + at[0] + "," + at[1] + " size " + v.getWidth() + "x" + v.getHeight(), scrolls || at[0] >= 0 && at[0] + v.getWidth() <= root.getWidth()
				&& at[1] >= 0 && at[1] + v.getHeight() <= root.getHeight());
	}

	private static Iterable<View> windows() throws Exception {
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		return new java.util.ArrayList<View>((java.util.List<View>) views.get(global));
	}

	private static String name(View v) {
		return v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
