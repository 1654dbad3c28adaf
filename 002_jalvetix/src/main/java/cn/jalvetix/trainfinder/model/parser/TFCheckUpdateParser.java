/*
 * Reads a version-check reply into one CheckVerisonData per data element and passes it to the
 * CheckUpdateAdapter when data closes. The version comes from the value attribute of the version
 * element. The desc, url and forceUpdate values come from the trimmed text of those elements when
 * they close.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.parser.adapter.CheckUpdateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFCheckUpdateParser extends DefaultBasicParser<CheckUpdateAdapter> {

	CheckVerisonData item;
	final String DATA = "data";
	final String VERSION = "version";
	
	final String DESC = "desc";
	final String URL = "url";
	final String FORCEUPDATE = "forceUpdate";

	final String ATTR_VALUE = "value";

	public TFCheckUpdateParser(CheckUpdateAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(DATA)) {
			item = new CheckVerisonData();
		} else if (localName.equals(VERSION)) {
			item.version = attributes.getValue(ATTR_VALUE);
		} 
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(DATA)) {
			adapter.add(item);
			item = null;
		} else if (localName.equals(DESC)) {
			item.desc = mBuffer.toString().trim();
		} else if (localName.equals(URL)) {
			item.url = mBuffer.toString().trim();
		} else if (localName.equals(FORCEUPDATE)) {
			item.setForceUpdate(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}

}
