package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurPayOrderAdapter;

import org.xml.sax.SAXException;

/**
 * 支付订单. Reply: <code>, <msg> and <form>: the HTML form of the payment page (best in CDATA),
 * kept untrimmed.
 */
public class PayOrderParser extends BasicParser<PurPayOrderAdapter> {

	final String formTag = "form";

	public PayOrderParser(PurPayOrderAdapter adapter) {
		super(adapter);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (formTag.equals(localName)) {
			adapter.setFormString(buffer.toString());
		}
		super.endElement(uri, localName, qName);
	}
}
