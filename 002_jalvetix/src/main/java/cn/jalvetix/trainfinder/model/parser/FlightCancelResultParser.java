/*
 * SAX handler that copies a flight-cancellation reply into the adapter: on each end tag the
 * buffered text, trimmed, is stored in the field matching the element name (message, service line,
 * name, expiry date). A code element counts only before any data element has started.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.FlightCancelResultAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FlightCancelResultParser extends DefaultBasicParser<FlightCancelResultAdapter> {

	final String RESULT = "result";
	final String CODE = "code";
	final String MESSAGE = "message";
	
	/**
	 * Starts true and is cleared once a data element opens, and is never reset; so a code before
	 * the data element reaches adapter.code, while a code inside or after it is ignored.
	 */
	private boolean mIsOutOfData = true;
	
	final String DATA = "data";
	
	final String SERVICELINE = "serviceLine";
	final String NAME = "name";
	final String EXPIREDATE = "expireDate";
	
	public FlightCancelResultParser (FlightCancelResultAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equals(DATA)) {
			mIsOutOfData = false;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if (localName.equals(CODE)) {
			if (mIsOutOfData) {
				adapter.code = mBuffer.toString().trim();
			}
		} else if (localName.equals(MESSAGE)) {
			adapter.message = mBuffer.toString().trim();
		} else if (localName.equals(SERVICELINE)) {
			adapter.telephone = mBuffer.toString().trim();
		} else if (localName.equals(NAME)) {
			adapter.companyName = mBuffer.toString().trim();
		} else if (localName.equals(EXPIREDATE)) {
			adapter.payLimitTime = mBuffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}

}
