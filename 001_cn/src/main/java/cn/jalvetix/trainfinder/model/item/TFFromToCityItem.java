package cn.jalvetix.trainfinder.model.item;

/**
 * A favourite pair of stations (from, to): code, name and pinyin of each.
 */
public class TFFromToCityItem extends Item {
	public String fromCityCode;
	public String fromCityName;
	public String fromCityPinyin;
	public String toCityCode;
	public String toCityName;
	public String toCityPinyin;
}
