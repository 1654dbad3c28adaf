/*
 * Parses an order status reply into TFOrderStatusIkaItem objects held by a
 * TFOrderStatusIkaAdapter. Every value comes from attributes and no element text is read. The
 * order element sets status code, status, number, isInstead and type, and each nested ticket
 * element adds one ticket through putTicket. The finished order is added to the adapter when its
 * element closes.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFOrderStatusIkaAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFOrderStatusIkaParser extends DefaultBasicParser<TFOrderStatusIkaAdapter> {

	TFOrderStatusIkaItem item;
	final String ORDER = "order";
	final String NUMBER = "number";
	final String STATUSCODE = "statusCode";
	final String ISINSTEAD = "isInstead";
	final String TYPE = "type";
	final String TICKETS = "tickets";
	final String TICKET = "ticket";
	final String KEY = "key";
	final String SEATNO = "seatNo";
	final String NAME = "name";
	final String CREDENTIALNO = "credentialNo";
	final String INSURANCENO = "insuranceNo";
	final String STATUS = "status";
	final String INSURANCENAME = "insuranceName";
	final String INSURANCE_PRICE = "price";
	final String INSURANCE_URL = "insuranceUrl";
	
	public TFOrderStatusIkaParser(TFOrderStatusIkaAdapter adapter){
		super();
		// The adapter's list is emptied right after the adapter is stored, so orders left from an
		// earlier parse through the same adapter are not mixed with the new ones.
		this.adapter = adapter;
		((TFOrderStatusIkaAdapter)this.adapter).getList().clear();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(ORDER)) {
			item = new TFOrderStatusIkaItem();
			item.statusCode = attributes.getValue(STATUSCODE);
			item.status = attributes.getValue(STATUS);
			item.orderNumber = attributes.getValue(NUMBER);
			item.isInstead = attributes.getValue(ISINSTEAD);
			item.type = attributes.getValue(TYPE);
			
		} else if(localName.equals(TICKET)) {
			// Passes the ticket's key, seatNo, name, insuranceNo, status, insuranceName, price and
			// insuranceUrl attributes in that order, each null when absent; a ticket must lie
			// inside an order because item is null otherwise.
			item.putTicket(attributes.getValue(KEY), 
					attributes.getValue(SEATNO), 
					attributes.getValue(NAME), 
					attributes.getValue(INSURANCENO),
					attributes.getValue(STATUS), 
					attributes.getValue(INSURANCENAME), 
					attributes.getValue(INSURANCE_PRICE),
					attributes.getValue(INSURANCE_URL));
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(ORDER)) {
			adapter.add(item);
			item = null;
		} 
		super.endElement(uri, localName, qName);
	}
		
}
