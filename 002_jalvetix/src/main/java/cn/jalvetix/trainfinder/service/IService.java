/*
 * Contract that every service in this package implements. It defines the integer type codes that
 * ServiceFactory switches on, plus methods to set a context, start a download with listeners, and
 * read or save items in local storage. The codes are not contiguous, so any value missing from
 * this list has no service.
 */
package cn.jalvetix.trainfinder.service;

import android.content.Context;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;

import java.util.List;

public interface IService<E> {
	public static final int APP = 1;
	public static final int HTML = 2;
	public static final int RULE_XML = 3;
	public static final int CHECK_UPDATE = 5;
	public static final int ADVERTISE = 6;
	public static final int AVAILABILITY = 8;
	public static final int SIMPLE = 9;
	public static final int FLIGHT_CITY_MAP = 16;
	public static final int FLIGHT_TICKET_LIST = 17;
	public static final int FLIGHT_ORDER_LIST = 18;
	public static final int PAY_IKA = 21;
	public static final int ORDER_LIST_IKA = 22;
	public static final int AGENCY = 23;
	
	public void setContext(Context context);
	/**
	 * Returns an id for the started download. Implementations here return the NetworkManager task
	 * id, or 0 when they start nothing.
	 */
	public int getDataFromService(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener, 
			NetworkManager.OnDataParseListener parseListener);
	public List<E> getDataFromDB();
	public E getItemByIdFromDB(String id);
	public void saveData2DB(E item);
}
