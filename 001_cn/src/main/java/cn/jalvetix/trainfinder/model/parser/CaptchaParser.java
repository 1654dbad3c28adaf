package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurGetCaptchaAdapter;

import org.xml.sax.SAXException;

/**
 * 验证码. Reply: <code>, <msg> and <captcha>, the image Base64 encoded.
 */
public class CaptchaParser extends BasicParser<PurGetCaptchaAdapter> {

	final String captchaTag = "captcha";

	public CaptchaParser(PurGetCaptchaAdapter adapter) {
		super(adapter);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (captchaTag.equals(localName)) {
			adapter.captcha = buffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}
}
