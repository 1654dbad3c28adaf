package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurSubmitOrderAdapter;

import org.xml.sax.SAXException;

/**
 * 提交订单. Reply: <code>, <msg> and <seqNo>, the order's sequence number.
 */
public class SubmitOrderHandler extends BasicParser<PurSubmitOrderAdapter> {

	final String seqNoTag = "seqNo";

	public SubmitOrderHandler(PurSubmitOrderAdapter adapter) {
		super(adapter);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (seqNoTag.equals(localName)) {
			adapter.setSeqNo(buffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
}
