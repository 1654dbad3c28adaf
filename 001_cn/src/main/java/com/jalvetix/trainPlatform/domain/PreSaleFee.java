package com.jalvetix.trainPlatform.domain;

import java.io.Serializable;

/**
 * The service fee for booking a ticket before sale opens: its name, product number and price.
 */
public class PreSaleFee implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String no;
	public String price;
}
