package cn.jalvetix.trainfinder;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFLoginFragActivity;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.LoginResponse;
import com.jalvetix.trainPlatform.domain.TFUserItem;

import org.robolectric.Robolectric;

import standin.AccountSite;

/** Logs in on the login screen or through the script's LoginAction, and makes an account the app's session user. */
final class SignIn {

	private SignIn() {
	}

	/** The login answer (succeeded or failed) once the script has called back; an exception fails the test. */
	static LoginResponse script(String user, String password) throws InterruptedException {
		final LoginResponse[] answer = new LoginResponse[1];
		TrainJsEngine.getInstance().runAsync("LoginAction", new ResponseCallback<LoginResponse>() {
			public void succeed(LoginResponse r) { answer[0] = r; }
			public void fail(LoginResponse r) { answer[0] = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, user, password, "");
		Waits.until(() -> answer[0] != null);
		return answer[0];
	}

	/** Logs in on the login screen with the code the site drew, as a user does (the rules must be loaded). */
	static void screen(String user, String password) throws InterruptedException {
		Activity login = Robolectric.buildActivity(TFLoginFragActivity.class).setup().get();
		Waits.until(() -> login.findViewById(R.id.login_button).isEnabled() && cookie() != null
				&& AccountSite.verifyCode(cookie()) != null);
		((EditText) login.findViewById(R.id.username_text)).setText(user);
		((EditText) login.findViewById(R.id.password_text)).setText(password);
		Views.find(login.findViewById(R.id.tf_login_verify_code_region), EditText.class).get(0)
				.setText(AccountSite.verifyCode(cookie()));
		login.findViewById(R.id.login_button).performClick();
		Waits.until(login::isFinishing);
	}

	/** The railway site's session of the script engine's client. */
	private static String cookie() {
		String cookies = TrainJsEngine.getInstance().getCookies();
		for (String part : String.valueOf(cookies).split("[;,]\\s*")) {
			if (part.startsWith("SESSION=")) {
				return part.substring(8);
			}
		}
		return null;
	}

	/** The session's login user and the remembered login name, as the login screen leaves them. */
	static void session(Context app, String user) {
		TFUserItem item = new TFUserItem();
		item.userName = user;
		TrainOrderSession.setLoginUser(item);
		app.getSharedPreferences("sp_user_config", Context.MODE_PRIVATE).edit()
				.putString("tag_user_login_name", user).commit();
	}
}
