package cn.jalvetix.common.codec;

/** Base64Util 的别名 */
public class Base64Utils extends Base64Util {
}
