package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.PurOrderItem;
import cn.jalvetix.trainfinder.model.parser.adapter.PurOrderListAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 订单列表. Reply: <code>, <msg> and one <item><seq_no/></item> per order.
 */
public class PurOrderListParser extends BasicParser<PurOrderListAdapter> {

	final String itemTag = "item";
	final String seqNoTag = "seq_no";

	PurOrderItem item;

	public PurOrderListParser(PurOrderListAdapter adapter) {
		super(adapter);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (itemTag.equals(localName)) {
			item = new PurOrderItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (itemTag.equals(localName)) {
			adapter.add(item);
			item = null;
		} else if (seqNoTag.equals(localName) && item != null) {
			item.seq_no = buffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}
}
