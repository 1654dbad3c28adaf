/*
 * Builds one AvailabilityItem per availability element and adds it to the TFAvailabilityAdapter
 * when that element closes. A level element supplies its value attribute on open, and its
 * untrimmed text becomes the level description on close. A time element's text becomes the time.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.AvailabilityItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAvailabilityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFAvailabilityParser extends DefaultBasicParser<TFAvailabilityAdapter> {

	AvailabilityItem item;
	final String AVAILABILITY = "availability";
	final String LEVEL = "level";
	final String VALUE = "value";
	final String TIME = "time";
	
	public TFAvailabilityParser(TFAvailabilityAdapter adapter){
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if(localName.equals(AVAILABILITY)) {
			item = new AvailabilityItem();
		}
		// The item exists only between an availability open and close, so a level element must be
		// nested inside one.
		if (localName.equals(LEVEL)) {
			item.setLevelValue(attributes.getValue(VALUE));
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(AVAILABILITY)) {
			adapter.add(item);
			item = null;
		} else if(localName.equals(LEVEL)) {
			item.setLevelDesc(mBuffer.toString());
		} else if(localName.equals(TIME)) {
			item.setTime(mBuffer.toString());
		} 
		super.endElement(uri, localName, qName);
	}
		
}
