package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurRefundGetVerifyCodeOrderAdapter;

import org.xml.sax.SAXException;

/**
 * 退票验证码. Reply: <code>, <msg>, <isNeed> ("true" when a captcha must be typed) and, then,
 * <captcha> as CaptchaParser reads it.
 */
public class PurRefundGetVerifyCodeOrderParser extends CaptchaParser {

	final String isNeedTag = "isNeed";

	PurRefundGetVerifyCodeOrderAdapter refundAdapter;

	public PurRefundGetVerifyCodeOrderParser(PurRefundGetVerifyCodeOrderAdapter adapter) {
		super(adapter);
		this.refundAdapter = adapter;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (isNeedTag.equals(localName)) {
			refundAdapter.isNeed = buffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}
}
