/*
 * Runs downloads that come in by broadcast and tracks their progress in a static map from key to
 * percent. Other components can read that map through isDownloading and getProgress.
 * ActionReceiver adds a URL and hands it to DownloadManager, and DownloadCallback updates or
 * removes entries as reports arrive, broadcasting progress changes. A stop request takes effect at
 * once if nothing is pending; otherwise it waits until the last download finishes or fails.
 */
package cn.jalvetix.trainfinder.service.train;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DownloadManager;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;

import java.util.HashMap;

public class DownLoadMoreAppsService extends Service {

    /**
     * Static, so readers see progress without binding; it is emptied in onCreate and onDestroy.
     */
    private static HashMap<String, Integer> pendingDownloads = new HashMap<String, Integer>();

    private ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * Set by the stop action and reset by each start command; the callbacks check it before
     * stopping the service.
     */
    private boolean stopRequested = false;
    private DownloadCallback downloadCallback = new DownloadCallback();

    private static void addDownload(String url) {
        if (url != null) {
            pendingDownloads.put(url, 0);
        }
    }

    private static void updateProgress(String url, int progress) {
        if (url != null) {
            pendingDownloads.put(url, progress);
        }
    }

    private static void removeDownload(String url) {
        if (url != null) {
            pendingDownloads.remove(url);
        }
    }

    public static boolean isDownloading(String url) {
        return url != null && pendingDownloads.containsKey(url);
    }

    public static int getProgress(String url) {
        Integer progress = url != null ? pendingDownloads.get(url) : null;
        return progress != null ? progress : 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        pendingDownloads.clear();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("action_start_down_load_apk_in_more_apps");
        ifilter.addAction("action_stop_self_when_down_load_done");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            registerReceiver(actionReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, ifilter);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        stopRequested = false;
    }

    @Override
    public void onDestroy() {
        try {
            pendingDownloads.clear();
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("action_start_down_load_apk_in_more_apps")) {
                String mDownLoadUrl = intent.getStringExtra("key_start_down_load_apk_url");
                LogUtil.log("DownLoadMoreAppsService", "onReceive():" + mDownLoadUrl);
                // Skips a URL that is already pending, so a repeated start broadcast does not
                // begin a second download.
                if (mDownLoadUrl != null && !pendingDownloads.containsKey(mDownLoadUrl)) {

                    addDownload(mDownLoadUrl);

                    DownloadManager.getInstance(DownLoadMoreAppsService.this, downloadCallback).download(mDownLoadUrl);
                }
            } else if ("action_stop_self_when_down_load_done".equals(action)) {
                stopRequested = true;
                // When downloads are still pending, stopping is left to onDone or onFailed once
                // the map is empty.
                if (pendingDownloads.size() == 0) {
                    stopSelf();
                }
            }
        }

    }

    private class DownloadCallback implements DownloadManager.Callback {

        @Override
        public void onProgress(int totalPercent, String path) {
            updateProgress(path, totalPercent);
            // Receivers read the new value back through getProgress.
            sendBroadcast(new Intent("action_update_down_load_progress"));
        }

        @Override
        public void onDone(String path) {
            removeDownload(path);
            // The name taken from the finished file's path is saved as both key and value under
            // the "key_sp_in_core" store.
            String pkgName = DateFormatUtil.getNameFromPath(path);
            AppContext.saveString("key_sp_in_core", pkgName, pkgName);
            // Stops here only when a stop was requested earlier and this was the last pending
            // download.
            if (stopRequested && pendingDownloads.size() == 0) {
                stopSelf();
            }
        }

        @Override
        public void onFailed(String path) {
            removeDownload(path);
            // Failed entries are dropped, so getProgress returns 0 and isDownloading returns false
            // for them.
            sendBroadcast(new Intent("action_update_down_load_progress"));
            if (stopRequested && pendingDownloads.size() == 0) {
                stopSelf();
            }
        }
    }

}
