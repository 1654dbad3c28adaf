/*
 * Hands the download id from each received intent to the tasks in a map shared with its creator,
 * offering it to the tasks one by one in the map's iteration order.
 */
package zalverio.library.download.receiver;

import zalverio.library.download.b.a;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class AdmobDownloadReceiver extends BroadcastReceiver {
    private final Map<String, a> downloadTasks;

    public AdmobDownloadReceiver(Map<String, a> downloadTasks) {
        this.downloadTasks = downloadTasks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            zalverio.library.d.a.a("onReceive:::::::::::: " + intent.getAction());
            if (downloadTasks.isEmpty()) {
                return;
            }
            // An intent without the extra yields -1, which is still offered to the tasks.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            for (Map.Entry<String, a> entry : downloadTasks.entrySet()) {
                a task = entry.getValue();
                // stop at the first task that handles this download id
                if (task != null && !task.b() && task.a(downloadId)) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
