package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a refund captcha request: whether a captcha is needed ("true" or not) and, if so, its
 * Base64 image.
 */
public class PurRefundGetVerifyCodeOrderAdapter extends PurGetCaptchaAdapter {
	public String isNeed;
}
