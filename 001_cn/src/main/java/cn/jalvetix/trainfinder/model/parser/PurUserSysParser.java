package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.TFUserItem;
import cn.jalvetix.trainfinder.model.parser.adapter.PurUserSysAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 登录. Reply: <code>, <msg> and
 * <user><sysId/><realName/><mobile/><email/></user>; the user name and password stay the caller's.
 */
public class PurUserSysParser extends BasicParser<PurUserSysAdapter> {

	final String userTag = "user";
	final String sysIdTag = "sysId";
	final String realNameTag = "realName";
	final String mobileTag = "mobile";
	final String emailTag = "email";

	TFUserItem user;

	public PurUserSysParser(PurUserSysAdapter adapter) {
		super(adapter);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (userTag.equals(localName)) {
			user = new TFUserItem();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (userTag.equals(localName)) {
			adapter.setUser(user);
			user = null;
		} else if (user != null) {
			if (sysIdTag.equals(localName)) {
				user.sysId = buffer.toString().trim();
			} else if (realNameTag.equals(localName)) {
				user.realName = buffer.toString().trim();
			} else if (mobileTag.equals(localName)) {
				user.mobile = buffer.toString().trim();
			} else if (emailTag.equals(localName)) {
				user.email = buffer.toString().trim();
			}
		}
		super.endElement(uri, localName, qName);
	}
}
