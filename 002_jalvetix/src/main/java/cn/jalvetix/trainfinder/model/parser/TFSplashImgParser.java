/*
 * Reads a splash image reply by storing the trimmed text of the imgUrl element straight into the
 * adapter's imgUrl field; a later imgUrl element overwrites an earlier one.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.TFSplashImgAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFSplashImgParser extends DefaultBasicParser<TFSplashImgAdapter> {

	private final String tag = "TFTemplateParser";
	final private String IMGURL = "imgUrl";
	
	public TFSplashImgParser(TFSplashImgAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(IMGURL)) {
			
		} 
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The buffered text is taken before super.endElement runs.
		if (localName.equals(IMGURL)) {
			adapter.imgUrl = mBuffer.toString().trim();
		}	
		super.endElement(uri, localName, qName);
	}
}
