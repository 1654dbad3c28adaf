/*
 * Adds to the inherited station fields a second, parallel set suffixed To. One object thus carries
 * two stations' data, the inherited fields for one station and these for the other.
 */
package cn.jalvetix.trainfinder.model.item;

public class TFStationItemUsedHistory extends TFStationItem {

	/**
	 * Each field mirrors one inherited TFStationItem field. The accessors follow the inherited
	 * naming, including the lower-case getquanpinyinTo style.
	 */
	String pinyinTo;
	String stationNameTo;
	String codeTo;
	String quanpinyinTo;
	String indexTo;
	String stringBackup1To; // 备用
	String mJianPinTo; // 简拼
	
	public String getPinyinTo() {
		return pinyinTo;
	}
	public void setPinyinTo(String pinyin) {
		this.pinyinTo = pinyin;
	}
	public String getNameTo() {
		return stationNameTo;
	}
	public void setNameTo(String stationName) {
		this.stationNameTo = stationName;
	}
	public String getCodeTo() {
		return codeTo;
	}
	public void setCodeTo(String code) {
		this.codeTo = code;
	}
	public String getquanpinyinTo() {
		return quanpinyinTo;
	}
	public void setquanpinyinTo(String quanpinyin) {
		this.quanpinyinTo = quanpinyin;
	}
	public String getindexTo() {
		return indexTo;
	}
	public void setindexTo(String index) {
		this.indexTo = index;
	}
	public String getstringBackup1To() {
		return stringBackup1To;
	}
	public void setstringBackup1To(String stringBackup1) {
		this.stringBackup1To = stringBackup1;
	}
	public String getJianPinTo() {
		return mJianPinTo;
	}
	public void setJianPinTo(String str) {
		this.mJianPinTo = str;
	}
}
