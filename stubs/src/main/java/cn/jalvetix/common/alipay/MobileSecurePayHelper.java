// Stand-in for the Alipay mobile secure-pay SDK helper (not available here): reports the pay service as present.
package cn.jalvetix.common.alipay;

import android.app.Activity;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Activity context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
