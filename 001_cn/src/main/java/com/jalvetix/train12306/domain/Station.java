package com.jalvetix.train12306.domain;

/**
 * A station of the station list: telegraph code, name, full and short pinyin, and its place in the
 * hot-city list (-1 when it is not a hot city).
 */
public class Station implements Cloneable {
	String code;
	String name;
	String pinyin;
	String shortPinyin;
	int hotIndex = -1;
	boolean isHistory;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamePinyin() {
		return pinyin;
	}

	public void setNamePinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getNameShortPinyin() {
		return shortPinyin;
	}

	public void setNameShortPinyin(String shortPinyin) {
		this.shortPinyin = shortPinyin;
	}

	public int getHotIndex() {
		return hotIndex;
	}

	public void setHotIndex(int hotIndex) {
		this.hotIndex = hotIndex;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	/**
	 * A shallow copy, or null if the copy fails.
	 */
	@Override
	public Station clone() {
		try {
			return (Station) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Station other = (Station) obj;
		return (code == null ? other.code == null : code.equals(other.code))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public String toString() {
		return "Station [code=" + code + ", name=" + name + ", namePinyin=" + pinyin
				+ ", nameShortPinyin=" + shortPinyin + ", hotIndex=" + hotIndex + "]";
	}
}
