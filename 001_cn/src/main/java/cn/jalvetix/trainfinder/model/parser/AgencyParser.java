/*
 * Builds one AgencyItem per agency element of an XML response and adds it to an AgencyAdapter. A
 * new item is opened at each agency start tag. At its end tag, each child element's trimmed text
 * is written straight into the item's public fields, and the item is handed over when agency
 * closes.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.model.parser.adapter.AgencyAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AgencyParser extends TextElementParser<AgencyAdapter> {

	final String agencyTag = "agency";
	final String nameTag = "name";
	final String addressTag = "address";
	final String latTag = "lat";
	final String lngTag = "lng";
	final String wkhoursTag = "wkhours";
	final String distanceTag = "distance";
	
	/**
	 * Item under construction; it is non-null only between an agency start and end tag, which is
	 * why name, address and the other fields must be nested inside agency.
	 */
	AgencyItem currentAgency;
	
	public AgencyParser(AgencyAdapter adapter)
	{
		super();
		this.adapter= adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(agencyTag)){
			currentAgency = new AgencyItem();
		}
	}
	
	
	 @Override
	 public void endElement(String uri, String localName, String qName) throws SAXException {
		 if (localName.equals(agencyTag)){
			 adapter.add(currentAgency);
			 currentAgency= null;
		 }else if (localName.equals(nameTag)){
			 currentAgency.name = buffer.toString().trim();
		 }else if (localName.equals(addressTag)){
			 currentAgency.address = buffer.toString().trim();
		 }else if (localName.equals(latTag)){
			 currentAgency.lat = buffer.toString().trim();
		 }else if (localName.equals(lngTag)){
			 currentAgency.lng = buffer.toString().trim();
		 }else if (localName.equals(wkhoursTag)){
			 currentAgency.wkhours = buffer.toString().trim();
		 }else if (localName.equals(distanceTag)){
			 // The distance text is kept as a string in distanceS; no numeric conversion happens
			 // here.
			 currentAgency.distanceS= buffer.toString().trim();
		 }
		 super.endElement(uri, localName, qName);
	 }
	
}
