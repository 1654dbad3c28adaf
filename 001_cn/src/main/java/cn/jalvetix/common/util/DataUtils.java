/*
 * Builds option lists that pair a localized display name from resources with a fixed code value,
 * for passenger type, certificate type and gender. Each list has a matching method that maps a
 * code back to its name. The lists are rebuilt on every call, so a name lookup re-reads the
 * strings each time. A further method loads one station by code from the content provider.
 */
package cn.jalvetix.common.util;

import android.content.Context;
import android.database.Cursor;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {
	
	/**
	 * Holds a single option, ADULT.
	 */
	public static List<TFParamItem> getPassengerTypeListdata(Context context) {
		List<TFParamItem> list = new ArrayList<TFParamItem>();
		TFParamItem tempItem = null;

		tempItem = new TFParamItem();
		tempItem.name = context.getString(R.string.flight_value_ticket_detail_passenger_type_adult);
		tempItem.value = "ADULT";
		list.add(tempItem);
		
		return list;
	}
	
	/**
	 * Returns the display name for an exact, case-sensitive match. For example, "ADULT" gives the
	 * adult string, while "adult" or null gives null.
	 */
	public static String getPassengerTypeNameByValue(Context context, String value) {
		List<TFParamItem> list = getPassengerTypeListdata(context);
		String name = null;
		for (TFParamItem item : list) {
			if (item != null && item.value != null && item.value.equals(value)) {
				name = item.name;
				break;
			}
		}
		return name;
	}
	
 	/**
 	 * Holds three options, in the order IDENTITY_CARD, PASSPORT, OTHERS.
 	 */
 	public static List<TFParamItem> getCertTypeListdata(Context context) {
		List<TFParamItem> list = new ArrayList<TFParamItem>();
		TFParamItem tempItem = null;

		tempItem = new TFParamItem();
		tempItem.name = context.getString(R.string.flight_value_ticket_detail_cert_type_identity_card);
		tempItem.value = "IDENTITY_CARD";
		list.add(tempItem);

		tempItem = new TFParamItem();
		tempItem.name = context.getString(R.string.flight_value_ticket_detail_cert_type_passport);
		tempItem.value = "PASSPORT";
		list.add(tempItem);

		tempItem = new TFParamItem();
		tempItem.name = context.getString(R.string.flight_value_ticket_detail_cert_type_others);
		tempItem.value = "OTHERS";
		list.add(tempItem);

		return list;
	}
	
	/**
	 * For example, "PASSPORT" gives the passport string, and any code outside the three gives
	 * null.
	 */
	public static String getCertTypeNameByValue(Context context, String value) {
		List<TFParamItem> list = getCertTypeListdata(context);
		String name = null;
		for (TFParamItem item : list) {
			if (item != null && item.value != null && item.value.equals(value)) {
				name = item.name;
				break;
			}
		}
		return name;
	}
 	
	/**
	 * Holds two options, M and F.
	 */
	public static List<TFParamItem> getGenderTypeListdata(Context context) {
		List<TFParamItem> list = new ArrayList<TFParamItem>();
		TFParamItem tempItem = null;

		tempItem = new TFParamItem();
		tempItem.name = context.getString(R.string.flight_value_ticket_detail_gender_type_male);
		tempItem.value = "M";
		list.add(tempItem);

		tempItem = new TFParamItem();
		tempItem.name = context.getString(R.string.flight_value_ticket_detail_gender_type_female);
		tempItem.value = "F";
		list.add(tempItem);

		return list;
	}
 	
	/**
	 * Matches exactly like the other lookups, so "m" or an unknown code gives null.
	 */
	public static String getGenderTypeNameByValue(Context context, String value) {
		List<TFParamItem> list = getGenderTypeListdata(context);
		String name = null;
		for (TFParamItem item : list) {
			if (item != null && item.value != null && item.value.equals(value)) {
				name = item.name;
				break;
			}
		}
		return name;
	}
	
 	/**
 	 * Queries the stations provider for rows whose code equals the argument and builds an item
 	 * from the first row only. The result is null for a null code, a null cursor or no matching
 	 * row. The cursor is closed in every case where it was obtained.
 	 */
 	public static TFStationItem getStaionFromProvider(String code) {
 		TFStationItem s = null;
 		if (code != null) {
 			Cursor mCur = ContextSaveUtils.getAppContext().getContentResolver().query(
 					FavoritesTrainsProvider.URI_STATIONS, null, "code=?", new String[] {code}, null);
 			if (mCur != null && mCur.getCount() > 0) {
 				mCur.moveToFirst();
 				s = new TFStationItem();
 				s.setCode(mCur.getString(mCur.getColumnIndex("code")));
 				s.setName(mCur.getString(mCur.getColumnIndex("name")));
 				s.setPinyin(mCur.getString(mCur.getColumnIndex("pinyin")));
 			}
 			if (mCur != null) {
 				mCur.close();
 			}
 		}
 		return s;
 	}
}
