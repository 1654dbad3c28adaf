package cn.jalvetix.common.util;

import android.content.Context;

/** 本机信息；应用的 Context 设置（AppContext.init）之前为 null */
public class PhoneInfo {

	private static PhoneInfo instance;

	private final Context context;

	private PhoneInfo(Context context) {
		this.context = context;
	}

	public static synchronized PhoneInfo getInstance() {
		if (instance == null && AppContext.getContext() != null) {
			instance = new PhoneInfo(AppContext.getContext());
		}
		return instance;
	}
}
