package cn.jalvetix.common.util;

/** 设备上的应用检测，见 CalendarUtil.isWeixinInstalled */
public class DeviceUtil {

	public static boolean isWeixinInstalled(android.app.Activity activity) {
		return CalendarUtil.isWeixinInstalled(activity);
	}
}
