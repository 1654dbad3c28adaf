package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.Arguments;
import cn.jalvetix.trainfinder.model.parser.adapter.PaymentAdapter;

import org.xml.sax.SAXException;

/**
 * 支付宝支付信息. Reply: <code>, <msg>, <alipayContent> (the order string handed to the Alipay
 * plugin) and <htmlForm> (the same payment as a web form, best in CDATA); both kept untrimmed.
 */
public class FlightAlipayContentParser extends BasicParser<PaymentAdapter> {

	final String ALIPAY_CONTENT = "alipayContent";
	final String HTML_FORM = "htmlForm";

	public FlightAlipayContentParser(PaymentAdapter adapter) {
		super(adapter);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (ALIPAY_CONTENT.equals(localName)) {
			if (adapter.getArguments() == null) {
				adapter.setArguments(new Arguments());
			}
			adapter.getArguments().setAlipayContent(mBuffer.toString());
		} else if (HTML_FORM.equals(localName)) {
			adapter.htmlForm = mBuffer.toString();
		}
		super.endElement(uri, localName, qName);
	}
}
