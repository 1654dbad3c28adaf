package cn.jalvetix.common.util;

/** StringUtils 的别名 */
public class StringUtil extends StringUtils {
}
