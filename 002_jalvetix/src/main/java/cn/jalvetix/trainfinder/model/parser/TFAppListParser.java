/*
 * Turns an app list XML document into AppItem objects and hands each one to the AppAdapter given
 * to the constructor. When an app element opens, startElement creates a new item and reads its
 * type attribute. When each child element closes, endElement copies its trimmed text onto that
 * item, and when app closes the item goes to the adapter.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.parser.adapter.AppAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFAppListParser extends DefaultBasicParser<AppAdapter> {
	/**
	 * Carries the item under construction between the two callbacks, so name, logo, url, price,
	 * desc and identifier must be nested inside an app element.
	 */
	AppItem item;
	final String NAME = "name";
	final String IDENTIFIER = "identifier";
	final String LOGO = "logo";
	final String URL = "url";
	final String PRICE = "price";
	final String DESC = "desc";
	
	final String APP = "app";
	final String APPS = "apps";
	final String TYPE_ATTR = "type";
	
	public TFAppListParser(AppAdapter adapter){
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(APPS)) {
		} else if(localName.equals(APP)) {
			item = new AppItem();
			item.setType(attributes.getValue(TYPE_ATTR));
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(APP)) {
			adapter.add(item);
			// Reset after handing the item over, so a stray child element after app closes can
			// never change an item already held by the adapter.
			item = null;
		} else if(localName.equals(NAME)) {
			item.setName(mBuffer.toString().trim());
		} else if(localName.equals(LOGO)) {
			item.setLogo(mBuffer.toString().trim());
		} else if(localName.equals(URL)) {
			item.setUrl(mBuffer.toString().trim());
		} else if(localName.equals(PRICE)) {
			item.setPrice(mBuffer.toString().trim());
		} else if(localName.equals(DESC)) {
			item.setDesc(mBuffer.toString().trim());
		} else if(localName.equals(IDENTIFIER)) {
			item.setIdentifier(mBuffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
	
}
