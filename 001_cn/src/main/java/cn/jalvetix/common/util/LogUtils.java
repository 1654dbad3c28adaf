package cn.jalvetix.common.util;

/** LogUtil 的别名 */
public class LogUtils extends LogUtil {
}
