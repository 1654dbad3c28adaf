/*
 * Handles start-up work and updating of the downloadable core jar. The constructor reads the
 * expected core version, download address and ticket day limit from the shared config. It also
 * starts the alarm, records the built-in core version, broadcasts the departure-time notice, and
 * appends this version code once to a stored list. An update runs isNeedDownLoadNewJar, then
 * downLoadNewJar, whose result goes to the back-end, then replaceCoreByTempJar, which renames the
 * temporary file and saves the expected version. The control sends no network actions, so its
 * ActionHelper gets no listener and no list key.
 */
package cn.jalvetix.trainfinder.controller.train;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InitControl extends BaseControl implements IInitControl{

	private static final String tag = "InitControl";
	private IInitControlBack mIInitControlBack;
	
	private int mExpectedCoreVersionInRule;
    private static String DOWNLOADURL = null;
    
    /**
     * Ends with a separator so file names can be appended. The application context must exist when
     * the class loads.
     */
    private static final String JARFILEPATH = ContextSaveUtils.getAppContext()
    						.getFilesDir().getAbsolutePath()
    						+ File.separator;   
	private Context mServiceContext;

    public InitControl(IControlBack iInitControlBack) {
		mIInitControlBack = (IInitControlBack) iInitControlBack;

		// These read the shared config, so the rules must already be in ActionHelper's
		// ConfigStorage when this control is built.
		mExpectedCoreVersionInRule = ActionHelper.mConfigStorage.getInt("train_finder_core_version");
		DOWNLOADURL = ActionHelper.mConfigStorage.getConfigItem("train_finder_core_download_url");
		CacheUtils.setMaxDaysLimit(ActionHelper.mConfigStorage.getInt("ticket_list_ticket_max_day_limit"));
		
		LogUtils.e(tag, "2013-10-29 11:55");

		TFReceiver.startSureRunningAlarm(ContextSaveUtils.getAppContext());
		// The stored core version is reset to the built-in constant on every construction;
		// replaceCoreByTempJar overwrites it after a swap.
		ContextSaveUtils.saveSharePre("sp_train_core_version_146"
				, "sp_train_core_version_146", CoreConstants.TRAIN_CORE_VERSION);
		ContextSaveUtils.getAppContext().sendBroadcast(new Intent(
				"cn.jalvetix.trainfinder.service.train.notice_departure_time"));
		
		// The flag key includes the version code, so this block runs once per installed version.
		if (!ContextSaveUtils.getSharePreBoolean("key_sp_in_core", 
				"key_is_current_used_version_markets_saved"
				+ TrainFinderApplication.VERSION_CODE)) {
			String savedMarkets = ContextSaveUtils.getSharePreString
					("key_sp_in_core"
					, "key_used_version_markets");
			if(savedMarkets == null) {
				savedMarkets = "";
			} else {
				// Codes are joined with '-'. For example, a stored "12" and version 13 give
				// "12-13", and a first run stores just "13".
				savedMarkets = savedMarkets + "-";
			}
			
			ContextSaveUtils.saveSharePre("key_sp_in_core"
					, "key_used_version_markets"
					, savedMarkets + TrainFinderApplication.VERSION_CODE);
			
			ContextSaveUtils.saveSharePre("key_sp_in_core"
					, "key_is_current_used_version_markets_saved"
					+ TrainFinderApplication.VERSION_CODE, true);
			
		}
	}

    /**
     * The push service is started off the calling thread, which reads the context from the field
     * set just before.
     */
    public void setServiceContext(Context context) {
   	 mServiceContext = context;
   	 new Thread() {
			public void run() {
				BaiduUtils.startBaiduPushService(mServiceContext);
			}
		}.start();
    }
    
	public boolean isNeedDownLoadNewJar() {
		//每次都到ConfigStorage中重新读一次coreVersion
		mExpectedCoreVersionInRule = ActionHelper.mConfigStorage
				.getInt("train_finder_core_version");
		LogUtils.e(tag, "isNeedDownLoadNewJar:mExpectedCoreVersionInRule=" + mExpectedCoreVersionInRule
				+ ", TRAIN_CORE_VERSION=" + CoreConstants.TRAIN_CORE_VERSION);

		// An update is needed only when the config asks for a higher version than the built-in
		// one; an equal or lower version returns false.
		if (mExpectedCoreVersionInRule > CoreConstants.TRAIN_CORE_VERSION)
		{
			return true;
		}
		else
		{
			return false;
		}
	}  
	
	/**
	 * The download runs in an AsyncTask. On the main thread, the back-end then gets the
	 * files-directory path on success, or null on any failure.
	 */
	public void downLoadNewJar() {
		final Context mContext = ContextSaveUtils.getAppContext();
		 
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				String downLoadUrl = DOWNLOADURL;
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					LogUtils.e(tag, "downLoadNewJar:downLoadUrl=" + downLoadUrl);
					URL url = new URL(downLoadUrl);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					conn.getContentLength();
					
					is = conn.getInputStream();
					File file = new File(mContext.getFilesDir()
							.getAbsolutePath());
					if (!file.exists()) {
						file.mkdir();
					}
					//JARFILEPATH ＝　mContext.getFilesDir().getAbsolutePath() + "/"
					LogUtils.e(tag, "downLoadNewJar:jarFilePath=" + JARFILEPATH);
					// The jar is written under a temporary name, so a failed download leaves the
					// core file untouched; replaceCoreByTempJar does the swap.
					fos = mContext.openFileOutput("ika_tf_temp_146.jar"
							, Context.MODE_WORLD_READABLE);
					byte[] buf = new byte[1024];
					int numread = 0;
					// Copies in 1 KB chunks until read reports the end of the stream.
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}

					fos.close();
					is.close();

					// Returns the directory, not the path of the jar file.
					return JARFILEPATH;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The streams are closed here again in every case, so an exception partway
					// through still releases them.
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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

		}.execute(null);
	}
	
	public void replaceCoreByTempJar() {
		LogUtils.e(tag, "replaceCoreByTempJar()");
		
        File tempFile = new File(JARFILEPATH + "ika_tf_temp_146.jar");
        File newJarFile = new File(JARFILEPATH + "ika_core_146.jar");
        // The saved version changes only if the rename succeeds. It records the version read by
        // the last isNeedDownLoadNewJar or constructor call.
        if (tempFile.renameTo(newJarFile)) {
        	ContextSaveUtils.saveSharePre("sp_train_core_version_146"
				, "sp_train_core_version_146", mExpectedCoreVersionInRule);
        }

	}


	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// With no HTTP listener and no action list, this control sends nothing through its
		// ActionHelper.
		return null;
	}


	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}


	

}
