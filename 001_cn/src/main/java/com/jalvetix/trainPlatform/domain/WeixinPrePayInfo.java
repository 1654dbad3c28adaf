package com.jalvetix.trainPlatform.domain;

/**
 * The fields of a WeChat pay request, as the platform's prepay answer gives them.
 */
public class WeixinPrePayInfo {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String packageValue;
	public String noncestr;
	public String timestamp;
	public String sign;
}
