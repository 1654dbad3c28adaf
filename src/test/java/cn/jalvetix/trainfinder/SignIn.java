package cn.jalvetix.trainfinder;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.jalvetix.trainfinder.activity.train.TFLoginFragActivity;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeRegion;

import org.robolectric.Robolectric;

import standin.AccountSite;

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
