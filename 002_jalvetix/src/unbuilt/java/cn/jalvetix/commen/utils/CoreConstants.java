/*
 * Holds a core version number and the remote addresses the train code uses: the price-rule XML and
 * its daily version file, the common-question list, the splash image XML, and production and test
 * server bases. TRAIN_CORE_VERSION is not final, so code can change it at runtime.
 */
package cn.jalvetix.commen.utils;

public class CoreConstants {
    
    //火车核心代码的版本号，发生变化时用于更新本地文件
    public static int TRAIN_CORE_VERSION = 1;

	//火车票社区――价格规则手动对比的XML文件
    public static final String TRAIN_RULES_XML_URL = "https://dl.dropboxusercontent.com/s/4jcc2rdrzn4t3yv/train_rules_145.xml";
    //火车票社区――价格规则手动对比的XML文件的每日更新版本号，发生变化时用于更新本地文件
    public static final String TRAIN_RULES_VERSION_URL = "https://dl.dropboxusercontent.com/s/4nb64qetr55wx9u/train_rules_version_145.xml";
    //火车票核心代码（客户端到服务器）
    public static final String TRAIN_PAY_IKA_URL = "http://trainfinder.example/trainfinder2";
    //火车票核心代码（客户端到服务器）【测试版本】
    public static final String TRAIN_PAY_IKA_URL_DEV = "http://dev.example:8033";
    //火车票常用问题列表XML文件
    public static final String TRAIN_COMMON_QUESTION_XML_URL = "https://dl.dropboxusercontent.com/s/pg9adcd63hxw7s8/train_common_questions.xml";
    //公告图片XML文件的路径
    public static final String TRAIN_SPLASH_IMG_XML_URL = "https://dl.dropboxusercontent.com/s/rk157p0u98nc05i/train_splash_img.xml";
}
