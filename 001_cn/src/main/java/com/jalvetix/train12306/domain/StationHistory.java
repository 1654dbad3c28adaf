/*
 * Station entry marked as history that adds a second set of station fields, the To values, and
 * bases equality on the inherited code and name plus codeTo and stationNameTo.
 */
package com.jalvetix.train12306.domain;

public class StationHistory extends Station {

	/**
	 * Every instance starts with isHistory set to true.
	 */
	public StationHistory() {
		isHistory = true;
	}

	/**
	 * Plain To fields with getters and setters; only codeTo and stationNameTo take part in equals
	 * and hashCode.
	 */
	String pinyinTo, stationNameTo, codeTo;
	String quanpinyinTo, stringBackup1To, mJianPinTo;
	int indexTo;

	public String getPinyinTo() {
		return pinyinTo;
	}

	public void setPinyinTo(String pinyinTo) {
		this.pinyinTo = pinyinTo;
	}

	public String getNameTo() {
		return stationNameTo;
	}

	public void setNameTo(String nameTo) {
		this.stationNameTo = nameTo;
	}

	public String getCodeTo() {
		return codeTo;
	}

	public void setCodeTo(String codeTo) {
		this.codeTo = codeTo;
	}

	public String getquanpinyinTo() {
		return quanpinyinTo;
	}

	public void setquanpinyinTo(String quanpinyinTo) {
		this.quanpinyinTo = quanpinyinTo;
	}

	public int getindexTo() {
		return indexTo;
	}

	public void setindexTo(int indexTo) {
		this.indexTo = indexTo;
	}

	public String getstringBackup1To() {
		return stringBackup1To;
	}

	public void setstringBackup1To(String stringBackup1To) {
		this.stringBackup1To = stringBackup1To;
	}

	public String getJianPinTo() {
		return mJianPinTo;
	}

	public void setJianPinTo(String jianPinTo) {
		this.mJianPinTo = jianPinTo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds codeTo, stationNameTo, code and name onto the superclass hash h with factor 31;
		// with all four null the result is h*923521, wrapping on int overflow.
		int result = super.hashCode();
		result = prime * result
				+ ((codeTo == null) ? 0 : codeTo.hashCode());
		result = prime * result
				+ ((stationNameTo == null) ? 0 : stationNameTo.hashCode());
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a plain Station is never equal to a StationHistory;
		// super.equals is not consulted.
		if (getClass() != obj.getClass())
			return false;
		StationHistory other = (StationHistory) obj;
		// Each of the four fields matches when both are null or both are equal strings; every
		// other field is ignored.
		if (codeTo == null) {
			if (other.codeTo != null)
				return false;
		} else if (!codeTo.equals(other.codeTo))
			return false;
		if (stationNameTo == null) {
			if (other.stationNameTo != null)
				return false;
		} else if (!stationNameTo.equals(other.stationNameTo))
			return false;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StationHistory [pinyinTo=" + pinyinTo + ", stationNameTo="
				+ stationNameTo + ", codeTo=" + codeTo + ", quanpinyinTo="
				+ quanpinyinTo + ", indexTo=" + indexTo
				+ ", stringBackup1To=" + stringBackup1To + ", mJianPinTo="
				+ mJianPinTo + ", code=" + code + ", name=" + name
				+ ", namePinyin=" + pinyin + ", nameShortPinyin="
				+ shortPinyin + ", hotIndex=" + hotIndex + ", isHistory="
				+ isHistory + "]";
	}

}
