/*
 * Runs process-wide setup when the application starts. It initializes the ad SDK, then starts a
 * worker thread for the remaining SDKs and for reading the stored channel and user ids. It records
 * the build channel, raises the in-memory script version numbers when preferences hold higher
 * ones, loads the script engine and starts station sync. channelId and userId keep their defaults
 * until the worker thread has run.
 */
package cn.jalvetix.trainfinder;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.admob.admobgensdk.common.ADMobGenSDK;
import cn.admob.admobgensdk.entity.ADMobGenSdkConfig;
import cn.jalvetix.common.util.AppConstants;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.ChannelUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.rules.ConfigStorage;
import cn.jalvetix.trainfinder.rules.DataItemStorage;
import cn.jalvetix.trainfinder.rules.Rules;
import cn.jalvetix.trainfinder.service.train.TFCoreUpdateService;

import com.duiba.tuia.sdk.TuiaSDK;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class TrainFinderApplication extends Application {

    public static String sharedValue = null;
    public static int appVersion = 0;
    public static String appFlavor = "ika";
    public static String userId = "0";
    public static String channelId = "0";

    /** Version name and code of this build; the code is the one in the core, rules and cache names. */
    public static final String VERSION = "1.4.7";
    public static final int VERSION_CODE = 147;
    /** The market (channel) reported to the servers. */
    public static String MARKET = "ika";

    /**
     * Static references keep these objects reachable for as long as the process lives.
     */
    private static Rules sRules;
    private static DataItemStorage sDataSource;
    private static ConfigStorage sConfigStorage;

    private static TrainFinderApplication instance;

    private static final String[] adPlatforms = { "AdMob", "toutiao", "gdt" };

    /**
     * Holds the rule engine's data from the application, so it lives as long as the process.
     */
    public static void keepRuleDataInRAM(Rules rules, DataItemStorage dataSource, ConfigStorage configStorage) {
        sRules = rules;
        sDataSource = dataSource;
        sConfigStorage = configStorage;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ADMobGenSdkConfig gensdkConfig = new ADMobGenSdkConfig.Builder().appId("YOUR_ADMOB_APP_ID")
                .platforms(adPlatforms).build();
        ADMobGenSDK.instance().initSdk(getApplicationContext(), gensdkConfig);

        // Runs off the main thread so these SDK inits and preference reads do not delay onCreate;
        // here a missing channel_id gives an empty string, not the field's "0".
        new Thread(new Runnable() {
            @Override
            public void run() {
                TuiaSDK.init(TrainFinderApplication.this);

                // 腾讯Bugly初始化
                Beta.autoCheckUpgrade = false;// 设置是否自动检查更新
                Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

                // 获取channel信息
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(TrainFinderApplication.this);
                channelId = pre.getString("channel_id", "");
                userId = pre.getString("user_id", "0");
            }
        }).start();

        instance = this;
        AppContext.init(this);
        appFlavor = ChannelUtil.getChannel(this, "ika");

        SharedPreferences pref = getSharedPreferences(TFCoreUpdateService.PREF_NAME,
                MODE_PRIVATE);
        // Only the version for the active mode is adjusted. Example: a constant of 5 with a stored
        // 7 becomes 7, while a stored 3 leaves 5.
        if (TrainOrderSession.isJsUseMobile(this)) {
            if (pref.getInt(TFCoreUpdateService.KEY_MOBILE_JS_VERSION,
                    AppConstants.MOBILE_JS_VERSION) > AppConstants.MOBILE_JS_VERSION) {
                AppConstants.MOBILE_JS_VERSION = pref.getInt(
                        TFCoreUpdateService.KEY_MOBILE_JS_VERSION,
                        AppConstants.MOBILE_JS_VERSION);
            }
        } else {
            if (pref.getInt(TFCoreUpdateService.KEY_WEB_JS_VERSION, AppConstants.WEB_JS_VERSION) > AppConstants.WEB_JS_VERSION) {
                AppConstants.WEB_JS_VERSION = pref
                        .getInt(TFCoreUpdateService.KEY_WEB_JS_VERSION, AppConstants.WEB_JS_VERSION);
            }
        }

        // The engine loads synchronously on the main thread; station sync afterwards starts its
        // own thread.
        TrainJsEngine.initEngine(getApplicationContext());

        StationManager.init(this).syncStations();
    }
}
