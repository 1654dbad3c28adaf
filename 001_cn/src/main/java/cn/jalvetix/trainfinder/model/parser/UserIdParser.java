/*
 * Extracts a temporary user id from an XML response: the trimmed text of the uid element is set on
 * a PurUserGetTempUserIdAdapter, and a later uid element replaces an earlier one.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurUserGetTempUserIdAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 获取临时用户Id解析器
 */
public class UserIdParser extends TextElementParser<PurUserGetTempUserIdAdapter> {

	final String uidTag = "uid";
	
	public UserIdParser(PurUserGetTempUserIdAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Only delegates; uid needs no start-tag handling because its value is element text.
		super.startElement(uri, localName, qName, attributes);
	}

	 @Override
	 public void endElement(String uri, String localName, String qName) throws SAXException {

	     if (uidTag.equals(localName)) {
	    	 adapter.setUserId(buffer.toString().trim()); 
	     }
		 
	     super.endElement(uri, localName, qName);
	}


}
