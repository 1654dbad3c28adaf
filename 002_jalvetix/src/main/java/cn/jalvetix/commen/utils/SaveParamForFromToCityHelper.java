/*
 * Keeps the chosen departure and arrival stations in three places at once: the shared ActionHelper
 * data source under several string keys, the CacheUtils memory cache, and shared preferences
 * holding just the station code. The setters write all three for a station, or clear them for
 * null. The getters try the cache first, then fall back to the saved code and look the full
 * station up through the content provider. Each getter then passes its result back through the
 * matching setter, so all three stores agree with what it returns.
 */
package cn.jalvetix.commen.utils;

import android.database.Cursor;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.rules.DataItem;

public class SaveParamForFromToCityHelper {
	private static final String SHARED_PRE_SAVE_DATA = "shared_pre_save_data";
	private static final String SP_CITY_FROM_CODE = "sp_city_from_code";
	private static final String SP_CITY_TO_CODE = "sp_city_to_code";
	
	public static void setFromCity(TFStationItem cityFrom){
		if(cityFrom != null){
			DataItem item = new DataItem();
			// Despite the variable name, this holds the station code, and it is the one value
			// later written to preferences.
			String cityName = cityFrom.getCode();
			item.setStringData(cityName);
			ActionHelper.mDataSource.putDataItem("key_ticket_list_from_station_telecode", item);
			DataItem item1 = new DataItem();
			String cityName1 = cityFrom.getindex();
			item1.setStringData(cityName1);
			ActionHelper.mDataSource.putDataItem("key_from_station_index", item1);
			DataItem item2 = new DataItem();
			String cityName2 = cityFrom.getstringBackup1();
			item2.setStringData(cityName2);
			ActionHelper.mDataSource.putDataItem("key_from_station_backup1", item2);
			DataItem item3 = new DataItem();
			String cityName3 = cityFrom.getName();
			item3.setStringData(cityName3);
			ActionHelper.mDataSource.putDataItem("key_from_station_name", item3);
			CacheUtils.setFromCity(cityFrom);
			// Only the code is persisted, so a station rebuilt from preferences has just what
			// getStaionFromProvider can fill in.
			ContextSaveUtils.saveSharePre(SaveParamForFromToCityHelper.SHARED_PRE_SAVE_DATA, SaveParamForFromToCityHelper.SP_CITY_FROM_CODE, cityName);
		}else{
			// On null, only the telecode key is removed from the data source; the index, backup1
			// and name entries stay as they were.
			CacheUtils.setFromCity(cityFrom);
			ActionHelper.mDataSource.removeByKey("key_ticket_list_from_station_telecode");
			ContextSaveUtils.deleteSharePre(SaveParamForFromToCityHelper.SHARED_PRE_SAVE_DATA, SaveParamForFromToCityHelper.SP_CITY_FROM_CODE);
		}
	}
	
	public static void setToCity(TFStationItem cityTo){
		if(cityTo != null){
			DataItem item = new DataItem();
			String cityName = cityTo.getCode();
			item.setStringData(cityName);
			ActionHelper.mDataSource.putDataItem("key_ticket_list_to_station_telecode", item);
			DataItem item1 = new DataItem();
			String cityName1 = cityTo.getindex();
			item1.setStringData(cityName1);
			ActionHelper.mDataSource.putDataItem("key_to_station_index", item1);
			DataItem item2 = new DataItem();
			String cityName2 = cityTo.getstringBackup1();
			item2.setStringData(cityName2);
			ActionHelper.mDataSource.putDataItem("key_to_station_backup1", item2);
			DataItem item3 = new DataItem();
			String cityName3 = cityTo.getName();
			item3.setStringData(cityName3);
			ActionHelper.mDataSource.putDataItem("key_to_station_name", item3);
			CacheUtils.setToCity(cityTo);
			ContextSaveUtils.saveSharePre(SaveParamForFromToCityHelper.SHARED_PRE_SAVE_DATA, SaveParamForFromToCityHelper.SP_CITY_TO_CODE, cityName);
		}else{
			CacheUtils.setToCity(cityTo);
			ActionHelper.mDataSource.removeByKey("key_ticket_list_to_station_telecode");
			ContextSaveUtils.deleteSharePre(SaveParamForFromToCityHelper.SHARED_PRE_SAVE_DATA, SaveParamForFromToCityHelper.SP_CITY_TO_CODE);
		}
	}
	
	public static TFStationItem getFromCity(){
		TFStationItem cityFrom = CacheUtils.getFromCity();
		if(cityFrom == null){
			String city_from_code = ContextSaveUtils.getSharePreString(SaveParamForFromToCityHelper.SHARED_PRE_SAVE_DATA, SaveParamForFromToCityHelper.SP_CITY_FROM_CODE);
			// A null code from preferences makes the lookup return null, and the setFromCity call
			// below then clears everything.
			cityFrom = getStaionFromProvider(city_from_code);
		}
		// Re-saving even a cached hit keeps the data source and preferences in step with the
		// cache; if neither store had a station, this clears them.
		setFromCity(cityFrom);
		return cityFrom;
	}
	
	public static TFStationItem getToCity(){
		TFStationItem cityTo = CacheUtils.getToCity();
		if(cityTo == null){
			String city_to_code = ContextSaveUtils.getSharePreString(SaveParamForFromToCityHelper.SHARED_PRE_SAVE_DATA, SaveParamForFromToCityHelper.SP_CITY_TO_CODE);
			cityTo = getStaionFromProvider(city_to_code);
		}
		setToCity(cityTo);
		return cityTo;
	}
	
	/**
	 * Returns null when code is null or no row matches; otherwise it builds a station from the
	 * first row, with only code, name and pinyin set.
	 */
	public static TFStationItem getStaionFromProvider(String code){
		TFStationItem TFStationItem = null;
		Cursor	mCur = null;
		if(code != null){
			mCur = ContextSaveUtils.getAppContext().getContentResolver().query( 
					FavoritesTrainsProvider.URI_STATIONS,
			                    null,
			                    "code=?",
			                    new String[] { code },
			                    null);
			try {
				if(mCur != null && mCur.getCount() > 0){
					mCur.moveToFirst();
					TFStationItem = new TFStationItem();
					TFStationItem.setCode(mCur.getString(mCur.getColumnIndex("code"))); 
					TFStationItem.setName(mCur.getString(mCur.getColumnIndex("name"))); 
					TFStationItem.setPinyin(mCur.getString(mCur.getColumnIndex("pinyin")));
				}
			} finally {
				if(mCur != null){
					mCur.close();
				}
			}
		}
		return TFStationItem;
	}
}
