package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.DefaultBasicAdapter;

import org.xml.sax.SAXException;

/**
 * Reads a plain result reply: <code>0</code> (0 is success) and <msg>error text</msg>, under
 * any root element. The purchase-platform parsers build on it for their other elements.
 */
public class BasicParser<T extends DefaultBasicAdapter> extends TextElementParser<T> {

	final String msgTag = "msg";

	public BasicParser(T adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (msgTag.equals(localName)) {
			adapter.setErrorDescription(buffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
}
