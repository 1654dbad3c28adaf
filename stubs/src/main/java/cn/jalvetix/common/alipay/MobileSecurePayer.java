// Stand-in for the Alipay mobile secure-pay SDK (not available here): every payment answers unpaid
// (resultStatus 6001, cancelled by the user) through the given handler.
package cn.jalvetix.common.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

	public boolean pay(String orderInfo, Handler callback, int what, Activity context) {
		Message msg = callback.obtainMessage(what,
				"resultStatus={6001};memo={用户中途取消};result={}");
		callback.sendMessage(msg);
		return true;
	}
}
