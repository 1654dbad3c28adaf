package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;

/**
 * The WeChat prepay answer for an order (CreateWXAppPayAction).
 */
public class CreateWXAppPayResponse extends Response {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageInfo;
	public String nonceStr;
	public String timeStamp;
	public String paySign;
}
