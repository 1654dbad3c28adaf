package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.commen.utils.CoreConstants;

/**
 * 向手机发送验证码；needVoice 为 true 时用语音播报。base 为公共参数。
 */
public class PurSendVertiCodeParams extends TFHttpParams {

	public PurSendVertiCodeParams(TFHttpParams base, String mobile, boolean needVoice) {
		copyParams(base);
		setParam("new_main", CoreConstants.TRAIN_PAY_IKA_URL);
		setParam("uri", "/user/sms_code");
		setParam("mobile", mobile);
		setParam("voice", needVoice ? "Y" : "N");
	}
}
