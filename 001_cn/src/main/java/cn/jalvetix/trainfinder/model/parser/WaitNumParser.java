package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurGetWaitNumAdapter;

import org.xml.sax.SAXException;

/**
 * 排队人数. Reply: <code>, <msg> and <waitNum>.
 */
public class WaitNumParser extends BasicParser<PurGetWaitNumAdapter> {

	final String waitNumTag = "waitNum";

	public WaitNumParser(PurGetWaitNumAdapter adapter) {
		super(adapter);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (waitNumTag.equals(localName)) {
			adapter.setWaitNum(buffer.toString().trim());
		}
		super.endElement(uri, localName, qName);
	}
}
