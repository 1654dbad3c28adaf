package cn.jalvetix.trainfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jalvetix.trainfinder.activity.purchasing.PurUserSysLoginActivity;
import cn.jalvetix.trainfinder.activity.train.TFLoginFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeRegion;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountSite;
import standin.FinderSite;

/** Logs in on the login screen, as a user does. */
final class SignIn {

	private SignIn() {
	}

	/** Logs in on the login screen and waits until it has closed, logged in. */
	static void screen(String user, String password) throws Exception {
		Activity activity = tap(user, password);
		Waits.until(activity::isFinishing);
	}

	/** Opens the login screen, waits for the code image, types the name, password and the code drawn, and taps login. */
	static Activity tap(String user, String password) throws Exception {
		return tap(null, user, password);
	}

	/** The same on the login screen as the intent (from the screen that asked) opens it. */
	static Activity tap(Intent intent, String user, String password) throws Exception {
		// The rules the start screen loads; a screen without them closes the app.
		BundledRules.load();
		Activity activity = Robolectric.buildActivity(TFLoginFragActivity.class, intent).setup().get();
		Waits.until(() -> activity.findViewById(R.id.login_button).isEnabled()
				&& session() != null && AccountSite.verifyCode(session()) != null);
		((EditText) activity.findViewById(R.id.username_text)).setText(user);
		((EditText) activity.findViewById(R.id.password_text)).setText(password);
		TFVerifyCodeRegion region = (TFVerifyCodeRegion) activity.findViewById(R.id.tf_login_verify_code_region);
		Views.find(region, EditText.class).get(0).setText(AccountSite.verifyCode(session()));
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	/**
	 * Registers the mobile on the agent platform and logs in with it, on the purchase login screen that
	 * the menu's login type dialog opens. The menu offers a login only with nobody logged in, so whoever
	 * it shows logs out first.
	 */
	static void agent(String mobile, String password) throws Exception {
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		if (!main.findViewById(R.id.main_group_btn_login).isShown()) {
			main.findViewById(R.id.main_group_btn_logout).performClick();
		}
		loginType(main, R.string.pur_titile_menu_select_item_login_type_ika);
		Activity login = Robolectric.buildActivity(PurUserSysLoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		// Register: the captcha drawn, the mobile, then the SMS code sent to it and the password.
		login.findViewById(R.id.pur_login_textView_login_register).performClick();
		ImageView captcha = (ImageView) login.findViewById(R.id.pur_register_captcha)
				.findViewById(R.id.verify_code_view_image);
		Waits.until(() -> captcha.getDrawable() != null);
		text(login, R.id.pur_register_mobile_as_username_text, mobile);
		text(login, R.id.pur_captcha_text, FinderSite.lastCaptcha());
		login.findViewById(R.id.pur_commit_captcha_button).performClick();
		View registerPage = login.findViewById(R.id.pur_register_page);
		Waits.until(() -> registerPage.getVisibility() == View.VISIBLE);
		login.findViewById(R.id.pur_register_get_sms_code_button).performClick();
		Waits.until(() -> FinderSite.smsCode(mobile) != null);
		text(login, R.id.pur_register_password_text, password);
		text(login, R.id.pur_register_sms_code_text, FinderSite.smsCode(mobile));
		login.findViewById(R.id.pur_register_register_button).performClick();
		View loginPage = login.findViewById(R.id.pur_login_page);
		Waits.until(() -> loginPage.getVisibility() == View.VISIBLE);

		text(login, R.id.pur_login_mobile_as_username_text, mobile);
		text(login, R.id.pur_login_password_text, password);
		login.findViewById(R.id.pur_login_login_button).performClick();
		Waits.until(login::isFinishing);
	}

	/** The menu's 登录, then the login type with this text in the dialog it opens. */
	static void loginType(Activity main, int typeId) {
		main.findViewById(R.id.main_group_btn_login).performClick();
		String text = main.getString(typeId);
		for (Button type : Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class)) {
			if (text.equals(type.getText().toString())) {
				type.performClick();
			}
		}
	}

	/** Logs out on the menu of the main screen, which logs out the railway and the agent account alike. */
	static void logout() {
		Robolectric.buildActivity(TFMainFragActivity.class).setup().get().findViewById(R.id.main_group_btn_logout)
				.performClick();
	}

	private static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The site's session cookie the app holds, or null. */
	static String session() {
		String cookies = TrainJsEngine.getInstance().getCookies();
		if (cookies != null) {
			for (String part : cookies.split("[;,]\\s*")) {
				if (part.startsWith("SESSION=")) {
					return part.substring(8);
				}
			}
		}
		return null;
	}
}
