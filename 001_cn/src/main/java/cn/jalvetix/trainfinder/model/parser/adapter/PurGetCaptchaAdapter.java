package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Reply to a captcha request: the image, Base64 encoded.
 */
public class PurGetCaptchaAdapter extends DefaultBasicAdapter {
	public String captcha;
}
