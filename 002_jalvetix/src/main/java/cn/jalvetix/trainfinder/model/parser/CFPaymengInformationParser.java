/*
 * SAX handler for a payment-information XML reply: each start tag clears a text buffer and sets
 * currentState to a code for known elements, character data collects in that buffer, and the end
 * tag switches on the state. The adapter passed to the constructor receives the channel.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PaymentAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CFPaymengInformationParser extends DefaultBasicParser<PaymentAdapter> {

	final String CHANNEL_KEY = "channel";
	final String TOKEN_KEY = "token";
	final String TRADE_NO_KEY = "tradeNo";
	final String COUNT_TIME_KEY = "countTime";
	final String ORDER_STATUS_KEY = "orderStatus";
	final String YIDA_XML_DATA_KEY = "xml";
	
	final String PAYMENT_CHANNEL_ATTR = "paymentChannel";
	
	final int CHANNEL = 1;
	final int TOKEN = 2;
	final int TRADE_NO = 3;
	final int COUNT_TIME = 4;
	final int ORDER_STATUS = 5;
	final int YIDA_XML_DATA = 6;
	
	private StringBuffer mBuffer = new StringBuffer();

	public CFPaymengInformationParser(PaymentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, qName, attributes);
		
		// Clearing here keeps only text since the latest start tag, so earlier elements' text
		// doesn't leak into the value.
		mBuffer.delete(0, mBuffer.length());
		
		if (localName.equals(CHANNEL_KEY)) {
			currentState = CHANNEL;
			
			// The channel comes from the attribute, not element text; a missing attribute yields
			// null under the SAX Attributes contract.
			adapter.setChannel(attributes.getValue(PAYMENT_CHANNEL_ATTR));
		} else if (localName.equals(TOKEN_KEY)) {
			currentState = TOKEN;
		} else if (localName.equals(TRADE_NO_KEY)) {
			currentState = TRADE_NO;
		} else if (localName.equals(COUNT_TIME_KEY)) {
			currentState = COUNT_TIME;
		} else if (localName.equals(YIDA_XML_DATA_KEY)) {
			currentState = YIDA_XML_DATA;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// SAX may deliver one text node in several chunks, so chunks are appended rather than
		// assigned.
		mBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		switch (currentState) {
		case CHANNEL:
			break;
		case TOKEN:
			break;
		case COUNT_TIME:
			break;
		case ORDER_STATUS:
			break;
		case YIDA_XML_DATA:
			break;
		default:
			break;
		}
		super.endElement(uri, localName, qName);
	}
	
}
