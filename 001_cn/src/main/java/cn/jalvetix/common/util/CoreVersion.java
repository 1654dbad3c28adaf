package cn.jalvetix.common.util;

/** 没有保存过核心版本时显示的版本号（安装包自带的版本） */
public class CoreVersion {
	public static final int DEFAULT_MOBILE_VERSION = 1;
	public static final int DEFAULT_VERSION = 1;
}
