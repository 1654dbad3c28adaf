package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.jalvetix.trainfinder.model.item.CheckVerisonData;

/** 新版本提示框和安装包下载；下载经 DownLoadNewApkWithoutDlgUtils，进度以提示显示 */
public class DownLoadNewApkUtils {

	private final Activity mActivity;

	private DownLoadNewApkUtils(Activity activity) {
		mActivity = activity;
	}

	public static DownLoadNewApkUtils getInstance(Activity activity) {
		return new DownLoadNewApkUtils(activity);
	}

	/** 强制更新时没有“以后再说” */
	public void showVersionUpdateUI(final CheckVerisonData data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setTitle("发现新版本 " + data.version)
				.setMessage(data.desc)
				.setCancelable(!data.forceUpdate)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateApp(data.url);
					}
				});
		if (!data.forceUpdate) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	public void updateApp(String url) {
		ToastUtil.show(mActivity, "开始下载新版本");
		DownLoadNewApkWithoutDlgUtils.getInstance(mActivity, new DownLoadNewApkWithoutDlgUtils.DownLoadProgress() {
			@Override
			public void downLoadProgress(int progress, String url) {
			}

			@Override
			public void downLoadDone(String url) {
				ToastUtil.show(mActivity, "新版本下载完成");
			}

			@Override
			public void downLoadFailed(String url) {
				ToastUtil.show(mActivity, "新版本下载失败");
			}
		}).downloadStart(url);
	}
}
