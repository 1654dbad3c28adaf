/*
 * Reads saved passenger records from the app's content provider, finds a passenger's ID number or
 * phone in such a list by exact name, checks whether an APK named after a URL is already in the
 * cache directory and recorded in preferences, and hands an APK file to the system installer.
 */
package cn.jalvetix.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataActionUtils {
	/**
	 * Scans the list in order and returns the ID number of the first entry whose name equals
	 * passengerName exactly, with case counted. Null entries are skipped. The result is null for a
	 * null name, a null or empty list, or no match.
	 */
	public static String getCardIdFromSavedList(String passengerName, List<TFPassengerItem> list) {
		String id = null;
		if (passengerName != null && list != null && list.size() > 0) {
			for (TFPassengerItem p : list) {
				if (p != null && p.passenger_name != null && p.passenger_name.equals(passengerName)) {
					id = p.passenger_id_no;
					break;
				}
			}
		}
		return id;
	}
	
	/**
	 * Same scan as getCardIdFromSavedList, returning mobile_no instead.
	 */
	public static String getPhoneNoFromSavedList(String passengerName, List<TFPassengerItem> list) {
		String phoneNo = null;
		if (passengerName != null && list != null && list.size() > 0) {
			for (TFPassengerItem p : list) {
				if (p != null && p.passenger_name != null && p.passenger_name.equals(passengerName)) {
					phoneNo = p.mobile_no;
					break;
				}
			}
		}
		return phoneNo;
	}
	
	/**
	 * Never returns null: a null or empty cursor yields an empty list. The provider columns
	 * card_id, card_type and phone_number map to the id number, id type and mobile fields. The
	 * cursor is closed before returning.
	 */
	public static List<TFPassengerItem> getPassengerInfoFromSave() {
		ContentResolver cr = ContextSaveUtils.getAppContext().getContentResolver();
		Cursor cur = cr.query(FavoritesTrainsProvider.URI_PASSENGER_TICKET_INFO_FOR_IKA_USING, null, null, null, null);
		List<TFPassengerItem> passengerList = new ArrayList<TFPassengerItem>();
		if (cur != null && cur.getCount() > 0) {
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				TFPassengerItem p = new TFPassengerItem();
				p.passenger_name = cur.getString(cur.getColumnIndex("passenger_name"));
				p.passenger_id_no = cur.getString(cur.getColumnIndex("card_id"));
				p.passenger_id_type_code = cur.getString(cur.getColumnIndex("card_type"));
				p.mobile_no = cur.getString(cur.getColumnIndex("phone_number"));
				passengerList.add(p);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return passengerList;
	}
	
	/**
	 * Both conditions must hold: a regular file with the URL's file name exists under the cache
	 * directory, and that name is a key in the "key_sp_in_core" preferences. A file present
	 * without the key counts as not downloaded.
	 */
	public static boolean isApkHasDowndLoaded(String url) {
		String fileName = StringUtils.getFileNameFromUrl(url);
		String filePath = StringUtils.getCacheDirString() + fileName;
		File apkFile = new File(filePath);
		return apkFile.exists() && apkFile.isFile() && 
				ContextSaveUtils.isContainsKeyInSharePre("key_sp_in_core", fileName);
	}
	
	/**
	 * Does nothing if the file is absent. FLAG_ACTIVITY_NEW_TASK is needed so that a non-Activity
	 * context can start the installer.
	 */
	public static void installApk(Context context, String filePath) {
		File apkfile = new File(filePath);
		if (apkfile.exists()) {
 			Intent i = new Intent(Intent.ACTION_VIEW);  
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
 			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");  
 			context.startActivity(i);  
 		}
	}
	
}
