package cn.jalvetix.common.util;

import android.app.Activity;

/** 支付宝付款，经 OrderCacheUtil；付款成功时回调 onPayFinished */
public class PayUtil {

	private static PayUtil instance;

	public static class OnPayListener extends OrderCacheUtil.OrderCacheListener {
		public void onPayFinished() {
		}

		@Override
		public void onPaymentDone() {
			onPayFinished();
		}
	}

	public static synchronized PayUtil getInstance() {
		if (instance == null) {
			instance = new PayUtil();
		}
		return instance;
	}

	public void pay(Activity activity, OnPayListener listener, String payInfo) {
		OrderCacheUtil.getInstance().pay(activity, listener, payInfo);
	}
}
