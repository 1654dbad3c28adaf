package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFRegisterActivity;
import cn.jalvetix.trainfinder.activity.train.TFSearchMainFragment;
import cn.jalvetix.trainfinder.model.NetworkManager;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RegisterSite;
import standin.StandIns;

/** Registering an account on the older site from the login tab, then logging in with it there. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		BundledRules.load();
		TrainOrderSession.clearLoginCredentials();
		CacheUtils.clearAllCache();
		app.getSharedPreferences("sp_user_config", 0).edit().clear().commit();
		app.getSharedPreferences("register", 0).edit().clear().commit();
		// The first tab is the login page while nobody is logged in.
		ContextSaveUtils.saveSharePre("key_sp_name", "key_sp_key_prefer_login_open", true);
	}

	/** The code the older site last drew for the app's session (what the user reads off the picture). */
	static String code() {
		for (Cookie c : NetworkManager.instance().get12306Cookie().getCookies()) {
			if (c.getName().equals("SESSION")) {
				return RegisterSite.legacyCode(c.getValue());
			}
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the register form from the login tab and fills it in. */
	private Activity openForm(String name, String password, String confirm) throws Exception {
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		main.findViewById(R.id.textView_login_register_12306).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TFRegisterActivity.class.getName(), intent.getComponent().getClassName());
		Activity form = Robolectric.buildActivity(TFRegisterActivity.class, intent).setup().get();
		Waits.until(() -> form.findViewById(R.id.register).isEnabled() && code() != null);
		type(form, R.id.user_name, name);
		type(form, R.id.user_pwd, password);
		type(form, R.id.confirm_user_pwd, confirm);
		type(form, R.id.voice_search_pwd, "8642");
		type(form, R.id.confirm_voice_search_pwd, "8642");
		type(form, R.id.person_name, "赵敏");
		type(form, R.id.cert_number, "110101199505050028");
		type(form, R.id.mobile_number, "13700000009");
		type(form, R.id.e_mail, "zhaomin@mail.example");
		type(form, R.id.verify_code, code());
		return form;
	}

	/** The dialog that tells of the registration (not the loading one). */
	private static AlertDialog successDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void aNewAccountRegistersAndThenLogsIn() throws Exception {
		String name = "zhaomin" + System.nanoTime() % 100000;
		Activity form = openForm(name, "secret88", "secret88");
		form.findViewById(R.id.register).performClick();
		Waits.until(() -> successDialog() != null);
		assertTrue(Views.texts(successDialog().getWindow().getDecorView()).contains("注册成功"));
		successDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(form::isFinishing);
		assertEquals(TFMainFragActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		// The login tab, with the new account's name and password.
		TFMainFragActivity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		Waits.until(() -> main.findViewById(R.id.login_button).isEnabled() && code() != null);
		type(main, R.id.username_text, name);
		type(main, R.id.password_text, "secret88");
		type(main, R.id.verify_text, code());
		main.findViewById(R.id.login_button).performClick();
		Waits.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
				instanceof TFSearchMainFragment);

		assertTrue(CacheUtils.isLoginJudgeByUserData());
		assertEquals("赵敏", CacheUtils.getUser().realName);
	}

	@Test
	public void aStudentFindsAStationByWhatHeTypes() throws Exception {
		Activity form = openForm("sunli" + System.nanoTime() % 100000, "secret88", "secret88");
		form.findViewById(R.id.passenger_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_list);
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			if (Views.texts(types.getAdapter().getView(i, null, types)).contains("学生")) {
				types.performItemClick(null, i, i);
			}
		}
		assertEquals(View.VISIBLE, form.findViewById(R.id.student_register_model).getVisibility());

		form.findViewById(R.id.station_from).performClick();
		Dialog stations = ShadowDialog.getLatestDialog();
		((TextView) stations.findViewById(R.id.input_station_info)).setText("wuhan");
		stations.findViewById(R.id.button_search_student_stations).performClick();
		ListView list = (ListView) stations.findViewById(R.id.listView_student_stations);
		Waits.until(() -> list.getAdapter().getCount() > 0);
		assertTrue(Views.texts(list.getAdapter().getView(0, null, list)).contains("武汉"));
		list.performItemClick(null, 0, 0);
		stations.findViewById(R.id.register_station_list_ok).performClick();
		assertEquals("武汉", ((TextView) form.findViewById(R.id.station_from)).getText().toString());
	}

	@Test
	public void passwordsThatDifferAreRefusedBeforeSending() throws Exception {
		String name = "qianfang" + System.nanoTime() % 100000;
		Activity form = openForm(name, "secret88", "secret99");
		form.findViewById(R.id.register).performClick();

		assertEquals(form.getString(R.string.trainfinder2_error_input_password_different),
				ShadowToast.getTextOfLatestToast());
		assertEquals(null, successDialog());
	}
}
