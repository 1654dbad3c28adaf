/*
 * Turns a banner-list XML response into AdvertiseItem objects collected by a TFAdvertiseAdapter,
 * driven by SAX callbacks. The banners start tag supplies the count attribute, and each banner
 * start tag opens a new item with id and linkType taken from its attributes. Closing tags of the
 * field elements copy the text in the inherited buffer into that item. The closing banner tag then
 * adds the item to the adapter and clears it.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.AdvertiseItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFAdvertiseAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AdvertiseParser extends TextElementParser<TFAdvertiseAdapter> {

	final String bannersTag = "banners";
	final String countTag = "count";
	final String bannerTag = "banner";
	final String idTag = "id";
	final String linkTypeTag = "linkType";
    final String titleTag = "title";
    final String descriptionTag = "description";
    final String bannerUrlTag = "bannerUrl";
    final String forwardUrlTag = "forwardUrl";
    final String picHighTag = "picHigh";
    final String picWidthTag = "picWidth";
    final String shareTextTag ="shareText";

	/**
	 * Banner being built: set at a banner start tag and reset to null once added to the adapter,
	 * so title, description and the other fields must be nested inside a banner element.
	 */
	AdvertiseItem currentItem;
	
	public AdvertiseParser(TFAdvertiseAdapter adapter)
	{
		super();
		this.adapter= adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(bannersTag)){
			// getValue yields null when the count attribute is missing, and that null is what
			// setCount receives.
			adapter.setCount( attributes.getValue(countTag));
		}
		if (localName.equals(bannerTag)){
			currentItem = new AdvertiseItem();
			currentItem.setId(attributes.getValue(idTag));
			currentItem.setLinkType(attributes.getValue(linkTypeTag));
		}
	}
	
	
	 @Override
	 public void endElement(String uri, String localName, String qName) throws SAXException {
		 if (localName.equals(bannerTag)){
			 adapter.add(currentItem);
			 currentItem = null;
		 }else if (localName.equals(titleTag)){
			 // Field texts are stored untrimmed here, so any surrounding whitespace or line breaks
			 // in the XML stay in the values.
			 currentItem.setTitle(buffer.toString());
		 }else if (localName.equals(descriptionTag)){
			 currentItem.setDescription(buffer.toString());
		 }else if (localName.equals(bannerUrlTag)){
			 currentItem.setBannerUrl(buffer.toString());
		 }else if (localName.equals(forwardUrlTag)){
			 currentItem.setForwardUrl(buffer.toString());
		 }else if (localName.equals(picHighTag)){
			 currentItem.setPicHigh(buffer.toString());
		 }else if (localName.equals(picWidthTag)){
			 currentItem.setPicWidth(buffer.toString());
		 }else if (localName.equals(shareTextTag)){
			 currentItem.setShareText(buffer.toString());
		 }
		 super.endElement(uri, localName, qName);
	 }

}
