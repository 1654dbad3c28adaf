package cn.jalvetix.trainfinder;

import android.content.Context;

import cn.jalvetix.common.util.TrainOrderSession;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.LoginResponse;
import com.jalvetix.trainPlatform.domain.TFUserItem;

/** Logs in through the script's LoginAction, and makes an account the app's session user. */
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

	/** The session's login user and the remembered login name, as the login screen leaves them. */
	static void session(Context app, String user) {
		TFUserItem item = new TFUserItem();
		item.userName = user;
		TrainOrderSession.setLoginUser(item);
		app.getSharedPreferences("sp_user_config", Context.MODE_PRIVATE).edit()
				.putString("tag_user_login_name", user).commit();
	}
}
