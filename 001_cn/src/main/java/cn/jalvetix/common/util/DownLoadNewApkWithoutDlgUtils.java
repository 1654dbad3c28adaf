package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadNewApkWithoutDlgUtils {

	private final static String tag = "DownLoadNewApkWithoutDlgUtils";
	private Context mContext;
	private String mApkDownLoadUrl;
	private DownLoadProgress mDownLoadProgress;
	private int mProgress = 0;
	private String mFileName;
	private String mApkFilePath; //apk绝对路径

	public interface DownLoadProgress {
		public void downLoadProgress(int progress, String url);
		public void downLoadDone(String url);
		public void downLoadFailed(String url);
	}
	
	public static DownLoadNewApkWithoutDlgUtils getInstance(Context context, DownLoadProgress downLoadProgress) {
		
		return new DownLoadNewApkWithoutDlgUtils(context, downLoadProgress);
	}

	public DownLoadNewApkWithoutDlgUtils(Context context, DownLoadProgress downLoadProgress) {
		mContext = context;
		mDownLoadProgress = downLoadProgress;
	}

	/**
	 * 下载最新的版本
	 * 
	 */
	public void downloadStart(String url) {
		mApkDownLoadUrl = url;
		mFileName = StringUtils.getFileNameFromUrl(url);
		LogUtils.e(tag, "mFileName="+mFileName);
		mApkFilePath = StringUtils.getCacheDirString()+mFileName;
		LogUtils.e(tag, "mApkFilePath="+mApkFilePath);
		DownLoadThread downloadThread = new DownLoadThread(url);
		downloadThread.start();
	}

	private class DownLoadThread extends Thread {

		private String mApkUrl;

		public DownLoadThread(String url) {
			mApkUrl = url;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(ServerSetting.url(mApkUrl));
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();

				File file = new File(StringUtils.getCacheDirString());
				if (!file.exists()) {
					file.mkdir();
				}
			
				fos = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				do {
					numread = is.read(buf);
					count += numread;
					int preProTemp = mProgress/10;
					mProgress = (int) (((float) count / length) * 100);
					int nowProTemp = mProgress/10;
					// 更新进度
					if(nowProTemp>preProTemp) {
						updateHandler.sendEmptyMessage(1);
					}
					if (numread <= 0) {
						// 下载完成通知安装
						break;
					}
					fos.write(buf, 0, numread);
				} while (true);

				fos.close();
				is.close();
				updateHandler.sendEmptyMessage(2);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(3);
			} finally {
				if (fos != null) {
					try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				if (is != null) {
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}

	}

	Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mProgress >= 0 && mProgress <= 100) {
					mDownLoadProgress.downLoadProgress(mProgress, mApkDownLoadUrl);
				}
				break;
			case 2: {
				installApk(mApkFilePath);
				mDownLoadProgress.downLoadDone(mApkDownLoadUrl);
				break;
			}
			case 3:
				mDownLoadProgress.downLoadFailed(mApkDownLoadUrl);
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	private void installApk(String filePath) {
		File apkfile = new File(filePath);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			if(mContext instanceof Service) {
				Service serv = (Service)mContext;
				serv.startActivity(i);
			}
			else if(mContext instanceof Activity){
				Activity act = (Activity)mContext;
				act.startActivity(i);
			}
			else {
				try{
					ContextSaveUtils.getActivityContext().startActivity(i);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
