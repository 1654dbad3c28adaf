package com.jalvetix.train12306.domain;

/**
 * A bank of the pay list, read from the script's global bankList: its code ("cmb", "icbc", "ali",
 * …), its name, and whether it is hidden.
 */
public class Bank {
	public String code;
	public String name;
	public boolean hidden;
}
