// Stand-in for the Alipay SDK sample helper (not available here): shows a plain message dialog.
package cn.jalvetix.common.alipay;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
