package com.jalvetix.trainPlatform.domain;

import java.io.Serializable;

/**
 * An insurance or extra service offered with a ticket: its name, product number and price.
 */
public class Insurance implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String no;
	public String price;
}
