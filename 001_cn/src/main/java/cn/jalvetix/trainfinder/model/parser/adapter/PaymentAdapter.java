/*
 * Plain holder for payment data: a channel string, an Arguments object and a public htmlForm
 * string. It only stores and returns what callers set.
 */
package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.Arguments;

/**
 * 支付渠道
 */
public class PaymentAdapter extends DefaultBasicAdapter {
	
	private Arguments mArguments;
	private String mChannel;

	public String htmlForm;
	
	public Arguments getArguments() {
	    return mArguments;
	}

	public void setArguments(Arguments arguments) {
	    this.mArguments = arguments;
	}
	
	
	public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        this.mChannel = channel;
    }

}
