/*
 * Holds static, process-wide state that screens of the ticket app share: the chosen ticket, travel
 * date, departure and arrival stations, user and login data, order lists, station lists and
 * assorted flags. Nearly every value sits in a static field behind a plain setter and getter, so
 * whatever one caller sets is seen by every later caller until it is overwritten or clearAllCache
 * resets it. A few getters derive their result instead: the station getters prefer a selected
 * favourite route unless resign mode is on, and some getters create an empty object rather than
 * return null.
 */
package cn.jalvetix.common.util;

import android.content.pm.PackageInfo;

import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.item.TFFromToCityItem;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.model.item.TFUserItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CacheUtils {
	private static final String tag = "CacheUtils";
	
	private static TFTicketItem mSelectedTicket; 
	private static Calendar mTicketDateCal;
	private static TFStationItem mFromCity;
	private static TFStationItem mToCity;
	private static CheckVerisonData mCheckVerisonData;
	private static TFTicketItem mNoticeSelectedTicket;
	private static TFTicketItem mStopsSelectedTicket;
	private static boolean mIsResign = false;
	private static TFUserItem mUser;
	private static List<TFTicketInfoItem> mUncompleteOrderListData;
	private static List<String> mSubmitPassengerMobiles;
	private static boolean mIsPayIkaFromUncompletedOrderList = false;
	private static boolean mIsOnlyDGtrain = false;
	private static TFTicketItem mSelectedFavTicket;
	/**
	 * Starts at 20, and clearAllCache sets it back to the same 20.
	 */
	private static int mMaxDayLimits = 20;
	/**
	 * Keyed by passenger name. A second put for the same name replaces the earlier mobile.
	 */
	private static HashMap<String, String> mPassengerMobileCacheList = new HashMap<String, String>();
	private static boolean mIsPayFromUncompleteOrder = false;
	private static TFUserItem mLoginNamePassword = null;
	private static List<TFStationItem> mStationItemList12306;
	private static List<TFStationItem> mStationItemListHot;
	/**
	 * The same literal is restored in clearAllCache, so a change to the default must be made in
	 * both places.
	 */
	private static String mPreferedSeatSeatType = "\u4e8c\u7b49\u5ea7";
	private static List<AppItem> mMoreAppList = null;
	private static boolean mIsTicketListOutOfDateFromDetail = false;
	private static List<TFTicketInfoItem> mSelectedOrderTicketListNeededToResign = null;
	private static boolean mIsNoticeSetting = false;
	/**
	 * While this is non-null and mIsResign is false, getFromCity and getToCity ignore mFromCity
	 * and mToCity and build their stations from this route.
	 */
	private static TFFromToCityItem mSelectedFavFromToCity;
	private static TFTicketItem mListSelectedItem = null;
	private static List<PackageInfo> mPackageListInstalled = null;
	
	/**
	 * Returns the listed fields to their declared starting values and clears StringUtils' network
	 * image request history, so the next screen starts with no selection, user or cached lists.
	 */
	public static void clearAllCache() {
		mSelectedTicket = null;
		mTicketDateCal = null;
		mFromCity = null;
		mToCity = null;
		mCheckVerisonData = null;
		mNoticeSelectedTicket = null;
		mStopsSelectedTicket = null;
		mIsResign = false;
		mSelectedFavFromToCity = null;
		
		mUser = null;
		
		mUncompleteOrderListData = null;
		mSubmitPassengerMobiles = null;
		mIsPayIkaFromUncompletedOrderList = false;
		mIsOnlyDGtrain = false;
		mSelectedFavTicket = null;
		mMaxDayLimits = 20;
		// Assigns a new map rather than clearing the old one. A reference obtained earlier from
		// getPassengerMobileMap keeps its old entries and no longer sees new ones.
		mPassengerMobileCacheList = new HashMap<String, String>();
		mIsPayFromUncompleteOrder = false;
		mLoginNamePassword = null;
		mStationItemList12306 = null;
		mStationItemListHot = null;
		mPreferedSeatSeatType = "\u4e8c\u7b49\u5ea7";
		mMoreAppList = null;
		mIsTicketListOutOfDateFromDetail = false;
		
		StringUtils.clearNetImgRequestHistory();
		mSelectedOrderTicketListNeededToResign = null;
		mListSelectedItem = null;
		mPackageListInstalled = null;
	}
	
	public static void setSelectedTicket(TFTicketItem ticket) {
		mSelectedTicket = ticket;
	}
	
	public static TFTicketItem getSelectedTicket() {
		return mSelectedTicket;
	}
	
	public static Calendar getTicketDate() {
		return mTicketDateCal;
	}
	
	/**
	 * If no date was set, today's Calendar is created and stored. After that, getTicketDate
	 * returns this same object instead of null.
	 */
	public static String getTicketDateString() {
		if (mTicketDateCal == null) {
			mTicketDateCal = Calendar.getInstance();
		}
		return StringUtils.formatDateWithoutTime(mTicketDateCal);
	}
	
	public static void setTicketDate(Calendar ticketDateCal) {
		mTicketDateCal = ticketDateCal;
	}
	
	/**
	 * Builds a new TFStationItem on every call from the favourite route's from-city name, pinyin
	 * and code, so changes to the returned item are not cached. For example, with a route selected
	 * and resign off, the route's from-city is returned. After setIsResign(true), the route is
	 * cleared and mFromCity is returned, which may be null.
	 */
	public static TFStationItem getFromCity() {
		TFStationItem item = null;
		if (mSelectedFavFromToCity != null && !mIsResign) {
			item = new TFStationItem();
			item.setName(mSelectedFavFromToCity.fromCityName);
			item.setPinyin(mSelectedFavFromToCity.fromCityPinyin);
			item.setCode(mSelectedFavFromToCity.fromCityCode);
		} else {
			item = mFromCity;
		}
		return item;
	}
	
	public static void setFromCity(TFStationItem stationItem) {
		mFromCity = stationItem;
	}
	
	/**
	 * Works like getFromCity but reads the route's to-city fields, falling back to mToCity.
	 */
	public static TFStationItem getToCity() {
		TFStationItem item = null;
		if (mSelectedFavFromToCity != null && !mIsResign) {
			item = new TFStationItem();
			item.setName(mSelectedFavFromToCity.toCityName);
			item.setPinyin(mSelectedFavFromToCity.toCityPinyin);
			item.setCode(mSelectedFavFromToCity.toCityCode);
		} else {
			item = mToCity;
		}
		return item;
	}
	
	public static void setToCity(TFStationItem stationItem) {
		mToCity = stationItem;
	}
	
	public static CheckVerisonData getCheckVersionData(){
		return mCheckVerisonData;
	}
	
	public static void setCheckVersionData(CheckVerisonData checkVerisonData){
		mCheckVerisonData = checkVerisonData;
	}
	
	public static void setNoticeTicketItem(TFTicketItem item) {
		mNoticeSelectedTicket = item;
	}
	
	public static TFTicketItem getNoticeTicketItem() {
		return mNoticeSelectedTicket;
	}
	
	public static void setStopsTicketItem(TFTicketItem item) {
		mStopsSelectedTicket = item;
	}
	
	public static TFTicketItem getStopsTicketItem() {
		return mStopsSelectedTicket;
	}
	
	/**
	 * Turning resign on also drops the selected favourite route and favourite ticket, so the
	 * station getters fall back to mFromCity and mToCity. Turning it off brings nothing back.
	 */
	public static void setIsResign(boolean isResign){
		mIsResign = isResign;
		if (mIsResign) {
			mSelectedFavFromToCity = null;
			mSelectedFavTicket = null;
		}
	}
	
	public static boolean getIsResign(){
		return mIsResign;
	}
	
	public static void setSelectFavFromToCity(TFFromToCityItem cityItem) {
		mSelectedFavFromToCity = cityItem;
	}
	
	public static TFFromToCityItem getSelectFavFromToCity() {
		return mSelectedFavFromToCity;
	}
	
	public static void setUser(TFUserItem user){
		mUser = user;
	}
	
	/**
	 * Never returns null. On first use it creates an empty TFUserItem and stores it, so later
	 * calls and getUserTag see that same object.
	 */
	public static TFUserItem getUser(){
		if (mUser == null) {
			mUser = new TFUserItem();
		}
		return mUser;
	}
	
	/**
	 * Returns an empty string rather than null when the user has no name.
	 */
	public static String getUserTag() {
		TFUserItem user = CacheUtils.getUser();
		String userTag = "";
		if (user != null && user.userName != null) {
			userTag = user.userName;
		}
		return userTag;
	}
	
	/**
	 * Reads mUser directly rather than calling getUser, so no empty user is created. The result is
	 * true only when name and password are non-null and the name is not blank after trimming. For
	 * example, a name of "  " gives false. An empty password still counts.
	 */
	public static boolean isLoginJudgeByUserData() {
		return mUser != null &&
				mUser.userName != null &&
				mUser.password != null &&
				mUser.userName.trim().length()>0;
	}
	
	public static List<TFTicketInfoItem> getUncompleteOrderTicketsInfoForIkaPay() {
		return mUncompleteOrderListData;
	}
	
	public static void setUncompleteOrderTicketsInfoForIkaPay(List<TFTicketInfoItem> uncompleteOrderListData) {
		mUncompleteOrderListData = uncompleteOrderListData;
	}
	
	public static void setPassengersMobile(List<String> mobileList) {
		mSubmitPassengerMobiles = mobileList;
	}
	
	public static List<String> getPassengersMobile() {
		return mSubmitPassengerMobiles;
	}
	
	public static void setIsPayIkaFromUncompletedOrderList(boolean isPayIkaFromUncompletedOrderList) {
		mIsPayIkaFromUncompletedOrderList = isPayIkaFromUncompletedOrderList;
	}
	
	public static boolean getIsPayIkaFromUncompletedOrderList() {
		return mIsPayIkaFromUncompletedOrderList;
	}
	
	public static boolean getIsOnlyDGtrain() {
		return mIsOnlyDGtrain;
	}
	
	public static void setIsOnlyDGtrain(boolean isOnlyDGtrain) {
		mIsOnlyDGtrain = isOnlyDGtrain;
	}
	
	public static void setSelectFavTicket(TFTicketItem ticketItem) {
		mSelectedFavTicket = ticketItem;
	}
	
	public static TFTicketItem getSelectFavTicket() {
		return mSelectedFavTicket;
	}
	
	public static void setMaxDaysLimit(int days) {
		mMaxDayLimits = days;
	}
	
	public static int getMaxDaysLimit() {
		return mMaxDayLimits;
	}
	
	/**
	 * A null name is accepted as a key, since HashMap allows it.
	 */
	public static void addPassengerMobile(String passengerName, String mobile) {
		mPassengerMobileCacheList.put(passengerName, mobile);
	}
	
	public static String getPassengerMobile(String name) {
		return mPassengerMobileCacheList.get(name);
	}
	
	/**
	 * Returns the live map, not a copy, so puts or removes through it change the cache.
	 */
	public static HashMap<String, String> getPassengerMobileMap() {
		return mPassengerMobileCacheList;
	}
	
	public static void setIsPayFromOrderList(boolean isFromOrderList) {
		mIsPayFromUncompleteOrder = isFromOrderList;
	}
	
	public static boolean getIsPayFromOrderList() {
		return mIsPayFromUncompleteOrder;
	}
	
	/**
	 * Creates a fresh TFUserItem held apart from mUser, so saving login details does not change
	 * getUser or isLoginJudgeByUserData.
	 */
	public static void setLoginUserNamePassword(String loginName, String password) {
		mLoginNamePassword = new TFUserItem();
		mLoginNamePassword.userName= loginName;
		mLoginNamePassword.password = password;
	}
	
	/**
	 * Like getUser, this creates and stores an empty item instead of returning null.
	 */
	public static TFUserItem getLoginUserNamePassword() {
		if (mLoginNamePassword == null) {
			mLoginNamePassword = new TFUserItem();
		}
		return mLoginNamePassword;
	}
	
	public static void setStationList12306(List<TFStationItem> stationItemList) {
		mStationItemList12306 = stationItemList;
	}
	
	public static List<TFStationItem> getStationList12306() {
		return mStationItemList12306;
	}
	
	public static void setStationListHot(List<TFStationItem> stationItemList) {
		mStationItemListHot = stationItemList;
	}
	
	public static List<TFStationItem> getStationListHot() {
		return mStationItemListHot;
	}
	
	public static void setPreferedSeatType(String type) {
		mPreferedSeatSeatType = type;
	}
	
	public static String getPreferedSeatType() {
		return mPreferedSeatSeatType;
	}
	
	public static void setMoreAppList(List<AppItem> moreAppList) {
		mMoreAppList = moreAppList;
	}
	
	public static List<AppItem> getMoreAppList() {
		return mMoreAppList;
	}
	
	public static boolean getIsTicketListOutOfDateFromDetail() {
		return mIsTicketListOutOfDateFromDetail;
	}
	
	public static void setIsTicketListOutOfDateFromDetail(boolean isTicketListOutOfDateFromDetail) {
		mIsTicketListOutOfDateFromDetail = isTicketListOutOfDateFromDetail;
	}
	
	public static void setSelectedOrderNeededResign(List<TFTicketInfoItem> orderTicketList) {
		mSelectedOrderTicketListNeededToResign = orderTicketList;
	}
	
	public static List<TFTicketInfoItem> getSelectedOrderNeededResign() {
		return mSelectedOrderTicketListNeededToResign;
	}
	
	public static void setIsSettingNotice(boolean isNotice) {
		mIsNoticeSetting = isNotice;
	}
	
	public static boolean getIsSettingNotice() {
		return mIsNoticeSetting;
	}
	
	public static void setTicketListItemClickedTicket(TFTicketItem item) {
		mListSelectedItem = item;
	}
	
	public static TFTicketItem getTicketListItemClickedTicket() {
		return mListSelectedItem;
	}
	
	public static List<PackageInfo> getInstalledPackageList() {
		return mPackageListInstalled;
	}
	
	public static void setInstalledPackageList (List<PackageInfo> list) {
		mPackageListInstalled = list;
	}
	
}
