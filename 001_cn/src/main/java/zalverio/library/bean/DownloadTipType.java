/*
 * Decides whether a download confirmation dialog is needed, using the tip type in AdmAdConfig and,
 * for type 2, the current network.
 */
package zalverio.library.bean;

import zalverio.library.config.AdmAdConfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DownloadTipType {
    //完全不显示下载提示弹窗
    public static final int TYPE_NOT_ALL = 0;
    //所有网络环境下都显示下载提示弹窗
    public static final int TYPE_ALL = 1;
    //非WiFi网络下显示下载提示弹窗
    public static final int TYPE_NOT_WIFI = 2;

    /**
     * Same value as TYPE_NOT_WIFI.
     */
    public static final int TYPE_DEFAULT = 2;

    /**
     * A failure to reach the connectivity service or a missing active network yields false, so in
     * TYPE_NOT_WIFI mode the dialog is then shown.
     */
    private static boolean isWifi() {
        ConnectivityManager connectivityManager = null;
        NetworkInfo networkInfo = null;
        try {
            connectivityManager = (ConnectivityManager) AdmAdConfig.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                networkInfo = null;
            } else {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Example: type 2 on a mobile network returns true, and on Wi-Fi returns false; type 0 or any
     * unlisted value returns false.
     */
    public static boolean needShowTipDialog(){
        int type = AdmAdConfig.getInstance().getDownloadTipType();
        if(DownloadTipType.TYPE_ALL == type){
            return true;
        }
        if(DownloadTipType.TYPE_NOT_WIFI == type && !isWifi()){
            return true;
        }

        return false;
    }
}
