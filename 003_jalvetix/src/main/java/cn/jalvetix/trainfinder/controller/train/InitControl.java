/*
 * Sets things up at app start and updates the core jar. The constructor reads the core version,
 * download URL and cache day limit from the static ActionHelper.mConfigStorage. It then starts an
 * alarm, saves the built-in core version, sends a departure-notice broadcast, and records the
 * app's version code once per version. The update runs in order: isNeedDownLoadNewJar compares
 * versions, downLoadNewJar writes the jar to a temp file in the background and reports the result
 * to the callback, and replaceCoreByTempJar swaps the temp file in and saves the new version.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.ServerSetting;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.jalvetix.commen.utils.CoreConstants;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.baidupush.BaiduUtils;
import cn.jalvetix.trainfinder.icontroller.train.IInitControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IInitControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.service.train.TFReceiver;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InitControl extends BaseControl implements IInitControl {

	private IInitControlBack mIInitControlBack;

	private static final String tag = "InitControl";
	private Context mServiceContext;

	/*jar文件下载地址，即时更新用到*/
	private static String DOWNLOADURL = null;
	/**
	 * Computed once at class load from the app context. It ends with a separator, so file names
	 * are appended directly.
	 */
	private static final String JARFILEPATH = ContextSaveUtils.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
	
	// 核心版本
	private int mExpectedCoreVersionInRule;

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return null;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	public InitControl(IControlBack iInitControlBack) {
		mIInitControlBack = (IInitControlBack) iInitControlBack;
		mExpectedCoreVersionInRule = ActionHelper.mConfigStorage.getInt("train_finder_core_version");
		
		// Static, so each construction overwrites it. downLoadNewJar reads it later.
		DOWNLOADURL = ActionHelper.mConfigStorage.getConfigItem("train_finder_core_download_url");
		CacheUtils.setMaxDaysLimit(ActionHelper.mConfigStorage.getInt("ticket_list_ticket_max_day_limit"));
		
		
		LogUtils.e(tag, "2013-10-29 11:55");
		//启动主动开关机闹铃
		TFReceiver.startSureRunningAlarm(ContextSaveUtils.getAppContext());
		
		//保存当前核心版本号
		ContextSaveUtils.saveSharePre("sp_train_core_version_147", "sp_train_core_version_147", CoreConstants.TRAIN_CORE_VERSION);
		
		
		ContextSaveUtils.getAppContext().sendBroadcast(new Intent("cn.jalvetix.trainfinder.service.train.notice_departure_time"));
		
		//判断目前有没有将当前所用的版本保存渠道信息
		boolean isSavedMarkets = ContextSaveUtils.getSharePreBoolean("key_sp_in_core", "key_is_current_used_version_markets_saved" + TrainFinderApplication.VERSION_CODE);
		if(!isSavedMarkets){
			//if not
			//将已使用过的版本保存至SharedPreferences并进行标记记录
			String usedVersions = ContextSaveUtils.getSharePreString("key_sp_in_core", "key_used_version_markets");
			// The first entry ever written has no leading dash.
			if(null == usedVersions){
				usedVersions = "";
			}else{
				usedVersions = usedVersions + "-";
			}
			
			ContextSaveUtils.saveSharePre("key_sp_in_core", "key_used_version_markets",usedVersions+ TrainFinderApplication.VERSION_CODE);
			ContextSaveUtils.saveSharePre("key_sp_in_core", "key_is_current_used_version_markets_saved" + TrainFinderApplication.VERSION_CODE, true);
		}
		
		
		
	}
	public void setServiceContext(Context context) {
		this.mServiceContext = context;
		// The push service is started on a separate thread, so setServiceContext returns at once.
		new Thread() {
			public void run() {//在后台线程中启动百度推送服务
				BaiduUtils.startBaiduPushService(mServiceContext);
			};
		}.start();
	}
	/********************************** CORE更新逻辑==>开始 ***************************************/
	public boolean isNeedDownLoadNewJar() {
		mExpectedCoreVersionInRule = ActionHelper.mConfigStorage.getInt("train_finder_core_version");
		LogUtils.e(tag, "isNeedDownLoadNewJar:mExpectedCoreVersionInRule=" + mExpectedCoreVersionInRule+", TRAIN_CORE_VERSION="+CoreConstants.TRAIN_CORE_VERSION);
		return mExpectedCoreVersionInRule > CoreConstants.TRAIN_CORE_VERSION;
	}

	public void downLoadNewJar() {
		final Context mContext = ContextSaveUtils.getAppContext();
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {

					URL url;
					String downLoadUrl = DOWNLOADURL;
					LogUtils.e(tag, "downLoadNewJar:downLoadUrl=" + downLoadUrl);
					url = new URL(ServerSetting.url(downLoadUrl));
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// might be -1: server did not report the length
					conn.getContentLength();
					// download the file
					is = conn.getInputStream();

					// 检查文件路径是否存在
					File file = new File(mContext.getFilesDir().getAbsolutePath());
					if (!file.exists()) {
						file.mkdir();
					}

					LogUtils.e(tag, "downLoadNewJar:jarFilePath=" + JARFILEPATH);
					// openFileOutput writes into the same files directory as JARFILEPATH, and
					// MODE_PRIVATE replaces any earlier temp file.
					fos = mContext.openFileOutput("ika_tf_temp_147.jar", Context.MODE_PRIVATE);
					byte data[] = new byte[1024];
					int numread;
					while (true) {
						numread = is.read(data);
						// read returns -1 at end of stream, and the loop also stops on 0.
						if (numread <= 0)
							break;
						fos.write(data, 0, numread); // write bytes to output stream
					}
					fos.close();
					is.close();
					// The directory path is returned, not the file path. Any exception leads to
					// null, and onPostExecute passes either result to the callback.
					return JARFILEPATH;

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The streams may already be closed here, and by the Closeable contract a
					// second close has no effect.
					closeQuietly(fos);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				mIInitControlBack.downLoadNewJarDone(result);
			}
		};
		task.execute((String[]) null);
	}

	/**
	 * Swallows close failures so that one failed close does not skip the remaining cleanup.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*及时更新涉及到要替换核心jar文件，所以加到此处进行处理 */
	public void replaceCoreByTempJar(){
		// old jar ika_core.jar delete
		// new jar ika_temp.jar rename to ika_core.jar
		LogUtils.e(tag, "replaceCoreByTempJar()");
		// Call this after a successful download. The stored core version changes only when the
		// rename succeeds.
		File tempFile = new File(JARFILEPATH + "ika_tf_temp_147.jar");
		File newJarFile = new File(JARFILEPATH + "ika_core_147.jar");
		newJarFile.delete();
		if (tempFile.renameTo(new File(JARFILEPATH + "ika_core_147.jar"))) {
			//更新成功后，更新核心版本号
			ContextSaveUtils.saveSharePre("sp_train_core_version_147", "sp_train_core_version_147", mExpectedCoreVersionInRule);
		}
	}
	/********************************** CORE更新逻辑==>结束 ***************************************/

}
