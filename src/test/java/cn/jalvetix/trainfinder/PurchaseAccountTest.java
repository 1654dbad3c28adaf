package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.purchasing.PurUserSysLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FinderSite;
import standin.StandIns;

/**
 * The agent-platform account: a new user registers on the purchase login screen (the captcha and the
 * SMS code as the stand-in drew them), then logs in with it; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAccountTest {

	private static final String MOBILE = "13912345678";

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void registeredUserLogsInAndAWrongPasswordIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);

		// The screen as the menu's login-type dialog opens it.
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		PurUserSysLoginActivity.start(menu);
		final PurUserSysLoginActivity login = Robolectric
				.buildActivity(PurUserSysLoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		// Register: the captcha page loads a picture; its code and the mobile go first.
		login.findViewById(R.id.pur_login_textView_login_register).performClick();
		final View captcha = login.findViewById(R.id.pur_register_captcha);
		Waits.until(() -> !shows(captcha, "加载中"));
		assertFalse(shows(captcha, "失败"));
		text(login, R.id.pur_register_mobile_as_username_text, MOBILE);
		text(login, R.id.pur_captcha_text, FinderSite.lastCaptcha());
		login.findViewById(R.id.pur_commit_captcha_button).performClick();
		final View registerPage = login.findViewById(R.id.pur_register_page);
		Waits.until(() -> registerPage.getVisibility() == View.VISIBLE);

		// Then the SMS code the site sent to that mobile, and the password.
		login.findViewById(R.id.pur_register_get_sms_code_button).performClick();
		Waits.until(() -> FinderSite.smsCode(MOBILE) != null);
		text(login, R.id.pur_register_password_text, "secret1");
		text(login, R.id.pur_register_sms_code_text, FinderSite.smsCode(MOBILE));
		ShadowToast.reset();
		login.findViewById(R.id.pur_register_register_button).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.pur_login_page).getVisibility());

		// A wrong password: the site's message, and the screen stays.
		text(login, R.id.pur_login_mobile_as_username_text, MOBILE);
		text(login, R.id.pur_login_password_text, "wrong");
		ShadowToast.reset();
		login.findViewById(R.id.pur_login_login_button).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(TrainOrderSession.hasPurchaseUserName());

		// The right one: logged in on the platform, back to the caller with RESULT_OK.
		text(login, R.id.pur_login_password_text, "secret1");
		login.findViewById(R.id.pur_login_login_button).performClick();
		Waits.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(TrainOrderSession.hasPurchaseUserName());
		assertEquals(MOBILE, TrainOrderSession.getPurchaseUser().userName);
		assertTrue(TrainOrderSession.getPurchaseUserSysId().length() > 0);
		SignIn.logout();
	}

	private static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Whether a shown text inside v contains part. */
	private static boolean shows(View v, String part) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), part)) {
					return true;
				}
			}
		}
		return false;
	}
}
