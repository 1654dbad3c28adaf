package cn.jalvetix.trainfinder.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jalvetix.trainfinder.R;

/**
 * Asks which account to log in with: the 12306 account or the purchase (agent) account. The
 * cancel button calls onCancel; the back key, or a touch outside when allowed, calls onClose.
 */
public class LoginTypeDialog extends Dialog {

	public static class LoginTypeListener {
		public void onLogin12306() {
		}

		public void onPurchaseLogin() {
		}

		public void onCancel() {
		}

		public void onClose() {
		}
	}

	private final LoginTypeListener listener;

	public LoginTypeDialog(Activity activity, LoginTypeListener l, boolean cancelOnTouchOutside) {
		super(activity);
		listener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(cancelOnTouchOutside);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(button(activity, R.string.pur_titile_menu_select_item_login_type_12306));
		root.addView(button(activity, R.string.pur_titile_menu_select_item_login_type_ika));
		root.addView(button(activity, R.string.trainfinder2_cancel));
		setContentView(root);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClose();
			}
		});
	}

	private Button button(Activity activity, final int textId) {
		Button button = new Button(activity);
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (textId == R.string.pur_titile_menu_select_item_login_type_12306) {
					listener.onLogin12306();
				} else if (textId == R.string.pur_titile_menu_select_item_login_type_ika) {
					listener.onPurchaseLogin();
				} else {
					listener.onCancel();
				}
			}
		});
		return button;
	}
}
