/*
 * Keeps the state of one ticket search-and-order flow in static fields, so that screens can share
 * query results, chosen passengers and seats, submit tokens, the server clock offset and the
 * submitted order without passing objects to each other. Some values are also written to
 * AppContext under the "key_sp_in_core" store or to SharedPreferences, and getters such as
 * getPurchaseUser, getSubmitOrderSeqNo and getTicketCalendar fall back to the stored copy when the
 * field is null. clearSession wipes most of the in-memory flow before a new booking, and
 * clearLoginCredentials drops the stored login. setSubmitOrderResponse also builds an
 * uncompleted-order record from the response and saves its pay deadline.
 */
package cn.jalvetix.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import cn.jalvetix.trainfinder.item.InsuranceInfo;
import cn.jalvetix.trainfinder.item.PassengerJsonData;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.item.TFFromToCityItem;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import com.jalvetix.train12306.response.AutoSubmitOrderResponse;
import com.jalvetix.train12306.response.GetOrderListCompletedResponse.TicketItem;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse.UncompleteOrderItem;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse.UncompletePassenger;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse.UncompleteTicketItem;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.LcQueryTicketActionResponse.MidItem;
import com.jalvetix.train12306.response.LcQueryTicketActionResponse.TrainItem;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.trainPlatform.domain.TFUserItem;
import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse.Order;
import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse.Ticket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every field is static, so a value lasts for the life of the process and is seen by every caller
 * until a setter or clearSession replaces it.
 */
public class TrainOrderSession {

    // =========================================================================
    // constant values
    // =========================================================================
    
    public static final String SHARED_PREFERENCE_NAME_DATE = "key_ticket_date";
    
    /**
     * Serves both as the SharedPreferences file name and as the key inside that file in
     * isJsUseMobile, so both uses must keep the same text.
     */
    public static final String JS_USE_MOBILE_KEY = "key_is_js_use_mobile";

    // =========================================================================
    // static fields
    // =========================================================================

    private static QueryTicketNewResponse.QueryTicketData outboundQueryData = null;
    /**
     * Filled lazily by getTicketCalendar from the stored date or a default, and replaced by
     * saveTicketDate; clearSession sets it to null so the next read goes back to the stored date.
     */
    private static Calendar ticketCalendar = null;
    private static CheckVerisonData versionCheckData = null;
    private static int queryCount = 0;
    private static QueryTicketNewResponse.QueryTicketData inboundQueryData = null;
    private static QueryTicketNewResponse.QueryTicketData returnQueryData = null;
    /**
     * Turning this on through setSingleMode also drops fromToCityItem and ticketQueryData.
     */
    private static boolean singleMode = false;
    private static TFFromToCityItem fromToCityItem = null;
    /**
     * The three user fields differ in persistence: loginUser is mirrored to the store by
     * setLoginUser, purchaseUser is written by setPurchaseUser and rebuilt from the store by
     * getPurchaseUser, and loginAccount lives in memory only.
     */
    private static TFUserItem loginUser = null;
    private static TFUserItem purchaseUser = null;
    private static TFUserItem loginAccount = null;
    private static GetOrderListUncompletedResponse.UncompleteOrderItem uncompletedOrder = null;
    private static List<String> pendingStringList = null;
    private static boolean waitingOrder = false;
    private static boolean cancelled = false;
    private static MidItem midItem = null;
    private static String trainCode = null;
    private static String pendingOrderId = null;
    private static List<TrainItem> trainItems = null;
    private static QueryTicketData ticketQueryData = null;

    /**
     * These request ids are public and also have accessors; fourthRequestId and the pending
     * redirect, referer, cookie and session id fields have no accessor in this class and are read
     * and written by direct field access.
     */
    public static String firstRequestId = null;
    public static String secondRequestId = null;
    public static String thirdRequestId = null;
    public static String fourthRequestId = null;
    public static String pendingRedirectUrl = null;
    public static String pendingReferer = null;
    public static String pendingCookie = null;
    public static String pendingSessionId = null;

    private static boolean sessionExpired = false;
    private static HashMap<String, String> sessionParams = new HashMap<String, String>();

    private static List<TFStationItem> stationList = null;
    private static List<TFStationItem> transferStationList = null;
    /**
     * The same three-name, comma-separated default is written again in clearSession and
     * resetSeatTypeFilter, so a change to the default must be made in all three places.
     */
    private static String seatTypeFilter = "二等座,硬座,二等软座";
    private static List<AppItem> appItems = null;
    private static boolean searching = false;
    private static List<TicketItem> completedTickets = null;
    private static boolean queueing = false;
    private static QueryTicketData lastQueryData = null;
    private static List<PackageInfo> installedPackages = null;
    private static List<TFTicketInfoItem> ticketInfoList = null;

    /**
     * In-memory copy of the sequence number kept in the store; getSubmitOrderSeqNo reloads it from
     * there when this is null.
     */
    private static String submitOrderSeqNo = null;

    private static List<PassengerInfo> passengerCache = null;

    private static List<PassengerInfo> passengerList = null;
    private static List<PassengerInfo> orderPassengers = null;
    private static List<GetTicketDetailResponse.Item> ticketItemList = null;
    private static GetTicketDetailResponse.TicketDetail ticketDetail = null;

    /**
     * Public like the request ids, so callers may read it directly; clearSession leaves it as it
     * is.
     */
    public static List<GetTicketDetailResponse.Item> selectedTicketItems = null;

    public static void setSelectedTicketItems(List<GetTicketDetailResponse.Item> selectedTicketItems) {
        TrainOrderSession.selectedTicketItems = selectedTicketItems;
    }

    public static void setTicketItemList(List<GetTicketDetailResponse.Item> ticketItemList) {
        TrainOrderSession.ticketItemList = ticketItemList;
    }

    public static GetTicketDetailResponse.TicketDetail getTicketDetail() {
        return ticketDetail;
    }

    public static void setTicketDetail(GetTicketDetailResponse.TicketDetail ticketDetail) {
        TrainOrderSession.ticketDetail = ticketDetail;
    }

    private static SubmitOrderResponse submitOrderResponse = null;
    private static List<PassengerInfo> checkedPassengers = null;
    private static List<SeatInfo> seatInfoList = null;
    private static List<QueryTicketData> ticketDataList = null;

    private static List<PassengerJsonData> passengerJsonList = null;

    private static List<SeatInfo> availableSeats = null;

    /**
     * serverTime is the last time value given to setServerTime, and serverTimeOffset is that value
     * minus the device clock at the moment it was set, both in milliseconds.
     */
    private static long serverTime = 0L;
    private static long serverTimeOffset = 0L;

    private static String orderToken = null;
    private static String orderRequestToken = null;

    private static ArrayList<PassengerInfo> selectedPassengers = null;

    private static String passengerSelectionKey = null;
    private static String seatSelectionKey = null;
    private static String queueKey = null;
    private static String checkToken = null;
    private static String submitToken = null;

    private static Order platformOrder = null;
    private static List<Ticket> platformTickets = null;
    private static boolean platformOrderFlag = false;
    
    private static InsuranceInfo insuranceInfo = null;

    private static List<String> pendingStrings = null;
    private static List<String> pendingStringIds = null;
    private static String pendingTicketKey = null;
    private static AutoSubmitOrderResponse autoSubmitOrderResponse = null;
    private static boolean autoSubmit = false;

    /**
     * Counts order attempts for the caller; resetOrderState puts it back to zero together with the
     * submit response.
     */
    private static int orderRetryCount = 0;

    public static int getOrderRetryCount() {
        return orderRetryCount;
    }

    public static void setOrderRetryCount(int paramOrderRetryCount) {
        orderRetryCount = paramOrderRetryCount;
    }

    /**
     * 设置是否自动抢票模式
     */
    public static void setAutoSubmit(boolean autoSubmit) {
        TrainOrderSession.autoSubmit = autoSubmit;
    }

    public static boolean isAutoSubmit() {
        return autoSubmit;
    }

    /**
     * Reads the flag from a private preferences file whose name and key are both
     * JS_USE_MOBILE_KEY; it is false when nothing was ever written there, and this class has no
     * matching setter.
     */
    public static boolean isJsUseMobile(Context context) {
        return context.getSharedPreferences(JS_USE_MOBILE_KEY, Context.MODE_PRIVATE)
                .getBoolean(JS_USE_MOBILE_KEY, false);
    }

    public static AutoSubmitOrderResponse getAutoSubmitOrderResponse() {
        return autoSubmitOrderResponse;
    }

    public static void setAutoSubmitOrderResponse(AutoSubmitOrderResponse autoSubmitOrderResponse) {
        TrainOrderSession.autoSubmitOrderResponse = autoSubmitOrderResponse;
    }

    /*
     * 保证在进入预定流程之前没有残存信息
     */
    public static void clearSession() {
        // Resets the booking flow in memory. It does not touch loginUser, loginAccount, the
        // request ids, the order tokens, submitOrderResponse, cancelled, trainCode, midItem,
        // trainItems or the values kept in the store, so those survive into the next booking.
        // Setting ticketCalendar to null makes the next getTicketCalendar read the saved date
        // again.
        outboundQueryData = null;
        ticketCalendar = null;
        versionCheckData = null;
        queryCount = 0;
        inboundQueryData = null;
        returnQueryData = null;
        singleMode = false;
        fromToCityItem = null;
        purchaseUser = null;
        uncompletedOrder = null;
        pendingStringList = null;
        waitingOrder = false;
        ticketQueryData = null;
        sessionParams = null;
        sessionExpired = false;
        stationList = null;
        transferStationList = null;
        seatTypeFilter = "二等座,硬座,二等软座";
        appItems = null;
        searching = false;
        DateFormatUtil.reset();
        completedTickets = null;
        lastQueryData = null;
        installedPackages = null;
        ticketInfoList = null;
        submitOrderSeqNo = null;
        passengerCache = null;
        passengerList = null;
        orderPassengers = null;
        pendingStrings = null;
        pendingStringIds = null;
        pendingTicketKey = null;
    }

    /*
     * 清空缓存中的 登陆用户名和密码
     */
    public static void clearLoginCredentials() {
        // Clears the in-memory login user and the three stored values written by setLoginUser; the
        // stored purchase-user values are left in place.
        loginUser = null;
        AppContext.putString("key_sp_in_core", "key_login_user_name", null);
        AppContext.putString("key_sp_in_core", "key_login_user_password", null);
        AppContext.putString("key_sp_in_core", "key_login_real_name", null);
    }

    /**
     * @param value the outboundQueryData to set
     */
    public static void setOutboundQueryData(QueryTicketData value) {
        outboundQueryData = value;
    }

    /**
     * @return the outboundQueryData
     */
    public static QueryTicketData getOutboundQueryData() {
        return outboundQueryData;
    }

    /**
     * @return the ticketCalendar
     */
    public static Calendar getTicketCalendar(Context context) {

        // Loads the date only once: after the first call the cached Calendar is returned without
        // reading preferences again.
        if (ticketCalendar == null) {

            // The date is stored as text under SHARED_PREFERENCE_NAME_DATE, which is both the file
            // name and the key; the empty default means no date was ever saved.
            String ticketDate = context.getSharedPreferences(
                    SHARED_PREFERENCE_NAME_DATE, Context.MODE_PRIVATE)
                    .getString(SHARED_PREFERENCE_NAME_DATE, "");

            if (!ticketDate.equals("")) {

                // saveTicketDate writes month and day without leading zeros, and this parser still
                // reads them because SimpleDateFormat parses a numeric field of any width when it
                // is not directly next to another numeric field.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");

                Date date = null;

                try {
                    date = simpleDateFormat.parse(ticketDate);
                    ticketCalendar = Calendar.getInstance();
                    ticketCalendar.setTime(date);

                } catch (ParseException e) {
                    // A stored value that cannot be parsed falls back to the default calendar, and
                    // that default is then cached like a parsed date.
                    ticketCalendar = CalendarUtil.getDefaultCalendar();
                }
            } else {
                ticketCalendar = CalendarUtil.getDefaultCalendar();
            }
        }
        return ticketCalendar;
    }

    /**
     * @return the ticket date as text
     */
    public static String getTicketDateText() {
        // Unlike getTicketCalendar, this never reads preferences: if no calendar is cached yet it
        // uses and caches the default, even when a date was saved earlier.
        if (ticketCalendar == null) {
            ticketCalendar = CalendarUtil.getDefaultCalendar();
        }
        return DateFormatUtil.formatDate(ticketCalendar);
    }

    /**
     * @param value the ticketDate to set
     */
    public static void saveTicketDate(Context context, Calendar value) {

        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME_DATE, Context.MODE_PRIVATE);

        String year = Integer.toString(value.get(Calendar.YEAR));

        // Calendar.MONTH starts at zero, so one is added; a March calendar gives 2 here and is
        // written as 3.
        String month = Integer.toString(value.get(Calendar.MONTH) + 1);

        String day = Integer.toString(value.get(Calendar.DATE));

        SharedPreferences.Editor ed = sp.edit();
        ed.putString(SHARED_PREFERENCE_NAME_DATE, year + "-" + month + "-"
                + day);
        // commit writes synchronously, so the date is on disk before the method returns.
        ed.commit();

        // The caller's Calendar object itself becomes the session date, so changing that object
        // later also changes the session date.
        ticketCalendar = value;
    }

    /**
     * @return the versionCheckData
     */
    public static CheckVerisonData getVersionCheckData() {
        return versionCheckData;
    }

    /**
     * @param value the versionCheckData to set
     */
    public static void setVersionCheckData(CheckVerisonData value) {
        versionCheckData = value;
    }

    /**
     * @return the queryCount
     */
    public static int getQueryCount() {
        return queryCount;
    }

    /**
     * @param value the queryCount to set
     */
    public static void setQueryCount(int value) {
        queryCount = value;
    }

    /**
     * @return the inboundQueryData
     */
    public static QueryTicketData getInboundQueryData() {
        return inboundQueryData;
    }

    /**
     * @param value the returnQueryData to set
     */
    public static void setReturnQueryData(QueryTicketData value) {
        returnQueryData = value;
    }

    /**
     * @return the returnQueryData
     */
    public static QueryTicketData getReturnQueryData() {
        return returnQueryData;
    }

    /**
     * @param singleMode the singleMode to set
     */
    public static void setSingleMode(boolean singleMode) {
        // Entering single mode drops the from/to city item and the ticket query data chosen
        // earlier; turning it off keeps whatever they hold.
        TrainOrderSession.singleMode = singleMode;
        if (TrainOrderSession.singleMode) {
            fromToCityItem = null;
            ticketQueryData = null;
        }
    }

    /**
     * @return the singleMode
     */
    public static boolean isSingleMode() {
        return singleMode;
    }

    /**
     * @param fromToCityItem the fromToCityItem to set
     */
    public static void setFromToCityItem(TFFromToCityItem fromToCityItem) {
        TrainOrderSession.fromToCityItem = fromToCityItem;
    }

    /**
     * @param paramLoginUser the loginUser to set
     */
    public static void setLoginUser(TFUserItem paramLoginUser)
    {
        loginUser = paramLoginUser;
        // A null user or one without a user name is kept in memory only, and the stored name,
        // password and real name keep their earlier values. Password and real name are written
        // even when they are null.
        if ((loginUser == null) ||  loginUser.userName == null) {
            return;
        }
        AppContext.putString("key_sp_in_core", "key_login_user_name", paramLoginUser.userName);
        
        AppContext.putString("key_sp_in_core", "key_login_user_password", paramLoginUser.password);
        
        AppContext.putString("key_sp_in_core", "key_login_real_name", paramLoginUser.realName);
    }

    /**
     * @return the loginUser
     */
    public static TFUserItem getLoginUser()
    {
        // Never returns null: with no user set it creates and caches an empty TFUserItem.
        if (loginUser == null) {
            loginUser = new TFUserItem();
        }
        return loginUser;
    }

    /**
     * @param value the purchaseUser to set
     */
    public static void setPurchaseUser(TFUserItem value) {
        purchaseUser = value;
        // The user is written to the store only when both sysId and userName are set; otherwise it
        // is kept in memory only and the stored values stay as they were.
        if ((purchaseUser == null) ||  purchaseUser.sysId == null || purchaseUser.userName == null) {
            return;
        }
        AppContext.putString("key_sp_in_core", "key_pur_login_user_sysid", purchaseUser.sysId);
        AppContext.putString("key_sp_in_core", "key_pur_login_user_name", purchaseUser.userName);
        AppContext.putString("key_sp_in_core", "key_pur_login_user_password", purchaseUser.password);
        AppContext.putString("key_sp_in_core", "key_pur_login_real_name", purchaseUser.realName);
        AppContext.putString("key_sp_in_core", "key_pur_login_user_mobile", purchaseUser.mobile);
        AppContext.putString("key_sp_in_core", "key_pur_login_user_email", purchaseUser.email);
    }

    public static TFUserItem getPurchaseUser()
    {
        // When nothing is in memory, the user is rebuilt field by field from the keys written by
        // setPurchaseUser and cached, so the result is never null.
        if (purchaseUser == null) {
            purchaseUser = new TFUserItem();
            purchaseUser.sysId = AppContext.readString("key_sp_in_core", "key_pur_login_user_sysid");
            purchaseUser.userName = AppContext.readString("key_sp_in_core", "key_pur_login_user_name");
            
            purchaseUser.realName = AppContext.readString("key_sp_in_core", "key_pur_login_real_name");
            purchaseUser.password = AppContext.readString("key_sp_in_core", "key_pur_login_user_password");
            purchaseUser.mobile = AppContext.readString("key_sp_in_core", "key_pur_login_user_mobile");
            purchaseUser.email = AppContext.readString("key_sp_in_core", "key_pur_login_user_email");
        }
        return purchaseUser;
    }


    public static String getPurchaseUserSysId()
    {
        // A sysId in memory is used only when it is non-blank; otherwise the stored value is read,
        // and "0" is returned when nothing is stored, so the result is never null.
        if ((purchaseUser != null) && (purchaseUser.sysId != null) && (purchaseUser.sysId.trim().length() > 0)) {
            return purchaseUser.sysId;
        }
        
        String tempSysId = AppContext.getString("key_sp_in_core", "key_pur_login_user_sysid");
        if (tempSysId == null) {
            tempSysId = "0";
        }
        return tempSysId;
    }

    public static void setTempUserId(String paramSysId)
    {
        AppContext.putString("key_sp_in_core", "key_pur_temp_user_id", paramSysId);
    }

    public static String getTempUserId()
    {
        return AppContext.getString("key_sp_in_core", "key_pur_temp_user_id");
    }


    public static boolean hasPurchaseUserName()
    {
        // Looks only at the in-memory purchase user and does not fall back to the store as
        // getPurchaseUser does, so it can be false while a stored user name exists.
        return (purchaseUser != null) && (purchaseUser.userName != null) && (purchaseUser.userName.trim().length() > 0);
    }

    public static boolean isAutoLogin() {
    	// Auto login is on by default when the flag was never saved.
    	return AppContext.getBoolean("key_sp_in_core", "key_pur_is_auto_login", true);
    }
    
    public static void setAutoLogin(boolean isAuto) {
    	AppContext.putBoolean("key_sp_in_core", "key_pur_is_auto_login", isAuto);
    }

    public static void setUseGifRandCodeImg(boolean value)
    {
        AppContext.putBoolean("key_sp_in_core", "key_is_use_gif_rand_code_img", value);
    }


    public static boolean isUseGifRandCodeImg()
    {
        // Defaults to true when never saved.
        return AppContext.getBoolean("key_sp_in_core", "key_is_use_gif_rand_code_img", true);
    }


    public static boolean hasLoginUserName()
    {
        // Going through getLoginUser leaves a non-null, possibly empty, loginUser behind, so the
        // result depends on the user name being non-blank.
        loginUser = getLoginUser();
        return (loginUser != null) && (loginUser.userName != null) && (loginUser.userName.trim().length() > 0);
    }




    /**
     * @return the uncompletedOrder
     */
    public static UncompleteOrderItem getUncompletedOrder() {
        return uncompletedOrder;
    }

    /**
     * @param uncompletedOrder the uncompletedOrder to set
     */
    public static void setUncompletedOrder(UncompleteOrderItem uncompletedOrder) {
        TrainOrderSession.uncompletedOrder = uncompletedOrder;
    }

    /**
     * @return the waitingOrder
     */
    public static boolean isWaitingOrder() {
        return waitingOrder;
    }

    /**
     * @param waitingOrder the waitingOrder to set
     */
    public static void setWaitingOrder(boolean waitingOrder) {
        TrainOrderSession.waitingOrder = waitingOrder;
    }

    /**
     * @return the cancelled
     */
    public static boolean isCancelled() {
        return cancelled;
    }

    /**
     * @param cancelled the cancelled to set
     */
    public static void setCancelled(boolean cancelled) {
        TrainOrderSession.cancelled = cancelled;
    }

    /**
     * @return the midItem
     */
    public static MidItem getMidItem() {
        return midItem;
    }

    /**
     * @param midItem the midItem to set
     */
    public static void setMidItem(MidItem midItem) {
        TrainOrderSession.midItem = midItem;
    }

    /**
     * @return the trainCode
     */
    public static String getTrainCode() {
        return trainCode;
    }

    /**
     * @param trainCode the trainCode to set
     */
    public static void setTrainCode(String trainCode) {
        TrainOrderSession.trainCode = trainCode;
    }

    /**
     * @return the pendingOrderId
     */
    public static String getPendingOrderId() {
        return pendingOrderId;
    }

    /**
     * @param pendingOrderId the pendingOrderId to set
     */
    public static void setPendingOrderId(String pendingOrderId) {
        TrainOrderSession.pendingOrderId = pendingOrderId;
    }

    /**
     * @return the trainItems
     */
    public static List<TrainItem> getTrainItems() {
        return trainItems;
    }

    /**
     * @param trainItems the trainItems to set
     */
    public static void setTrainItems(List<TrainItem> trainItems) {
        TrainOrderSession.trainItems = trainItems;
    }

    public static void setTicketQueryData(QueryTicketData value) {
        ticketQueryData = value;
    }

    public static QueryTicketData getTicketQueryData() {
        return ticketQueryData;
    }

    public static void setSessionExpired(boolean value) {
        sessionExpired = value;
    }

    public static boolean isSessionExpired() {
        return sessionExpired;
    }

    public static void saveLoginAccount(String userName, String password) {
        // Each call replaces the account with a new item holding only the name and password;
        // nothing is written to the store.
        loginAccount = new TFUserItem();
        loginAccount.userName = userName;
        loginAccount.password = password;
    }

    public static TFUserItem getLoginAccount() {
        // Like getLoginUser, returns an empty item instead of null when nothing was saved.
        if (loginAccount == null) {
            loginAccount = new TFUserItem();
        }
        return loginAccount;
    }

    public static void resetSeatTypeFilter() {
        // Restores the same default as the field initializer and clearSession.
        seatTypeFilter = "二等座,硬座,二等软座";
    }

    public static void setSeatTypeFilter(String value) {
        seatTypeFilter = value;
    }

    public static void setAppItems(List<AppItem> value) {
        appItems = value;
    }

    public static List<AppItem> getAppItems() {
        return appItems;
    }

    public static void setSearching(boolean value) {
        searching = value;
    }

    public static List<TicketItem> getCompletedTickets() {
        return completedTickets;
    }

    public static void setCompletedTickets(List<TicketItem> value) {
        completedTickets = value;
    }

    public static void setQueueing(boolean value) {
        queueing = value;
    }

    public static boolean isQueueing() {
        return queueing;
    }

    public static void setLastQueryData(QueryTicketData value) {
        lastQueryData = value;
    }

    public static QueryTicketData getLastQueryData() {
        return lastQueryData;
    }

    public static List<PackageInfo> getInstalledPackages() {
        return installedPackages;
    }

    public static void setInstalledPackages(List<PackageInfo> value) {
        installedPackages = value;
    }

    public static void setTicketInfoList(List<TFTicketInfoItem> value) {
        ticketInfoList = value;
    }

    public static List<TFTicketInfoItem> getTicketInfoList() {
        return ticketInfoList;
    }

    public static void setSubmitOrderSeqNo(String value) {
        // Keeps the number in memory and in the store, so it outlives clearSession and a restart;
        // a null value is stored as null too.
        submitOrderSeqNo = value;

        AppContext.putString("key_sp_in_core", "key_pur_submit_success_order_seq_no", value);
    }

    public static String getSubmitOrderSeqNo() {
        // After clearSession empties the field, the next read brings back the stored number from
        // the last successful submit.
        if (submitOrderSeqNo == null) {
            submitOrderSeqNo = AppContext.getString("key_sp_in_core", "key_pur_submit_success_order_seq_no");
        }
        return submitOrderSeqNo;
    }

    public static void setPassengerCache(List<PassengerInfo> value) {
        passengerCache = value;
    }

    public static List<PassengerInfo> getPassengerCache() {
        return passengerCache;
    }
    
    public static void setStudentTicketGroup(boolean value) {
        // The key strings are kept exactly as written, because isStudentTicketGroup reads the
        // value back under the same spelling.
        AppContext.putBoolean("key_sp_in_core", "key_ticet_group_is_students", value);
        
    }

    public static boolean isStudentTicketGroup() {
        return AppContext.getBoolean("key_sp_in_core", "key_ticet_group_is_students", false);
    }

    public static void setShowStudentTicketGroup(boolean value) {
        
        // Hiding the option first clears the student-group flag, so a hidden option does not leave
        // student tickets switched on.
        if (!value) {
            setStudentTicketGroup(false);
        }
        
        AppContext.putBoolean("key_sp_in_core", "key_is_show_ticet_group_is_students", value);
        
    }

    public static boolean isShowStudentTicketGroup() {
        return AppContext.getBoolean("key_sp_in_core", "key_is_show_ticet_group_is_students", false);
    }
    
    
    /**
     * Besides keeping the response, this rebuilds uncompletedOrder when the response has ticket
     * data and stores the pay deadline when it has an order time. A response without tickets
     * leaves the earlier uncompletedOrder unchanged, and a null value only clears
     * submitOrderResponse.
     */
    public static void setSubmitOrderResponse(SubmitOrderResponse value) {
        submitOrderResponse = value;
        // 刚提交的订单也是账户的未完成订单：代付和本应用支付页按它取保险、向平台下单
        if (value != null && value.data != null && value.data.tickets != null) {
            uncompletedOrder = toUncompletedOrder(value.data);
        }
        // 保存订单的支付期限: the unpaid order list counts the time left to pay down to it.
        if (value != null && value.data != null && value.data.orderTime != null) {
            // The key is the fixed text followed by CacheUtils.getUserTag(), so code reading the
            // deadline must add the same suffix to find it.
            AppContext.putString("key_sp_in_core", "key_order_time_in_submit_for_uncomplete_list" + CacheUtils.getUserTag(),
                    value.data.orderTime);
        }
    }

    /**
     * Copies a submit response into the shape used for the uncompleted-order list. The response's
     * orderTime becomes loseTime, the time left to pay, and beginTime becomes orderTime. Each
     * ticket must carry a non-null passenger, since its fields are read directly; an empty ticket
     * list gives an order with no tickets and null station names.
     */
    private static UncompleteOrderItem toUncompletedOrder(SubmitOrderResponse.Order data) {
        UncompleteOrderItem order = new UncompleteOrderItem();
        order.sequenceNo = data.sequenceNo;
        order.loseTime = data.orderTime;
        order.orderTime = data.beginTime;
        order.totalOrderPrice = data.totalPrice;
        order.orderTickets = new ArrayList<UncompleteTicketItem>();
        for (SubmitOrderResponse.OrderTicket t : data.tickets) {
            UncompleteTicketItem ticket = new UncompleteTicketItem();
            ticket.key = t.key;
            ticket.date = t.date;
            ticket.trainNumber = t.trainNumber;
            ticket.startStation = t.startStationName;
            ticket.endStation = t.endStationName;
            ticket.startTime = t.startTime;
            ticket.endTime = t.endTime;
            ticket.carriageNumber = t.carriageNumber;
            ticket.seatNumber = t.seatNumber;
            ticket.seatType = t.seatType;
            ticket.seatTypeCode = t.typeCode;
            ticket.price = t.price;
            ticket.type = t.ticketType;
            ticket.typeCode = t.passenger.passengerTypeCode;
            ticket.passenger = new UncompletePassenger();
            ticket.passenger.name = t.passenger.name;
            ticket.passenger.certName = t.passenger.certName;
            // The submit response gives only the certificate name, so the code is looked up from
            // it through DictUtil's name-to-code map.
            ticket.passenger.certCode = DictUtil.getCertTypeCodeMap().get(t.passenger.certName);
            ticket.passenger.certNo = t.passenger.certNo;
            ticket.passenger.mobile = t.passenger.mobile;
            ticket.passenger.allEncStr = t.passenger.allEncStr;
            order.orderTickets.add(ticket);
            // Overwritten for each ticket, so the order's from and to stations come from the last
            // ticket in the list.
            order.fromStationName = t.startStationName;
            order.toStationName = t.endStationName;
        }
        return order;
    }

    public static SubmitOrderResponse getSubmitOrderResponse() {
        return submitOrderResponse;
    }


    /**
     * Same as setSubmitOrderResponse, including rebuilding the uncompleted order and saving the
     * pay deadline.
     */
    public static void setLatestSubmitOrderResponse(SubmitOrderResponse value) {
        setSubmitOrderResponse(value);
    }

    public static SubmitOrderResponse getLatestSubmitOrderResponse() {
        return submitOrderResponse;
    }

    public static List<PassengerInfo> getPassengerList() {
        return passengerList;
    }

    public static void setPassengerList(List<PassengerInfo> value) {
        passengerList = value;
    }

    public static void setOrderPassengers(List<PassengerInfo> value) {
        orderPassengers = value;
    }

    public static List<PassengerInfo> getOrderPassengers() {
        return orderPassengers;
    }

    public static void setTicketDataList(List<QueryTicketData> value) {
        ticketDataList = value;
    }

    public static List<QueryTicketData> getTicketDataList() {
        return ticketDataList;
    }

    public static void setSeatInfoList(List<SeatInfo> value) {
        seatInfoList = value;
    }

    public static List<SeatInfo> getSeatInfoList() {
        return seatInfoList;
    }

    public static void setCheckedPassengers(List<PassengerInfo> value) {
        checkedPassengers = value;
    }

    public static List<PassengerInfo> getCheckedPassengers() {
        return checkedPassengers;
    }

    public static String getFirstRequestId() {
        return firstRequestId;
    }

    public static void setFirstRequestId(String value) {
        firstRequestId = value;
    }

    public static String getSecondRequestId() {
        return secondRequestId;
    }

    public static void setSecondRequestId(String value) {
        secondRequestId = value;
    }

    public static String getThirdRequestId() {
        return thirdRequestId;
    }

    public static void setThirdRequestId(String value) {
        thirdRequestId = value;
    }

    public static long getServerTime() {
        return serverTime;
    }

    public static void setServerTime(long value) {
        // The device time is read before the offset is taken. For example, a server time of
        // 1,000,500 ms set when the device clock reads 1,000,000 ms gives an offset of 500, and
        // adding 500 to the device time later estimates the server's clock.
        Calendar curCal = Calendar.getInstance();
        serverTime = value;
        serverTimeOffset = serverTime - curCal.getTimeInMillis();
    }

    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public static InsuranceInfo getInsuranceInfo() {
        return insuranceInfo;
    }

    public static void setInsuranceInfo(InsuranceInfo value) {
        insuranceInfo = value;
    }

    public static List<PassengerJsonData> getPassengerJsonList() {
        return passengerJsonList;
    }

    public static void setPassengerJsonList(List<PassengerJsonData> value) {
        passengerJsonList = value;
    }

    public static List<SeatInfo> getAvailableSeats() {
        return availableSeats;
    }

    public static void setAvailableSeats(List<SeatInfo> value) {
        availableSeats = value;
    }

    public static String getOrderToken() {
        return orderToken;
    }

    public static void setOrderToken(String value) {
        orderToken = value;
    }

    public static String getOrderRequestToken() {
        return orderRequestToken;
    }

    public static void setOrderRequestToken(String value) {
        orderRequestToken = value;
    }

    public static void setPlatformOrder(Order value) {
        platformOrder = value;
    }

    public static List<Ticket> getPlatformTickets() {
        return platformTickets;
    }

    public static void setPlatformTickets(List<Ticket> value) {
        platformTickets = value;
    }

    public static boolean isPlatformOrderFlag() {
        return platformOrderFlag;
    }

    public static void setPlatformOrderFlag(boolean value) {
        platformOrderFlag = value;
    }

    public static String getPassengerSelectionKey() {
        return passengerSelectionKey;
    }

    public static void setPassengerSelectionKey(String value) {
        passengerSelectionKey = value;
    }

    public static String getSeatSelectionKey() {
        return seatSelectionKey;
    }

    public static void setSeatSelectionKey(String value) {
        seatSelectionKey = value;
    }

    public static String getQueueKey() {
        return queueKey;
    }

    public static void setQueueKey(String value) {
        queueKey = value;
    }

    public static String getCheckToken() {
        return checkToken;
    }

    public static void setCheckToken(String value) {
        checkToken = value;
    }

    public static String getSubmitToken() {
        return submitToken;
    }

    public static void setSubmitToken(String value) {
        submitToken = value;
    }

    public static ArrayList<PassengerInfo> getSelectedPassengers() {
        return selectedPassengers;
    }

    public static void setSelectedPassengers(ArrayList<PassengerInfo> value) {
        selectedPassengers = value;
    }

    public static String getPendingTicketKey() {
        return pendingTicketKey;
    }
    
    
    public static void setPendingTicketKey(String value) {
        pendingTicketKey = value;
    }



    private static boolean needRefresh = false;
    private static String selectedSeatName = null;

    /** Whether the order screen must load its passengers again. */
    public static void setNeedRefresh(boolean value) {
        needRefresh = value;
    }

    /** Forgets the last submitted order before a new one is filled in. */
    public static void resetOrderState() {
        // Drops only the last submit response and the retry count; uncompletedOrder and the stored
        // sequence number are kept.
        submitOrderResponse = null;
        orderRetryCount = 0;
    }

    public static void setSelectedSeatName(String value) {
        selectedSeatName = value;
    }
}
