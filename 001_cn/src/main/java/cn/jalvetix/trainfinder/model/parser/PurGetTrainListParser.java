package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurGetTrainListAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 票价信息. Reply: <code>, <msg> and one <item><trainNo/><price/></item> per train; the price
 * goes into the train map under the train number.
 */
public class PurGetTrainListParser extends BasicParser<PurGetTrainListAdapter> {

	final String itemTag = "item";
	final String trainNoTag = "trainNo";
	final String priceTag = "price";

	String trainNo;
	String price;

	public PurGetTrainListParser(PurGetTrainListAdapter adapter) {
		super(adapter);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (itemTag.equals(localName)) {
			trainNo = null;
			price = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (itemTag.equals(localName)) {
			if (trainNo != null) {
				adapter.getTrainMap().put(trainNo, price);
			}
		} else if (trainNoTag.equals(localName)) {
			trainNo = buffer.toString().trim();
		} else if (priceTag.equals(localName)) {
			price = buffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}
}
