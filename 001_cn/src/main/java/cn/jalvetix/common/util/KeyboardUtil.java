package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** 软键盘、尺寸换算、网络状态和下载 */
public class KeyboardUtil {

	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(Activity activity, EditText editText) {
		hideSoftKeyboard(activity, editText);
	}

	public static int dipToPx(Activity activity, float dip) {
		return (int) (activity.getResources().getDisplayMetrics().density * dip);
	}

	/** 有网络返回 0，没有返回 -1 */
	public static int getNetworkState() {
		return NetworkUtils.isNetworkAvailable() ? 0 : -1;
	}

	/** 后台下载安装包，下载完成后打开安装 */
	public static void startDownload(String url, Context context) {
		DownLoadNewApkWithoutDlgUtils.getInstance(context,
				new DownLoadNewApkWithoutDlgUtils.DownLoadProgress() {
					@Override
					public void downLoadProgress(int progress, String url) {
					}

					@Override
					public void downLoadDone(String url) {
					}

					@Override
					public void downLoadFailed(String url) {
					}
				}).downloadStart(url);
	}
}
