/*
 * Parses an apps list into AppItem objects for an AppAdapter. Each app start tag opens a new item
 * and takes its type from the type attribute. On the closing tags of name, logo, url, price, desc
 * and identifier, the trimmed buffer text is set on that item. The closing app tag passes the item
 * to the adapter and clears it.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.parser.adapter.AppAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析apps的数据内容
 */
public class AppParser extends TextElementParser<AppAdapter> {

	final String nameTag = "name";
	final String identifierTag = "identifier";
	final String logoTag = "logo";
	final String urlTag = "url";
	final String priceTag = "price";
	final String descTag = "desc";
	final String appTag = "app";
	final String appsTag = "apps";
	final String typeTag = "type";
	
	/**
	 * Current app; null outside an app element, so the field elements must be nested inside one.
	 */
	AppItem currentApp;
	
	
	public AppParser(AppAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(appsTag)) {
			// container element, nothing to do
		}else if (localName.equals(appTag)) {
			currentApp = new AppItem();
			// getValue returns null for a missing type attribute, and that null is what setType
			// receives.
			currentApp.setType(attributes.getValue(typeTag));
		}
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(appTag)) {
			adapter.add(currentApp);
			currentApp = null;
		} 
		//各个基础参数的获取...
		else if (localName.equals(nameTag)) {
			// Reads the buffer before delegating to the base class, and trims it so indentation
			// around the text is dropped.
			currentApp.setName(buffer.toString().trim());
		}
		else if (localName.equals(logoTag)) {
			currentApp.setLogo(buffer.toString().trim());
		}
		else if (localName.equals(urlTag)) {
			currentApp.setUrl(buffer.toString().trim());
		}
		else if (localName.equals(priceTag)) {
			currentApp.setPrice(buffer.toString().trim());
		} 
		else if (localName.equals(descTag)) {
			currentApp.setDesc(buffer.toString().trim());
		} 
		else if (localName.equals(identifierTag)) {
			currentApp.setIdentifier(buffer.toString().trim());
		} 
		
		
		super.endElement(uri, localName, qName);
	}
	
}
