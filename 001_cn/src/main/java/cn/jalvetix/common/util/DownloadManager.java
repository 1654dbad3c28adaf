package cn.jalvetix.common.util;

import android.content.Context;

/**
 * 下载一个安装包到应用文件目录（StringUtils.getFilePathFromUrl），进度和完成按下载地址回调；
 * 下载本身由 DownLoadNewApkWithoutDlgUtils 完成。
 */
public class DownloadManager {

	public interface Callback {
		/** totalPercent 0..100，url 为下载地址 */
		void onProgress(int totalPercent, String url);

		void onDone(String url);

		void onFailed(String url);
	}

	private final Context mContext;
	private final Callback mCallback;

	private DownloadManager(Context context, Callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public static DownloadManager getInstance(Context context, Callback callback) {
		return new DownloadManager(context, callback);
	}

	public void download(String url) {
		DownLoadNewApkWithoutDlgUtils.getInstance(mContext, new DownLoadNewApkWithoutDlgUtils.DownLoadProgress() {
			@Override
			public void downLoadProgress(int progress, String url) {
				mCallback.onProgress(progress, url);
			}

			@Override
			public void downLoadDone(String url) {
				mCallback.onDone(url);
			}

			@Override
			public void downLoadFailed(String url) {
				mCallback.onFailed(url);
			}
		}).downloadStart(url);
	}
}
