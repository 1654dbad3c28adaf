// Stand-in for the WeChat SDK (not available here): WeChat counts as not installed, so registering
// fails and a pay request is not sent; no payment is made and none is ever reported paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Log.w("WXAPIFactory", "WeChat is not installed, pay request not sent");
				return false;
			}
		};
	}
}
