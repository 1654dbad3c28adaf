package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;
import cn.jalvetix.trainfinder.model.parser.adapter.PurGetInsuranceAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 保险. Reply: <code>, <msg>, <feeType> and one <item><amount/><ticketPrice/></item> per ticket.
 */
public class InsuranceParser extends BasicParser<PurGetInsuranceAdapter> {

	final String itemTag = "item";
	final String amountTag = "amount";
	final String ticketPriceTag = "ticketPrice";
	final String feeTypeTag = "feeType";

	PurInsuranceItem item;

	public InsuranceParser(PurGetInsuranceAdapter adapter) {
		super(adapter);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (itemTag.equals(localName)) {
			item = new PurInsuranceItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (itemTag.equals(localName)) {
			adapter.add(item);
			item = null;
		} else if (feeTypeTag.equals(localName)) {
			adapter.feeType = buffer.toString().trim();
		} else if (item != null) {
			if (amountTag.equals(localName)) {
				item.amount = buffer.toString().trim();
			} else if (ticketPriceTag.equals(localName)) {
				item.ticketPrice = buffer.toString().trim();
			}
		}
		super.endElement(uri, localName, qName);
	}
}
