/*
 * Shows a list of apps, each row with a name, a description, a logo fetched from the network and a
 * download control whose look depends on the app's state. The constructor takes the
 * installed-package list from CacheUtils, or queries the PackageManager and stores the result
 * there when the cache holds nothing. isInstalled then scans this list for every row. getView
 * picks one of four states in order: installed, APK already downloaded, download in progress, or
 * not yet downloaded. Taps on the download control go to the listener passed in, with the row's
 * AppItem set as the view tag.
 */
package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.DataActionUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.service.train.DownLoadMoreAppsService;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private final static String tag = "AppListAdapter";

    private Context mContext;
    private List<AppItem> mAdapter;
    private View.OnClickListener mListener;
    /**
     * Snapshot of installed packages. It does not update itself, so refreshPackageList has to be
     * called after an install or removal before rows can show the new state.
     */
    private List<PackageInfo> mPackageList;

    public AppListAdapter(Context context, List<AppItem> adapter, View.OnClickListener onClick) {
        mContext = context;
        mAdapter = adapter;
        mListener = onClick;
        // The shared cache spares later adapter instances a fresh package query. Only a null
        // cached list triggers one.
        mPackageList = CacheUtils.getInstalledPackageList();
        if (mPackageList == null) {
            mPackageList = getInstalledPackages();
            CacheUtils.setInstalledPackageList(mPackageList);
        }
    }

    public void setData(List<AppItem> adapter) {
        mAdapter = adapter;
    }

    /**
     * Re-queries the package manager into this adapter only, and the shared cache keeps its older
     * list. Callers still need notifyDataSetChanged to redraw the rows.
     */
    public void refreshPackageList() {
        mPackageList = getInstalledPackages();
    }

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public AppItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater flater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = flater.inflate(R.layout.tf_app_item, null);
        }

        AppItem item = getItem(position);
        if (item != null) {

            TextView tv = (TextView) view.findViewById(R.id.app_name);
            tv.setText(item.getName());
            tv = (TextView) view.findViewById(R.id.app_desc);
            tv.setText(item.getDesc());

            ImageView carImg = (ImageView) view.findViewById(R.id.app_picture);
            // The default icon is set first, so a reused row does not keep the previous app's
            // image until showNetPicture sets the new one.
            carImg.setImageResource(R.drawable.trainfinder_more_app_default_icon);
            StringUtils.showNetPicture(carImg,
                item.getLogo(),
                mContext,
                false,
                this,
                0,
                0);

            TextView down_load_button = (TextView) view
                    .findViewById(R.id.more_apps_down_load_icon_view);
            View down_load_button_parent = view
                    .findViewById(R.id.more_apps_down_load_icon_parent_layout);
            // The tag is rewritten on every bind, so the shared listener can read it to tell which
            // app's row was tapped, even on a recycled view.
            down_load_button_parent.setTag(item);
            down_load_button_parent.setOnClickListener(mListener);
            TextView down_load_desc_view = (TextView) view.findViewById(R.id.app_item_down_load_desc);
            ProgressBar down_load_progress_bar = (ProgressBar) view
                    .findViewById(R.id.app_item_down_load_progress);

            // The order of these checks decides the state. An installed app shows the open label
            // even if its APK is also downloaded or still downloading, and a downloaded APK takes
            // precedence over an in-progress download.
            if (isInstalled(item.getIdentifier())) {
                down_load_button_parent.setEnabled(true);
                down_load_button
                        .setBackgroundResource(R.drawable.trainfinder_button_bg_more_app_down_loaded_installed_selector);
                down_load_button.setVisibility(View.VISIBLE);

                down_load_desc_view.setVisibility(View.VISIBLE);
                down_load_desc_view
                        .setText(mContext
                                .getString(R.string.trainfinder2_title_more_apps_open_installed_apk));
                down_load_progress_bar.setVisibility(View.GONE);
            } else if (DataActionUtils.isApkHasDowndLoaded(item.getUrl())) {
                down_load_button_parent.setEnabled(true);
                down_load_button
                        .setBackgroundResource(R.drawable.trainfinder_button_bg_more_app_down_loaded_installed_selector);
                down_load_button.setVisibility(View.VISIBLE);

                down_load_desc_view.setVisibility(View.VISIBLE);
                down_load_desc_view
                        .setText(mContext
                                .getString(R.string.trainfinder2_title_more_apps_install_down_loaded_apk));
                down_load_progress_bar.setVisibility(View.GONE);
            } else if (DownLoadMoreAppsService.isDownloading(item.getUrl())) {
                down_load_button_parent.setEnabled(false);
                down_load_button.setVisibility(View.VISIBLE);
                down_load_button
                        .setBackgroundResource(R.drawable.trainfinder_button_bg_more_app_start_down_load_selector);

                down_load_desc_view.setVisibility(View.GONE);
                down_load_progress_bar.setVisibility(View.VISIBLE);
                down_load_progress_bar.setProgress(DownLoadMoreAppsService
                        .getProgress(item.getUrl()));
            } else {
                down_load_button_parent.setEnabled(true);
                down_load_button.setVisibility(View.VISIBLE);
                down_load_button
                        .setBackgroundResource(R.drawable.trainfinder_button_bg_more_app_start_down_load_selector);

                down_load_desc_view.setVisibility(View.VISIBLE);
                down_load_desc_view.setText(R.string.trainfinder2_value_sure_download);
                down_load_progress_bar.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Linear scan comparing package names with equals, skipping null entries and null names. A
     * null packageName never matches and gives false. It logs at error level once per row bind.
     */
    private boolean isInstalled(String packageName) {
        LogUtils.e(tag, "isInstalled():packageName=" + packageName);
        boolean is_installed = false;

        for (PackageInfo packageInfo : mPackageList) {
            if (packageInfo != null && packageInfo.packageName != null) {
                if (packageInfo.packageName.equals(packageName)) {
                    is_installed = true;
                    break;
                }
            }
        }

        return is_installed;
    }

    /**
     * Each call asks the system package manager for the full installed list again.
     */
    private List<PackageInfo> getInstalledPackages() {
        LogUtils.e(tag, "getInstalledPackages()");
        PackageManager packageManager = mContext.getPackageManager();

        List<PackageInfo> packageList = packageManager.getInstalledPackages(100);

        return packageList;
    }
}
