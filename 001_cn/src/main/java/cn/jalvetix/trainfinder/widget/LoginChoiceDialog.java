package cn.jalvetix.trainfinder.widget;

import android.app.Activity;

/**
 * The login-type dialog under the names the order list uses: onTrainLogin for the 12306 account,
 * onDismiss when it is closed without a choice.
 */
public class LoginChoiceDialog extends LoginTypeDialog {

	public static class LoginChoiceListener extends LoginTypeDialog.LoginTypeListener {
		public void onTrainLogin() {
		}

		public void onDismiss() {
		}

		@Override
		public void onLogin12306() {
			onTrainLogin();
		}

		@Override
		public void onClose() {
			onDismiss();
		}
	}

	public LoginChoiceDialog(Activity activity, LoginChoiceListener l, boolean cancelOnTouchOutside) {
		super(activity, l, cancelOnTouchOutside);
	}
}
