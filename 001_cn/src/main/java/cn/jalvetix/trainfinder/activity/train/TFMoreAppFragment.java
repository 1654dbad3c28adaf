/*
 * Lists other apps that can be downloaded. The app list comes from the controller or from
 * CacheUtils, and the installed-package list comes from PackageManager and is cached too. Each
 * row's button launches the app, installs an already downloaded APK, or broadcasts a download
 * request. Progress broadcasts only redraw the list. 1200 ms after the list is shown,
 * DownLoadMoreAppsService is started; destroying the view or the fragment broadcasts a stop
 * request to it.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.DataActionUtils;
import cn.jalvetix.common.util.DownLoadNewApkUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.common.IMoreAppControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontrollerback.common.IMoreAppControlBack;
import cn.jalvetix.trainfinder.model.adapter.AppListAdapter;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.service.train.DownLoadMoreAppsService;

import java.util.List;

/**
 * [更多应用页面]<br/>
 */
public class TFMoreAppFragment extends BaseFragment<IMoreAppControl> implements
        View.OnClickListener, AdapterView.OnItemClickListener, IMoreAppControlBack {

    private static final String tag = "TFMoreAppFragment";

    /**
     * Action the receiver listens for; every matching broadcast redraws the list.
     */
    public static final String ACTION_UPDATE_DOWN_LOAD_PROGRESS = "action_update_down_load_progress";

    private ListView mAppList;

    private AppListAdapter mListAdapter;

    private ViewGroup mListLayout;

    private View mMoreLoadingView;

    /**
     * Installed packages that isInstalled checks against; replaced on every onResume.
     */
    private List<PackageInfo> mPackageList;

    private ProgressReceiver mProgressReceiver = new ProgressReceiver();

    /**
     * Handler message codes: MSG_REFRESH_LIST redraws the list, MSG_START_SERVICE starts
     * DownLoadMoreAppsService.
     */
    private static final int MSG_REFRESH_LIST = 1;

    private static final int MSG_START_SERVICE = 8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.tf_more_app, null);
        
        // Uses the cached package list if there is one, and otherwise queries and caches it;
        // onResume replaces it again in any case.
        mPackageList = CacheUtils.getInstalledPackageList();
        if (mPackageList == null) {
            mPackageList = getInstalledPackages();
            CacheUtils.setInstalledPackageList(mPackageList);

        }

        initView(baseView);
        // A cached app list goes through the same callback the controller uses, so both paths
        // share its display logic.
        if (CacheUtils.getMoreAppList() == null) {
            mControl.getMoreApp();
        } else {
            getMoreAppDone(CacheUtils.getMoreAppList());
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_DOWN_LOAD_PROGRESS);
        // From API 33 the overload with a flag is used to register the receiver as not exported;
        // older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mParentActivity.registerReceiver(mProgressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mParentActivity.registerReceiver(mProgressReceiver, filter);
        }
        return baseView;
    }

    @Override
    public void onResume() {
        // Re-reads installed packages each time the page returns, so apps installed or removed in
        // the meantime change state, then has the adapter refresh its package list and redraw.
        mPackageList = getInstalledPackages();
        CacheUtils.setInstalledPackageList(mPackageList);
        mListAdapter.refreshPackageList();
        mListAdapter.notifyDataSetChanged();
        super.onResume();
    }

    private void initView(View baseView) {
        TextView title = (TextView) baseView.findViewById(R.id.about_title)
                .findViewById(R.id.head_title);
        title.setText(getString(R.string.trainfinder2_title_more_app_item));
        baseView.findViewById(R.id.head_back_btn_parent_layout).setVisibility(
                View.GONE);

        mListAdapter = new AppListAdapter(mParentActivity, null, this);

        mAppList =  (ListView) baseView.findViewById(R.id.app_list);
        mAppList.setAdapter(mListAdapter);

        mListLayout = (ViewGroup) baseView
                .findViewById(R.id.more_app_list_layout);

        mMoreLoadingView = baseView
                .findViewById(R.id.more_app_list_loading);

    }

    @Override
    public void getMoreAppDone(List<AppItem> appList) {
        // A null or empty list hides the list section, and only a non-empty list is cached. In
        // both cases loading ends and the service start is scheduled 1200 ms later.
        if (appList != null && appList.size() > 0) {
            mListAdapter.setData(appList);
            mListAdapter.notifyDataSetChanged();
            mListLayout.setVisibility(View.VISIBLE);
            CacheUtils.setMoreAppList(appList);
        } else {
            mListLayout.setVisibility(View.GONE);
        }
        mMoreLoadingView.setVisibility(View.GONE);
        mAppList.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_START_SERVICE, 1200);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position,
            long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
        builder.setTitle(R.string.trainfinder2_title_notice);
        builder.setMessage(R.string.trainfinder2_tips_sure_download);
        // The URL is read only after the user confirms, and a URL of five characters or fewer is
        // ignored.
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppItem app = (AppItem) parent.getAdapter().getItem(position);
                String apkUrl = app.getUrl();
                if (apkUrl != null && apkUrl != "" && apkUrl.length() > 5) {
                    DownLoadNewApkUtils.getInstance(mParentActivity)
                            .updateApp(apkUrl);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_apps_down_load_icon_parent_layout:
                // The row view carries its AppItem as its tag. Checks run in order: an installed
                // app is launched, an already downloaded APK is installed from its local path, and
                // anything else gets a download broadcast.
                AppItem item = (AppItem) v.getTag();
                if (isInstalled(item.getIdentifier())) {
                    PackageManager packageManager = mParentActivity
                            .getPackageManager();
                    Intent intent = packageManager
                            .getLaunchIntentForPackage(item
                                    .getIdentifier());
                    startActivity(intent);
                } else if (item != null
                        && item.getUrl() != null
                        && DataActionUtils.isApkHasDowndLoaded(item
                                .getUrl())) {
                    DataActionUtils.installApk(mParentActivity,
                            StringUtils.getFilePathFromUrl(item.getUrl()));
                } else if (item != null && item.getUrl() != null) {
                    Intent i = new Intent(
                            "action_start_down_load_apk_in_more_apps");
                    i.putExtra(
                            "key_start_down_load_apk_url",
                            item.getUrl());
                    // The download is handled by whatever receives this broadcast. The list is
                    // redrawn 500 ms later so the row can show the change.
                    mParentActivity.sendBroadcast(i);
                    // 开启更新Progress
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 500);
                }
                break;
        }

    }

    /**
     * Delays the list redraw and the service start; onDestroyView removes a service start that is
     * still pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    mListAdapter.notifyDataSetChanged();
                    break;
                case MSG_START_SERVICE:
                    Intent intent = new Intent(mParentActivity,
                            DownLoadMoreAppsService.class);
                    mParentActivity.startService(intent);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // End Service
        mParentActivity.sendBroadcast(new Intent(
                "action_stop_self_when_down_load_done"));
        // unregisterReceiver throws when the receiver is not registered, and the catch lets
        // onDestroy still reach super.onDestroy().
        try {
            // end BroadcastReceiver
            mParentActivity.unregisterReceiver(mProgressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UPDATE_DOWN_LOAD_PROGRESS.equals(action)) {
                mListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Compares the trimmed package name with each installed package. A null name on either side
     * never matches, and an empty list gives false.
     */
    private boolean isInstalled(String packageName) {
        if (packageName != null) {
            for (PackageInfo p : mPackageList) {
                if (p != null
                        && p.packageName != null
                        && p.packageName.equals(packageName.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queries PackageManager directly; the callers store the result in CacheUtils.
     */
    private List<PackageInfo> getInstalledPackages() {
        List<PackageInfo> packages = mParentActivity.getPackageManager()
                .getInstalledPackages(100);
        return packages;
    }

    @Override
    public void onDestroyView() {
        // Removes any pending service start so it cannot fire after the view is gone, then
        // broadcasts the stop request.
        mHandler.removeMessages(MSG_START_SERVICE);
        mParentActivity.sendBroadcast(new Intent(
                "action_stop_self_when_down_load_done"));

        super.onDestroyView();
    }
    
    @Override
    protected IMoreAppControl initController() {
        // ControlLoader resolves controller id 23, with this fragment as the receiver of its
        // callbacks.
        return (IMoreAppControl) ControlLoader.getInstance(mParentActivity)
                .getController(23, this);
    }
}
