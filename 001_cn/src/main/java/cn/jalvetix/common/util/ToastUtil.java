package cn.jalvetix.common.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具：Toast 提示与加载对话框。各种 showXxx 都是同一个短提示，showLong/showLongToast 为长提示。
 * DialogUtils 是它的别名。
 */
public class ToastUtil {

	private static final String LOADING_TEXT = "正在加载...";

	public static void show(Context context, CharSequence msg) {
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence msg) {
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, CharSequence msg) {
		showLong(context, msg);
	}

	public static void showToast(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showShort(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showMessage(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showText(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showTip(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showTips(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showHint(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showInfo(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showNotice(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showSuccess(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showWarning(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showError(Context context, CharSequence msg) {
		show(context, msg);
	}

	public static void showErrorToast(Context context, CharSequence msg) {
		show(context, msg);
	}

	/** 加载对话框，可取消 */
	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialogWithMessage(context, LOADING_TEXT);
	}

	public static Dialog createLoadingDialogWithMessage(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		return dialog;
	}

	/** 修改正在显示的加载对话框的文字 */
	public static void updateLoadingMessage(Dialog dialog, String message) {
		if (dialog instanceof ProgressDialog) {
			((ProgressDialog) dialog).setMessage(message);
		}
	}
}
