/*
 * Reads a payment insurance reply into the TFPayIkaInsuranceAdapter. Each insurance element
 * becomes a TFPayIkaInsuranceItem built from its ticketKey, name and amount attributes, and is
 * added when the element closes. Values outside the items go straight onto the adapter: the code
 * attribute of the code element, the feeType text into mFeeType, and the msg text as the error
 * description.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFPayIkaInsuranceAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFPayIkaInsuranceParser extends DefaultBasicParser<TFPayIkaInsuranceAdapter> {

	TFPayIkaInsuranceItem item;
	final String CODE = "code";
	final String MSG = "msg";
	final String INSURANCES = "insurances";
	final String INSURANCE = "insurance";
	final String TICKETKEY = "ticketKey";
	final String NAME = "name";
	final String AMOUNT = "amount";
	
	final String FEETYPE = "feeType";
	
	public TFPayIkaInsuranceParser(TFPayIkaInsuranceAdapter adapter){
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(INSURANCES)) {
		} else if(localName.equals(INSURANCE)) {
			item = new TFPayIkaInsuranceItem();
			item.ticketKey = attributes.getValue(TICKETKEY);
			item.name = attributes.getValue(NAME);
			item.amount = attributes.getValue(AMOUNT);
			
		} else if(localName.equals(CODE)) {
			// The code is read from an attribute also named code on the code element, not from the
			// element's text.
			adapter.setCode(attributes.getValue(CODE));
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(INSURANCE)) {
			adapter.add(item);
			item = null;
		} else if (FEETYPE.equals(localName)) {
			adapter.mFeeType = mBuffer.toString();
		} else if (localName.equals(MSG)) {
			adapter.setErrorDescription(mBuffer.toString());
		}
		super.endElement(uri, localName, qName);
	}
		
}
