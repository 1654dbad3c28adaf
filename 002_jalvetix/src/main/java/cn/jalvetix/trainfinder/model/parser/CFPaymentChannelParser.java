package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.Channel;
import cn.jalvetix.trainfinder.model.parser.adapter.ChannelAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 支付渠道. Reply: <code>, <msg> and one <item><channel/><priority/></item> per payment channel.
 */
public class CFPaymentChannelParser extends BasicParser<ChannelAdapter> {

	final String ITEM = "item";
	final String CHANNEL = "channel";
	final String PRIORITY = "priority";

	Channel item;

	public CFPaymentChannelParser(ChannelAdapter adapter) {
		super(adapter);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (ITEM.equals(localName)) {
			item = new Channel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (ITEM.equals(localName)) {
			adapter.add(item);
			item = null;
		} else if (item != null) {
			if (CHANNEL.equals(localName)) {
				item.setChannel(mBuffer.toString().trim());
			} else if (PRIORITY.equals(localName)) {
				item.setPriority(mBuffer.toString().trim());
			}
		}
		super.endElement(uri, localName, qName);
	}
}
