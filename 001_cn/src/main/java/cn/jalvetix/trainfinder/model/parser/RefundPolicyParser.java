/*
 * Pulls the policy, fee and refund texts from a refund pre-submit response into public fields of a
 * PurRefundSubmitVerifyCodeOrderAdapter. No item objects are built. Each matching end tag
 * overwrites its field with the trimmed buffer text, so the last occurrence of a repeated element
 * wins.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.PurRefundSubmitVerifyCodeOrderAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 退款预提交
 */
public class RefundPolicyParser extends TextElementParser<PurRefundSubmitVerifyCodeOrderAdapter> {

	final String policyTag = "policy";
	final String feeTag = "fee";
	final String refundTag = "refund";
	
	
	public RefundPolicyParser(PurRefundSubmitVerifyCodeOrderAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
	}

	 @Override
	 public void endElement(String uri, String localName, String qName) throws SAXException {
		 
		 // Comparing with the constant first means a null localName yields false rather than an
		 // exception.
		 if (policyTag.equals(localName)) {
			 adapter.policy = buffer.toString().trim();
	     } else if (feeTag.equals(localName)) {
	    	 adapter.fee = buffer.toString().trim();
	     } else if (refundTag.equals(localName)) {
	    	 adapter.refund = buffer.toString().trim(); 
	     }
		 
	     super.endElement(uri, localName, qName);
	}

	 

}
