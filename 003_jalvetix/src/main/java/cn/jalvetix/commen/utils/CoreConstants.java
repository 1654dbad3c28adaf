/*
 * Central constants for the app: a version number that stays assignable at runtime, a flag for
 * fetching rules from the file host, and the API and rule-file endpoints the app reads its
 * configuration from.
 */
package cn.jalvetix.commen.utils;

public class CoreConstants {

	/**
	 * Not final, unlike every other field here, so code elsewhere can reassign it at runtime.
	 */
	public static int TRAIN_CORE_VERSION = 1;
	
	/**
	 * Compile-time true, so any branch that tests this flag always takes its true side.
	 */
	public static final boolean IS_USE_DROPBOX_RULE = true;
	public static final String TRAIN_PAY_IKA_URL = "http://api.example/trainfinder2";
	public static final String TRAIN_PAY_IKA_URL_DEV = "http://dev.example:8033";
	public static final String TRAIN_COMMON_QUESTION_XML_URL = "https://dl.dropboxusercontent.com/s/pg9adcd63hxw7s8/train_common_questions.xml";
	public static final String TRAIN_RULES_XML_URL = "https://dl.dropboxusercontent.com/s/p1httwk13jjpz6h/train_rules_147.xml";
	public static final String TRAIN_RULES_VERSION_URL = "https://dl.dropboxusercontent.com/s/iwulo3taiid00rj/train_rules_version_147.xml";
	public static final String TRAIN_SPLASH_IMG_XML_URL = "https://dl.dropboxusercontent.com/s/rk157p0u98nc05i/train_splash_img.xml";
}
