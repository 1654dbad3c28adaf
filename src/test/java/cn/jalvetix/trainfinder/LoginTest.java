package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cn.jalvetix.commen.utils.CoreCommonUtils;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFLoginFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFMyTransitActivity;
import cn.jalvetix.trainfinder.activity.train.TFUserInfoShowEditActivity;
import android.widget.TextView;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Logging in to the railway account with its password and the verify code the site drew. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		// The rules the start screen loads; fragments close the app when they are missing.
		BundledRules.load();
		SignIn.logout();
	}

	@Test
	public void theAccountLogsInWithItsPasswordAndTheCode() throws Exception {
		Activity activity = SignIn.tap("test", "test123");
		Waits.until(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("test", TrainOrderSession.getLoginUser().userName);
		assertEquals("张伟", TrainOrderSession.getLoginUser().realName);
		assertTrue(TrainOrderSession.hasLoginUserName());
	}

	@Test
	public void aWrongPasswordShowsTheSitesMessage() throws Exception {
		Activity activity = SignIn.tap("test", "wrong");
		Waits.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(activity.isFinishing());
		assertFalse(TrainOrderSession.hasLoginUserName());
	}

	@Test
	public void logoutFromTheMenuClearsTheSession() throws Exception {
		Activity activity = SignIn.tap("test", "test123");
		Waits.until(activity::isFinishing);
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		View loginButton = main.findViewById(R.id.main_group_btn_login);
		TextView name = (TextView) main.findViewById(R.id.main_group_btn_logined_name_text);
		assertEquals(View.GONE, loginButton.getVisibility());
		assertTrue(name.isShown());
		assertEquals("张伟", name.getText().toString());

		main.findViewById(R.id.main_group_btn_logout).performClick();

		assertEquals(View.VISIBLE, loginButton.getVisibility());
		assertFalse(name.isShown());
		assertEquals("登录", ((TextView) loginButton).getText().toString());
		assertFalse(TrainOrderSession.hasLoginUserName());
		assertEquals(null, SignIn.session());
	}

	@Test
	public void theLoginTabLogsInForTheMenu() throws Exception {
		// "Prefer login" on: with nobody logged in the first tab is the older login page.
		ContextSaveUtils.saveSharePre("key_sp_name", "key_sp_key_prefer_login_open", true);
		try {
			Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
			Waits.until(() -> main.findViewById(R.id.login_button).isEnabled() && RegisterTest.code() != null);
			((EditText) main.findViewById(R.id.username_text)).setText("lily");
			((EditText) main.findViewById(R.id.password_text)).setText("pass456");
			((EditText) main.findViewById(R.id.verify_text)).setText(RegisterTest.code());
			main.findViewById(R.id.login_button).performClick();

			TextView name = (TextView) main.findViewById(R.id.main_group_btn_logined_name_text);
			Waits.until(name::isShown);
			assertEquals("王丽", name.getText().toString());
			// 12306账号信息 reads the account through the scripts, in the session the login tab signed in.
			main.findViewById(R.id.main_group_btn_user_info_12306).performClick();
			Activity profile = Robolectric.buildActivity(TFUserInfoShowEditActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			View root = profile.findViewById(android.R.id.content);
			Waits.until(() -> Views.texts(root).contains("420101198805060047"));
		} finally {
			ContextSaveUtils.saveSharePre("key_sp_name", "key_sp_key_prefer_login_open", false);
		}
	}

	@Test
	public void theMenusRailwayLoginAtNightShowsTheNoticeAndByDayTheLoginScreen() throws Exception {
		// The railway's time as the app keeps it from the site's: 23:30 Beijing time, whatever the machine's clock.
		Application app = RuntimeEnvironment.getApplication();
		Calendar beijing = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		beijing.set(Calendar.HOUR_OF_DAY, 23);
		beijing.set(Calendar.MINUTE, 30);
		CoreCommonUtils.saveTimeDeltaCompareTo12306(app, String.valueOf(beijing.getTimeInMillis()));
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		main.findViewById(R.id.main_tab_more).performClick();
		SignIn.loginType(main, R.string.pur_titile_menu_select_item_login_type_12306);
		Button goOn = Views.confirmButton();
		assertEquals("继续", goOn.getText().toString());
		assertTrue(Views.texts(goOn.getRootView()).contains("12306在23点后暂停售票"));
		goOn.performClick();
		assertTrue(main.findViewById(R.id.main_tab_search).isSelected());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		beijing.set(Calendar.HOUR_OF_DAY, 12);
		CoreCommonUtils.saveTimeDeltaCompareTo12306(app, String.valueOf(beijing.getTimeInMillis()));
		SignIn.loginType(main, R.string.pur_titile_menu_select_item_login_type_12306);
		assertEquals(TFLoginFragActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLoginMyTransitAsksForOpensMyTransit() throws Exception {
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		main.findViewById(R.id.main_group_btn_my_transit).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals("launch_from_my_transit", login.getStringExtra("key_launch_from"));

		Activity screen = SignIn.tap(login, "test", "test123");
		Waits.until(screen::isFinishing);
		assertEquals(TFMyTransitActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theProfileShowsTheAccountAndKeepsAnEditedEmail() throws Exception {
		SignIn.screen("lily", "pass456");
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		main.findViewById(R.id.main_group_btn_user_info_12306).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity profile = Robolectric.buildActivity(TFUserInfoShowEditActivity.class, intent).setup().get();
		View root = profile.findViewById(android.R.id.content);
		List<EditText> fields = Views.find(root, EditText.class);
		Waits.until(() -> fields.get(0).getText().length() > 0);
		assertTrue(Views.texts(root).contains("lily"));
		assertTrue(Views.texts(root).contains("王丽"));
		assertTrue(Views.texts(root).contains("420101198805060047"));

		String email = "wangli" + System.nanoTime() % 10000 + "@mail.example";
		fields.get(0).setText(email);
		fields.get(1).setText("pass456");
		Views.find(root, Button.class).get(0).performClick();
		Waits.until(() -> profile.getString(R.string.account_user_info_saved).equals(ShadowToast.getTextOfLatestToast()));

		Activity again = Robolectric.buildActivity(TFUserInfoShowEditActivity.class, intent).setup().get();
		EditText emailField = Views.find(again.findViewById(android.R.id.content), EditText.class).get(0);
		Waits.until(() -> emailField.getText().length() > 0);
		assertEquals(email, emailField.getText().toString());
	}
}
