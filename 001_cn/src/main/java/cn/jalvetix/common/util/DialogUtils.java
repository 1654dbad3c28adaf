package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** ToastUtil 的别名，另有提示对话框 */
public class DialogUtils extends ToastUtil {

	public static void showToastShort(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static Dialog getDialog(Activity activity) {
		return createLoadingDialog(activity);
	}

	public static Dialog getDialog(Activity activity, String msg) {
		return createLoadingDialogWithMessage(activity, msg);
	}

	public static void setShowLoadingText(Dialog dialog, String msg) {
		updateLoadingMessage(dialog, msg);
	}

	/** 只有一个确定按钮的提示框 */
	public static void showTipMessage(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
