package cn.jalvetix.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.common.alipay.MobileSecurePayHelper;
import cn.jalvetix.common.alipay.MobileSecurePayer;
import cn.jalvetix.common.alipay.ResultChecker;

import com.jalvetix.train12306.response.SubmitOrderResponse;

/**
 * 保存刚提交的订单，并通过支付宝安全支付为订单付款。
 * 支付结果在主线程回调 OrderCacheListener：9000 为已付款，6001 为用户取消，其余为需重试。
 */
public class OrderCacheUtil {

	private static final String TAG = "OrderCacheUtil";

	private static final int MSG_PAY_RESULT = 1;

	private static OrderCacheUtil instance;

	/** 支付过程的回调，各方法默认不做事，按需覆盖 */
	public static class OrderCacheListener {
		/** 开始支付前 */
		public void onShowLoading() {
		}

		public void showLoading() {
		}

		/** 支付结果返回后 */
		public void onEndLoading() {
		}

		public void endLoading() {
		}

		public void onPayStarted() {
		}

		/** 已付款 */
		public void onPaid() {
		}

		public void onPay() {
		}

		public void onPaySuccess() {
		}

		public void onPayCompleted() {
		}

		public void onPaymentDone() {
		}

		/** 用户取消 */
		public void onPayCanceled() {
		}

		/** 支付失败，可重试 */
		public void onRetryRequested() {
		}
	}

	public static synchronized OrderCacheUtil getInstance() {
		if (instance == null) {
			instance = new OrderCacheUtil();
		}
		return instance;
	}

	public static void save(SubmitOrderResponse response) {
		TrainOrderSession.setLatestSubmitOrderResponse(response);
	}

	public static void saveOrder(SubmitOrderResponse response) {
		save(response);
	}

	public static void cacheOrder(SubmitOrderResponse response) {
		save(response);
	}

	/** orderInfo 为服务器给出的支付宝订单串 */
	public void pay(Activity activity, final OrderCacheListener listener, String orderInfo) {
		listener.onShowLoading();
		listener.showLoading();
		listener.onPayStarted();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_PAY_RESULT) {
					onResult(listener, (String) msg.obj);
				}
			}
		};
		if (!new MobileSecurePayHelper(activity).detectMobile_sp()) {
			listener.onEndLoading();
			listener.endLoading();
			listener.onRetryRequested();
			return;
		}
		new MobileSecurePayer().pay(orderInfo, handler, MSG_PAY_RESULT, activity);
	}

	public void requestPay(Activity activity, OrderCacheListener listener, String orderInfo) {
		pay(activity, listener, orderInfo);
	}

	public void listen(Activity activity, OrderCacheListener listener, String orderInfo) {
		pay(activity, listener, orderInfo);
	}

	/** 按订单号、金额拼出支付宝订单串再付款；isResign 时商品名为改签支付 */
	public void startPay(Activity activity, OrderCacheListener listener, String orderId, String totalPrice,
			boolean isResign, String expireTime) {
		String subject = isResign ? "支付宝改签支付" : "支付宝代付支付";
		String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\""
				+ totalPrice + "\"&it_b_pay=\"" + expireTime + "\"";
		pay(activity, listener, orderInfo);
	}

	private void onResult(OrderCacheListener listener, String result) {
		LogUtil.debug(TAG, "pay result: " + result);
		listener.onEndLoading();
		listener.endLoading();
		String status = value(result, "resultStatus");
		if ("9000".equals(status) && "true".equalsIgnoreCase(new ResultChecker(result).getSuccess())) {
			listener.onPaid();
			listener.onPay();
			listener.onPaySuccess();
			listener.onPayCompleted();
			listener.onPaymentDone();
		} else if ("6001".equals(status)) {
			listener.onPayCanceled();
		} else {
			listener.onRetryRequested();
		}
	}

	/** 取 key={value} 中的 value */
	private static String value(String result, String key) {
		if (result == null) {
			return null;
		}
		int start = result.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}
}
