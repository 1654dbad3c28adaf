/*
 * Plain holder of a contact's identity, document and contact details as public strings, with no
 * behavior.
 */
package com.jalvetix.train12306.domain;

public class DaigouContact {
	public String countryCode;
	public String gatBornDate;
	public String idTypeName;
	public String id;
	public String gender;
	public String customerId;
	public String gatValidDateEnd;
	public String idNo;
	public String type;
	public String mobile;
	public String idType;
	public String name;
	public String email;

}
