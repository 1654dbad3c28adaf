package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;

import java.util.ArrayList;
import java.util.List;

/** 收藏的车次，存在 FavoritesTrainsProvider 的收藏车次表里，以车次号为键 */
public class FavoriteUtil {

	private static final String TAG = "FavoriteUtil";

	/** 全部收藏的车次 */
	public static List<QueryTicketData> getFavorites() {
		List<QueryTicketData> list = new ArrayList<QueryTicketData>();
		Context context = AppContext.getContext();
		if (context == null) {
			return list;
		}
		Cursor c = context.getContentResolver().query(FavoritesTrainsProvider.URI_FAVORITE_TRAINS, null, null,
				null, null);
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				QueryTicketData data = new QueryTicketData();
				data.trainNumber = c.getString(c.getColumnIndex("train_num"));
				data.startStation.name = c.getString(c.getColumnIndex("start_station_name"));
				data.startStation.code = c.getString(c.getColumnIndex("start_station_code"));
				data.endStation.name = c.getString(c.getColumnIndex("end_station_name"));
				data.endStation.code = c.getString(c.getColumnIndex("end_station_code"));
				data.startTime = c.getString(c.getColumnIndex("start_time"));
				data.arriveTime = c.getString(c.getColumnIndex("end_time"));
				data.lastTime = c.getString(c.getColumnIndex("run_time"));
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static boolean isFavorite(String trainNumber) {
		if (trainNumber == null) {
			return false;
		}
		for (QueryTicketData data : getFavorites()) {
			if (trainNumber.equals(data.trainNumber)) {
				return true;
			}
		}
		return false;
	}

	/** 已收藏则取消收藏，否则收藏 */
	public static void addFavorite(Activity activity, QueryTicketData data) {
		if (isFavorite(data.trainNumber)) {
			activity.getContentResolver().delete(FavoritesTrainsProvider.URI_FAVORITE_TRAINS, "train_num=?",
					new String[] { data.trainNumber });
		} else {
			save(activity, data);
		}
	}

	/** 收藏，source 为发起收藏的页面，记入日志 */
	public static void addFavoriteWithSource(String source, Activity activity, QueryTicketData data) {
		LogUtil.debug(TAG, "addFavorite from " + source + ": " + data.trainNumber);
		save(activity, data);
	}

	private static void save(Activity activity, QueryTicketData data) {
		ContentValues values = new ContentValues();
		values.put("train_num", data.trainNumber);
		values.put("start_station_name", data.startStation.name);
		values.put("start_station_code", data.startStation.code);
		values.put("end_station_name", data.endStation.name);
		values.put("end_station_code", data.endStation.code);
		values.put("start_time", data.startTime);
		values.put("end_time", data.arriveTime);
		values.put("run_time", data.lastTime);
		activity.getContentResolver().insert(FavoritesTrainsProvider.URI_FAVORITE_TRAINS, values);
	}
}
