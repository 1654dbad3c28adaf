package cn.jalvetix.trainfinder.service.train;

/**
 * The script and core updater's preferences: the versions of the scripts and core it has stored.
 */
public class TFCoreUpdateService {

    public static final String PREF_NAME = "tf_core_update";
    public static final String PREFS_NAME = PREF_NAME;
    public static final String KEY_MOBILE_JS_VERSION = "key_mobile_js_version";
    public static final String KEY_WEB_JS_VERSION = "key_web_js_version";
    public static final String KEY_CORE_VERSION = "key_core_version";
    public static final String KEY_MOBILE_CORE_VERSION = "key_mobile_core_version";
}
