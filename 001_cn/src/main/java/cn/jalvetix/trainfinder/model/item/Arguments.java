/*
 * Serializable holder of payment-related strings: a token, a trade number, XML, Alipay content, a
 * prepay telephone and a prepay price. Each has a plain getter and setter, with no validation or
 * derived values.
 */
package cn.jalvetix.trainfinder.model.item;

import java.io.Serializable;

public class Arguments implements Serializable {

	private String token;
	
	private String tradeNo;
	
	private String xml;
	
	private String alipayContent;
	
	private String mPrepayTel;
	
	private String mPrepayPrice;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getAlipayContent() {
		return alipayContent;
	}

	public void setAlipayContent(String alipayContent) {
		this.alipayContent = alipayContent;
	}

	public String getPrepayTel() {
		return mPrepayTel;
	}

	public void setPrepayTel(String prepayTel) {
		mPrepayTel = prepayTel;
	}

	/**
	 * This getter and setter keep the m prefix, unlike the telephone pair, so bean-style tools see
	 * the property as mPrepayPrice.
	 */
	public String getmPrepayPrice() {
		return mPrepayPrice;
	}

	public void setmPrepayPrice(String mPrepayPrice) {
		this.mPrepayPrice = mPrepayPrice;
	}
	
}
