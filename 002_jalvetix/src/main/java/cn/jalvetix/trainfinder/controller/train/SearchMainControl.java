/*
 * Keeps the train search page's state and hands results back through ISearchMainControlBack.
 * Origin and destination stations are read and written through SaveParamForFromToCityHelper. A
 * ticket date is checked against a window from today to the configured day limit; an accepted date
 * is cached in CacheUtils and the data source, and its day offset is saved to preferences. Each
 * searched route is recorded as one row in the history-stations provider. Two helper actions
 * (uncompleted orders and the account's mobile number) are started here, and their results are
 * handled in onHttpDownLoadDone.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import cn.jalvetix.commen.utils.SaveParamForFromToCityHelper;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.icontroller.train.ISearchMainControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.ISearchMainControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.control.SearchView;
import cn.jalvetix.trainfinder.ui.control.SearchPresenter;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.Calendar;

public class SearchMainControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, ISearchMainControl, SearchView {

    private final static String tag = "SearchMainControl";
    /**
     * Receives date-check and order-lookup results. It is set once by a cast in the constructor,
     * so a callback that is not an ISearchMainControlBack fails there with ClassCastException.
     */
    private ISearchMainControlBack mISearchMainControlBack;

    /**
     * Prefix for per-user keys in the key_sp_in_core preferences. The user name is appended, so
     * each user name caches its own mobile number.
     */
    public final static String KEY_SP_REGISTER_MOBILE_PAIR_WITH_USER_NAME = "key_sp_register_mobile_pair_with_user_name";
    /**
     * Used as both the preference file name and the key. It holds the offset in days from today of
     * the last accepted ticket date.
     */
    public final static String SP_TICKET_BUY_DAYS = "sp_ticket_buy_days";
    /**
     * Number of days after today that a ticket date may fall. It stays 0 until the constructor
     * reads it from config, and 0 allows only today.
     */
    private int mTicketMaxDayLimit = 0;
    
    public SearchMainControl(IControlBack iSearchMainControlBack) {
        this.mISearchMainControlBack = (ISearchMainControlBack) iSearchMainControlBack;
        mTicketMaxDayLimit = ActionHelper.mConfigStorage.getInt("ticket_list_ticket_max_day_limit");
        CacheUtils.setIsTicketListOutOfDateFromDetail(false);
    }

    /** As ControlFactory id 2: the ticket list checks its dates here and hears back through onDateCheckFailed. */
    public SearchMainControl(ControlHost host) {
        // Adapter for a presenter host: date-check results are forwarded, order results are
        // dropped. If the host is not a SearchPresenter, the date callback throws
        // ClassCastException.
        this(new ISearchMainControlBack() {
            public void getOrder(boolean b) {
            }

            public void setTicketDateBack(boolean isBeforeMin, boolean isAfterMax, String time) {
                ((SearchPresenter) host).onDateCheckFailed(isBeforeMin, isAfterMax, time);
            }
        });
    }

    public void setTicketDate(Calendar date) {
        // Splits the Calendar into fields so that the same range check and caching below apply.
        setTicketDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public boolean isWithinStudentHoliday(Calendar date) {
        return CalendarUtil.isStudentPeriod(date);
    }

    public TFStationItem getFromCity() {
        // Reading the origin also clears the cached clicked ticket in CacheUtils as a side effect.
        CacheUtils.setTicketListItemClickedTicket(null);
        return SaveParamForFromToCityHelper.getFromCity();
    }

    public TFStationItem getToCity() {
        return SaveParamForFromToCityHelper.getToCity();
    }

    public Calendar getTicketDate() {
        Calendar res = null;
        // A date cached by an earlier accepted call is returned as it is, without checking it
        // against today's window again.
        if (CacheUtils.getTicketDate() != null) {
            res = CacheUtils.getTicketDate();
        } else {
            // 没有缓存的日期时，用上次保存的购票天数偏移计算日期
            Calendar c = Calendar.getInstance();
            // Calendar is lenient by default, so a day of year past the year's end rolls over. For
            // example, day 364 of a 365-day year plus an offset of 5 gives 369, which becomes day
            // 4 of the next year.
            int days = c.get(java.util.Calendar.DAY_OF_YEAR)
                    + ContextSaveUtils.getSharePreInt(SP_TICKET_BUY_DAYS, SP_TICKET_BUY_DAYS);
            c.set(java.util.Calendar.DAY_OF_YEAR, days);
            res = c;
            // The derived date goes through setTicketDate, which checks it, caches it and fires
            // the callback. The Calendar returned is still the derived one even when that check
            // rejects it.
            setTicketDate(res.get(Calendar.YEAR), res.get(Calendar.MONTH), res.get(Calendar.DAY_OF_MONTH));
        }
        return res;
    }

    public void setTicketDate(int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and date are set, so the chosen date keeps the current time of day.
        Calendar backCalendar = Calendar.getInstance();
        backCalendar.set(Calendar.YEAR, year);
        backCalendar.set(Calendar.MONTH, monthOfYear);
        backCalendar.set(Calendar.DATE, dayOfMonth);

        Calendar mMinC = Calendar.getInstance();
        // Lower bound is today with the hour cleared; minutes and seconds stay those of now.
        mMinC.set(Calendar.HOUR_OF_DAY, 0);
        
        Calendar mMaxC = Calendar.getInstance();
        // Upper bound: with a limit of 30 and today being 1 March, DATE becomes 31 and the bound
        // is 31 March 23:59. A DATE past the month's end rolls into the next month.
        mMaxC.set(Calendar.DATE, mMaxC.get(Calendar.DATE) + mTicketMaxDayLimit);
        mMaxC.set(Calendar.HOUR_OF_DAY, 23);
        mMaxC.set(Calendar.MINUTE, 59);
        // Outside the window only the callback fires, with an empty date string; nothing is cached
        // or saved.
        if (backCalendar.before(mMinC)) {
            mISearchMainControlBack.setTicketDateBack(true, false, "");
        } else if (backCalendar.after(mMaxC)) {
            mISearchMainControlBack.setTicketDateBack(false, true, "");
        } else {
            // The string passed back is formatted the same way as the one stored under
            // key_ticket_list_train_date below.
            String res = StringUtils.formatDateWithoutTime(year, monthOfYear, dayOfMonth);
            mISearchMainControlBack.setTicketDateBack(false, false, res);
            
            DataItem date = new DataItem();
            String dateString = StringUtils.formatDateWithoutTime(backCalendar.get(Calendar.YEAR), backCalendar.get(Calendar.MONTH),
                    backCalendar.get(Calendar.DATE));
            date.setStringData(dateString);
            CacheUtils.setTicketDate(backCalendar);
            ActionHelper.mDataSource.putDataItem("key_ticket_list_train_date", date);
            
            Calendar now = Calendar.getInstance();
            // The offset is a day-of-year difference, so it only fits within one year. Today 31
            // Dec (365) and a chosen 2 Jan (2) give -363; the check rejects it and the old offset
            // stays.
            int days = backCalendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
            if (days >= 0 && days <= mTicketMaxDayLimit) {
                ContextSaveUtils.saveSharePre(SP_TICKET_BUY_DAYS, SP_TICKET_BUY_DAYS, days);
            }
            
        }
    }

    public void setFromCity(TFStationItem cityFrom) {
        SaveParamForFromToCityHelper.setFromCity(cityFrom);
    }

    public void setToCity(TFStationItem cityTo) {
        SaveParamForFromToCityHelper.setToCity(cityTo);
    }

    public void setFromCityByCode(String cityFromCode) {
        // A null or empty code is ignored and the stored station is left unchanged.
        if (cityFromCode != null && cityFromCode.length() > 0) {
            SaveParamForFromToCityHelper.setFromCity(SaveParamForFromToCityHelper.getStaionFromProvider(cityFromCode));
        }
    }

    public void setToCityByCode(String cityToCode) {
        if (cityToCode != null && cityToCode.length() > 0) {
            SaveParamForFromToCityHelper.setToCity(SaveParamForFromToCityHelper.getStaionFromProvider(cityToCode));
        }
    }

    public void setFromToCity() {
        TFStationItem cityFrom = getFromCity();
        TFStationItem cityTo = getToCity();
        // No history row is written when either station is missing, the origin has no code, or
        // both ends share a code.
        if (null == cityFrom || null == cityFrom.getCode() || null == cityTo || cityFrom.getCode().equals(
                cityTo.getCode())) {
            return;
        }
        ContentResolver cr = ContextSaveUtils.getAppContext().getContentResolver();
        Cursor cur = cr.query(FavoritesTrainsProvider.URI_HISTORY_STATIONS, null, "code=? and code_to=?",
                new String[] { cityFrom.getCode(), cityTo.getCode() }, null);
        // Any existing row for the same pair is deleted first, so searching a route again leaves a
        // single, freshly inserted row.
        if (cur != null && cur.getCount() > 0) {
            cr.delete(FavoritesTrainsProvider.URI_HISTORY_STATIONS, "code=? and code_to=?", new String[] { cityFrom.getCode(), cityTo.getCode() });
        }
        if (cur != null) {
            cur.close();
        }

        ContentValues values = new ContentValues();
        values.put("code", cityFrom.getCode());
        values.put("name", cityFrom.getName());
        values.put("station_index", cityFrom.getindex());
        // Both abbreviation columns get a fixed literal rather than a value from the stations.
        values.put("jianpin", "历");
        values.put("pinyin", cityFrom.getPinyin());
        values.put("code_to", cityTo.getCode());
        values.put("name_to", cityTo.getName());
        values.put("station_index_to", cityTo.getindex());
        values.put("jianpin_to", "历");
        values.put("pinyin_to", cityTo.getPinyin());
        cr.insert(FavoritesTrainsProvider.URI_HISTORY_STATIONS, values);
    }

    public void getUncompletedOrder() {
        // The lookup runs only for a logged-in user; its result arrives in onHttpDownLoadDone.
        if (CacheUtils.isLoginJudgeByUserData()) {
            mActionHelper.runHandAction("action_search_uncomplete_order_list_value");
        }
    }

    /**
     * 当前用户名还没有缓存手机号时，请求账户绑定的手机号
     */
    public void getAccountMobileNo() {
        LogUtils.e(tag, "getAccountMobileNo()");
        // The request is skipped once a number is cached under this user name's key.
        if (!ContextSaveUtils.isContainsKeyInSharePre("key_sp_in_core", KEY_SP_REGISTER_MOBILE_PAIR_WITH_USER_NAME
                + CacheUtils.getUser().userName)) {
            mActionHelper.runHandAction("action_get_account_mobile");
        }
    }

    public void logoutClearCookie() {
        NetworkManager.clearCookies();
    }

    @Override
    public void onHttpDownLoadDone(int actionTaskID, String result) {
        // Results are routed by the result key of the action currently running in the helper, not
        // by actionTaskID.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
        if (key != null && key.equals("action_search_uncomplete_order_list_value")) {
            DataItem orderData = mDataSource.getDataItem("res_search_order_sequence_no");
            // An order sequence number that passes isStringOK reports true. Anything else,
            // including a missing item, reports false.
            if (orderData != null && orderData.isStringOK()) {
                mISearchMainControlBack.getOrder(true);
            } else {
                mISearchMainControlBack.getOrder(false);
            }
        } else if ("action_get_account_mobile".equals(key)) {
            if (ContextSaveUtils.isContainsKeyInSharePre("key_sp_in_core", KEY_SP_REGISTER_MOBILE_PAIR_WITH_USER_NAME
                    + CacheUtils.getUser().userName)) {
                // 该用户名的手机号已经缓存过
                return;
            }
            // Only the user name is checked before saving; the fetched value is stored whatever it
            // holds.
            String mobileNum = ActionHelper.mDataSource.getDataItemString("res_account_user_info");
            if (CacheUtils.getUser().userName != null && CacheUtils.getUser().userName.trim().length() > 0) {
                // 按用户名缓存手机号
                ContextSaveUtils.saveSharePre("key_sp_in_core", KEY_SP_REGISTER_MOBILE_PAIR_WITH_USER_NAME
                        + CacheUtils.getUser().userName, mobileNum);
            }
        }
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return "list_action_search_page_get_uncomplete_orders";
    }
}
