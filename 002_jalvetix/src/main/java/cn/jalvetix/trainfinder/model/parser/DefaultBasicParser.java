package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.DefaultBasicAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler of the XML parsers. It fills "adapter" and keeps the text of the element being
 * read in mBuffer: the buffer is emptied when an element opens and when one closes, so a subclass
 * reads a leaf element's text in endElement before it calls super.endElement. A non-empty
 * code element gives the adapter its result code.
 */
public class DefaultBasicParser<T extends DefaultBasicAdapter> extends DefaultHandler {

	protected T adapter;
	protected StringBuffer mBuffer = new StringBuffer();
	/**
	 * Free for subclasses that track which element they are in.
	 */
	protected int currentState;

	public DefaultBasicParser() {
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		mBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String text = mBuffer.toString().trim();
		if ("code".equals(localName) && text.length() > 0 && adapter != null) {
			adapter.setCode(text);
		}
		mBuffer.setLength(0);
	}
}
