package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import com.jalvetix.train12306.domain.Station;

import java.util.Calendar;

/** 按电报码或站名在车站表（FavoritesTrainsProvider）中查车站；找不到时返回 null */
public class StationUtil {

	private static final String TAG = "StationUtil";

	/** 按电报码查 */
	public static TFStationItem findStation(String code) {
		return query("code=?", code);
	}

	/** 按站名查 */
	public static TFStationItem getStationByName(String name) {
		return query("name=?", name);
	}

	public static TFStationItem findByName(String name) {
		return getStationByName(name);
	}

	/** 先按电报码查，查不到再按站名查 */
	public static TFStationItem getStation(String codeOrName) {
		TFStationItem item = findStation(codeOrName);
		if (item == null) {
			item = getStationByName(codeOrName);
		}
		return item;
	}

	public static Station getFromStation(Activity activity) {
		return AppUtil.getFromStation(activity);
	}

	public static Station getToStation(Activity activity) {
		return AppUtil.getToStation(activity);
	}

	public static Calendar getTrainDate(Activity activity) {
		return AppUtil.getTrainDate(activity);
	}

	private static TFStationItem query(String selection, String value) {
		Context context = AppContext.getContext();
		if (context == null || value == null) {
			return null;
		}
		Cursor c = context.getContentResolver().query(FavoritesTrainsProvider.STATION_URI, null,
				selection, new String[] { value }, null);
		if (c == null) {
			return null;
		}
		TFStationItem item = null;
		try {
			if (c.moveToFirst()) {
				item = new TFStationItem();
				item.setCode(c.getString(c.getColumnIndex("code")));
				item.setName(c.getString(c.getColumnIndex("name")));
				item.setPinyin(c.getString(c.getColumnIndex("pinyin")));
				item.setJianPin(c.getString(c.getColumnIndex("jianpin")));
				item.setindex(c.getString(c.getColumnIndex("station_index")));
			}
		} finally {
			c.close();
		}
		if (item == null) {
			LogUtil.debug(TAG, "station not found: " + value);
		}
		return item;
	}
}
