/*
 * Reads availability records from XML into AvailabilityItem objects held by a
 * TFAvailabilityAdapter. An item opens at each availability start tag. A level element supplies
 * both its value attribute and its text, and time supplies a text value. The closing availability
 * tag adds the item and clears it.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.AvailabilityItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAvailabilityAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AvailabilityParser extends TextElementParser<TFAvailabilityAdapter> {

	final String availabilityTag = "availability";
    final String levelTag = "level";
    final String valueTag = "value";
    final String timeTag = "time";
	
	AvailabilityItem currentAvailability;
	
	public AvailabilityParser(TFAvailabilityAdapter adapter)
	{
		super();
		this.adapter= adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(availabilityTag)){
			currentAvailability = new AvailabilityItem();
		}if (localName.equals(levelTag)){
			// Example: <level value="2">Few</level> sets levelValue to "2" here and levelDesc to
			// "Few" at its end tag; this needs an open availability element.
			currentAvailability.setLevelValue(attributes.getValue(valueTag));
		}
	}
	
	
	 @Override
	 public void endElement(String uri, String localName, String qName) throws SAXException {
		 if (localName.equals(availabilityTag)){
			 adapter.add(currentAvailability);
			 currentAvailability= null;
		 }else if (localName.equals(levelTag)){
			 currentAvailability.setLevelDesc(buffer.toString());
		 }else if (localName.equals(timeTag)){
			 currentAvailability.setTime(buffer.toString());
		 }
		 super.endElement(uri, localName, qName);
	 }
	
}
