/*
 * On a package-added intent, passes the installed package name to each task in the shared map
 * whose b() returns false.
 */
package zalverio.library.download.receiver;

import zalverio.library.download.b.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class AdmobPackageInstallReceiver extends BroadcastReceiver {
    private final Map<String, a> downloadTasks;

    public AdmobPackageInstallReceiver(Map<String, a> downloadTasks) {
        this.downloadTasks = downloadTasks;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        zalverio.library.d.a.a("onReceive:::::::::::: " + intent.getAction());
        try {
            if (intent.getAction() == null || intent.getData() == null || downloadTasks.isEmpty()) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data URI has the form package:<name>, so for package:com.example.app the
                // scheme-specific part is com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                // Unlike the download receiver, this loop does not stop early and ignores what
                // a(packageName) returns.
                for (Map.Entry<String, a> entry : downloadTasks.entrySet()) {
                    a task = entry.getValue();
                    if (task != null && !task.b()) {
                        task.a(packageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
