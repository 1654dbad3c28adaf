/*
 * Fills a CheckVerisonData from an update-check XML response and hands it to a CheckUpdateAdapter.
 * The data start tag creates the object, and the version element contributes its value attribute.
 * desc, url and forceUpdate contribute trimmed text at their end tags. The closing data tag adds
 * the object and clears the reference.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.parser.adapter.CheckUpdateAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 检测是否更新版本信息
 */
public class CheckUpdateParser extends TextElementParser<CheckUpdateAdapter> {

	final String dataTag = "data";
	final String versionTag = "version";
    final String	descTag="desc";
    final String urlTag = "url";
    final String forceUpdateTag = "forceUpdate";//forceUpdate / 升级选项
    final String	valueTag = "value";
    

	CheckVerisonData currentData;
	
	public CheckUpdateParser(CheckUpdateAdapter adapter)
	{
		super();
		this.adapter= adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(dataTag)){
			currentData = new CheckVerisonData();
		}else if(localName.equals(versionTag)){
			// The version comes from the value attribute, not from element text; endElement has no
			// version branch, so text inside version is not used.
			currentData.version = attributes.getValue(valueTag);
		}
	}
	
	
	 @Override
	 public void endElement(String uri, String localName, String qName) throws SAXException {
		 if (localName.equals(dataTag)){
			 adapter.add(currentData);
			 currentData= null;
		 }else if(localName.equals(descTag)){ 
			 currentData.desc = buffer.toString().trim();
		 }else if (localName.equals(urlTag)){ 
			 currentData.url = buffer.toString().trim();
		 }else if(localName.equals(forceUpdateTag)){
			 // Unlike desc and url, this value goes through a setter rather than a direct field
			 // write.
			 currentData.setForceUpdate(buffer.toString().trim());
		 }
		 super.endElement(uri, localName, qName);
	 }
	
}
