package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jalvetix.commen.utils.SaveParamForFromToCityHelper;
import cn.jalvetix.trainfinder.model.item.TFStationItem;

import com.jalvetix.train12306.domain.Station;

import java.util.Calendar;

/** 查询页选中的出发站、到达站、经停站（存在 SharedPreferences 里）和乘车日期 */
public class AppUtil {

	private static final String PREF_NAME = "pref_selected_stations";

	private static final String FROM = "from";
	private static final String TO = "to";
	private static final String VIA = "via";

	public static void saveFromStation(Activity activity, Station station) {
		saveStation(activity, FROM, station);
		SaveParamForFromToCityHelper.setFromCity(toStationItem(station));
	}

	public static void saveToStation(Activity activity, Station station) {
		saveStation(activity, TO, station);
		SaveParamForFromToCityHelper.setToCity(toStationItem(station));
	}

	/** The station as the search tab holds it (SaveParamForFromToCityHelper), so a pick shows there too. */
	private static TFStationItem toStationItem(Station station) {
		if (station == null) {
			return null;
		}
		TFStationItem item = new TFStationItem();
		item.setCode(station.getCode());
		item.setName(station.getName());
		item.setPinyin(station.getNamePinyin());
		item.setJianPin(station.getNameShortPinyin());
		item.setindex(String.valueOf(station.getHotIndex()));
		return item;
	}

	public static void saveViaStation(Activity activity, Station station) {
		saveStation(activity, VIA, station);
	}

	public static Station getFromStation(Activity activity) {
		return readStation(activity, FROM);
	}

	public static Station getToStation(Activity activity) {
		return readStation(activity, TO);
	}

	public static Station getStartStation(Activity activity) {
		return getFromStation(activity);
	}

	public static Station getEndStation(Activity activity) {
		return getToStation(activity);
	}

	/** 当前所在城市，即选中的出发站 */
	public static Station getCurrentCity(Context context) {
		return readStation(context, FROM);
	}

	public static Calendar getTrainDate(Activity activity) {
		return TrainOrderSession.getTicketCalendar(activity);
	}

	/** 当前选中的乘车日期（未选时为现在），如同当前城市即选中的出发站；返回副本，可改 */
	public static Calendar getCurrentCalendar(Context context) {
		Calendar date = TrainOrderSession.getTicketCalendar(context);
		return date == null ? CalendarUtil.getCurrentCalendar(context) : (Calendar) date.clone();
	}

	public static CharSequence getAppTitle(Activity activity) {
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager());
	}

	/** station 为 null 时清除该项 */
	private static void saveStation(Context context, String key, Station station) {
		SharedPreferences.Editor ed = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		if (station == null) {
			ed.remove(key + "_code").remove(key + "_name").remove(key + "_pinyin")
					.remove(key + "_jianpin").remove(key + "_index");
		} else {
			ed.putString(key + "_code", station.getCode());
			ed.putString(key + "_name", station.getName());
			ed.putString(key + "_pinyin", station.getNamePinyin());
			ed.putString(key + "_jianpin", station.getNameShortPinyin());
			ed.putInt(key + "_index", station.getHotIndex());
		}
		ed.commit();
	}

	private static Station readStation(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String code = sp.getString(key + "_code", null);
		if (code == null) {
			return null;
		}
		Station station = new Station();
		station.setCode(code);
		station.setName(sp.getString(key + "_name", null));
		station.setNamePinyin(sp.getString(key + "_pinyin", null));
		station.setNameShortPinyin(sp.getString(key + "_jianpin", null));
		station.setHotIndex(sp.getInt(key + "_index", -1));
		return station;
	}
}
