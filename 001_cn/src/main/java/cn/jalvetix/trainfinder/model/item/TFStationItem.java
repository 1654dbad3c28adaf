/*
 * Holds a station's name, code, pinyin forms, index, a spare string and the simplified pinyin,
 * with a getter and setter for each, plus a public flag.
 */
package cn.jalvetix.trainfinder.model.item;

public class TFStationItem extends Item{
	/**
	 * Fields have package access, so classes in this package such as TFStationItemUsedHistory can
	 * use them without the getters.
	 */
	String pinyin;
	String stationName;
	String code;
	String quanpinyin;
	String index;
	String stringBackup1; // 备用
	String mJianPin; // 简拼
	
	public boolean mIsHistoryStation = false; // 是否是历史站点列表添加的
	
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getName() {
		return stationName;
	}
	public void setName(String stationName) {
		this.stationName = stationName;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getquanpinyin() {
		return quanpinyin;
	}
	public void setquanpinyin(String quanpinyin) {
		this.quanpinyin = quanpinyin;
	}
	public String getindex() {
		return index;
	}
	public void setindex(String index) {
		this.index = index;
	}
	public String getstringBackup1() {
		return stringBackup1;
	}
	public void setstringBackup1(String stringBackup1) {
		this.stringBackup1 = stringBackup1;
	}
	public String getJianPin() {
		return mJianPin;
	}
	public void setJianPin(String str) {
		this.mJianPin = str;
	}
}
