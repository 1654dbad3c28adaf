package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.TFTemplateItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFTemplateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the rules version file and the rules template: one item per template element, its version
 * from the version attribute and the rules XML from its text (kept in CDATA), when there is any.
 */
public class TFTemplateParser extends DefaultBasicParser<TFTemplateAdapter> {

	final private String TEMPLATE = "template";
	final private String ATTR_VERSION = "version";

	private TFTemplateItem item;

	public TFTemplateParser(TFTemplateAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(TEMPLATE)) {
			item = new TFTemplateItem();
			item.version = attributes.getValue(ATTR_VERSION);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(TEMPLATE)) {
			String text = mBuffer.toString().trim();
			if (text.length() > 0) {
				item.template = text;
			}
			adapter.add(item);
			item = null;
		}
		super.endElement(uri, localName, qName);
	}
}
