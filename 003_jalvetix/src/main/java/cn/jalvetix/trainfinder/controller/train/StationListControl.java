/*
 * Loads the station list for a station picker through three tiers: an in-memory list held by
 * CacheUtils, a content-provider table whose save time is kept in SharedPreferences, and a network
 * action whose two-dimensional string result is parsed into stations. Each tier hands the
 * IStationListControlBack a list built in the same order: an optional history section, an optional
 * hot section, the "全部站点" header and then the stations. Each header is a TFStationItem whose
 * pinyin and jianpin hold a one-character label. getStationList starts the chain and shows a
 * loading dialog, which each delivery path dismisses. The setter methods pass the chosen departure
 * and arrival stations to SaveParamForFromToCityHelper.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import cn.jalvetix.commen.utils.SaveParamForFromToCityHelper;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.icontroller.train.IStationListControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IStationListControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFStationItemUsedHistory;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class StationListControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, IStationListControl {

    private static final String tag = "StationListControl";

    /**
     * The SharedPreferences file name includes the version code. After the version code changes,
     * the file is new, CACHE_TIME reads as 0, and StationListTask skips the database cache and
     * goes to the network.
     */
    private static final String CACHE_STATIONS_TIME = "cache_stations_time" + "_" + TrainFinderApplication.VERSION_CODE;

    /**
     * Key under which the millisecond time of the last successful saveCache is stored.
     */
    private static final String CACHE_TIME = "cache_time" + "_" + TrainFinderApplication.VERSION_CODE;

    /**
     * Receives the finished list. The constructor casts its argument to this type, so a callback
     * that does not implement IStationListControlBack throws ClassCastException.
     */
    private IStationListControlBack mIStationListControlBack;

    public StationListControl(IControlBack iControlBack) {
        mIStationListControlBack = (IStationListControlBack) iControlBack;
        // Clears the shared CacheUtils selection state (favourite from/to city, resign flag,
        // favourite ticket) whenever a controller is created.
        CacheUtils.setSelectFavFromToCity(null);
        CacheUtils.setIsResign(false);
        CacheUtils.setSelectFavTicket(null);
    }

    public void setFromCity(TFStationItem stationItemFrom) {
        SaveParamForFromToCityHelper.setFromCity(stationItemFrom);
    }

    public void setToCity(TFStationItem stationItemTo) {
        SaveParamForFromToCityHelper.setToCity(stationItemTo);
    }

    /**
     * Splits one history pair into two stations: the plain getters fill the departure item and the
     * "To" getters fill the arrival item, and both are stored through the setters below.
     */
    public void setFromToCity(TFStationItemUsedHistory stationItemFromTo) {
        TFStationItem itemFrom = new TFStationItem();
        itemFrom.setName(stationItemFromTo.getName());
        itemFrom.setCode(stationItemFromTo.getCode());
        itemFrom.setPinyin(stationItemFromTo.getPinyin());
        itemFrom.setindex(stationItemFromTo.getindex());
        itemFrom.setJianPin(stationItemFromTo.getJianPin());
        itemFrom.setstringBackup1(stationItemFromTo.getstringBackup1());

        TFStationItem itemTo = new TFStationItem();
        itemTo.setName(stationItemFromTo.getNameTo());
        itemTo.setCode(stationItemFromTo.getCodeTo());
        itemTo.setPinyin(stationItemFromTo.getPinyinTo());
        itemTo.setindex(stationItemFromTo.getindexTo());
        itemTo.setJianPin(stationItemFromTo.getJianPinTo());
        itemTo.setstringBackup1(stationItemFromTo.getstringBackup1To());

        setFromCity(itemFrom);
        setToCity(itemTo);
    }

    public void getStationList() {
        showLoadingDialog();
        // Uses the memory cache at once if it has data; otherwise an async task checks the
        // database before falling back to the network.
        getStationDataTruely();
    }

    private void getStationListFromNet() {
        // The network result arrives asynchronously in onHttpDownLoadDone.
        mActionHelper.runHandAction("action_station_list");
    }

    @Override
    public void onHttpDownLoadDone(int id, String errMsg) {
        // Callbacks for other actions of the shared helper are ignored, and the loading dialog
        // stays up in that case.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
        if (key != null && key.equals("action_station_list")) {
            // otherInfo gives column positions inside each row: entry 0 for pinyin, 1 for name, 2
            // for code, 3 for index, 4 for backup1 and 5 for jianpin.
            int[] otherInfo = ActionHelper.mConfigStorage.getIntArr("station_list_info");
            final List<TFStationItem> stationItemList = new LinkedList<TFStationItem>();
            DataItem data = ActionHelper.mDataSource.getDataItem("res_station_list_station_list_data");
            if (data != null && data.isArrayTwoDimensionalOK()) {
                String[][] stationData = data.getStringArrayTwoDimensionalData();
                // Parsing happens only when the first row has at least 3 cells. Rows that are
                // null, shorter than 3 cells or have a null second cell are skipped, so the list
                // may end up empty.
                if (stationData != null && stationData.length > 0 && stationData[0] != null
                        && stationData[0].length >= 3 && otherInfo != null && otherInfo.length >= 3) {
                    for (String[] items : stationData) {
                        if (items != null && items.length >= 3) {
                            if (items[1] == null) {
                                continue;
                            }
                            TFStationItem stationItem = new TFStationItem();
                            stationItem.setPinyin(items[otherInfo[0]]);
                            stationItem.setName(items[otherInfo[1]]);
                            stationItem.setCode(items[otherInfo[2]]);
                            stationItem.setindex(items[otherInfo[3]]);
                            stationItem.setstringBackup1(items[otherInfo[4]]);
                            stationItem.setJianPin(items[otherInfo[5]]);
                            stationItemList.add(stationItem);
                        }
                    }
                }
            }
            LogUtils.e(tag, "stationItemList.size() before sort=" + stationItemList.size());
            // Sorts only the parsed stations, before any headers are added, so the header order
            // set below is kept.
            Collections.sort(stationItemList, comparator);
            List<TFStationItem> hotStationList = getHotCityList();
            // The capacity is the station count plus the hot count plus 30 spare slots for the
            // headers and up to 6 history entries.
            List<TFStationItem> allStationList = new ArrayList<TFStationItem>(stationItemList.size() + hotStationList.size() + 30);

            //添加历史站点
            addHistoryStationListToAll(allStationList);
            //添加热门站点
            addHotStationListToAll(allStationList);

            TFStationItem allCityTitle = new TFStationItem();
            allCityTitle.setName("全部站点");
            allCityTitle.setPinyin("全");
            allCityTitle.setJianPin("全");
            allStationList.add(allCityTitle);

            allStationList.addAll(stationItemList);
            // The memory cache holds only the sorted stations without headers, so
            // getStationDataTruely can rebuild the sections around it on the next call.
            CacheUtils.setStationList12306(stationItemList);
            LogUtils.e(tag, "allStations.size() after add hot=" + allStationList.size());

            // The database write runs on a separate thread so delivery is not held up. The
            // timestamp is written only when saveCache returns true; otherwise the previous
            // timestamp stays.
            new Thread() {
                @Override
                public void run() {
                    boolean mSaveSucess = saveCache(stationItemList);
                    LogUtils.e(tag, "new Thread():mSaveSucess=" + mSaveSucess);
                    if (mSaveSucess) {
                        SharedPreferences sp = ContextSaveUtils.getAppContext().getSharedPreferences(CACHE_STATIONS_TIME, 0);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putLong(CACHE_TIME, System.currentTimeMillis());
                        ed.commit();
                    }
                }
            }.start();

            mIStationListControlBack.getStationListDone(allStationList);
            dismissLoadingDialog();

            // Drops the raw parsed data from the shared data source once the stations are built.
            ActionHelper.mDataSource.removeByKey("res_station_list_station_list_data");
        }
    }

    /**
     * Returns the hot stations from the memory cache, or builds them from configuration when the
     * cache is null or empty. It returns an empty list, never null, when configuration has none.
     */
    private List<TFStationItem> getHotCityList() {

        List<TFStationItem> listStationListHot = CacheUtils.getStationListHot();

        if (listStationListHot == null || listStationListHot.size() <= 0) {
            String[][] stationListHot = null;
            stationListHot = ActionHelper.mConfigStorage.getStringArrTwoDim("station_list_hot_city_code_name_pinyin");
            List<TFStationItem> stationItemList = new ArrayList<TFStationItem>();
            if (stationListHot != null) {
                for (String[] arrItem : stationListHot) {
                    // Only rows with exactly 3 cells (code, name, pinyin) are used. Setting
                    // jianpin to "热" matches the hot header's label.
                    if (arrItem != null && arrItem.length == 3) {
                        TFStationItem sItem = new TFStationItem();
                        sItem.setCode(arrItem[0]);
                        sItem.setName(arrItem[1]);
                        sItem.setPinyin(arrItem[2]);
                        sItem.setJianPin("热");
                        stationItemList.add(sItem);
                    }
                }
                // The list is stored even when empty, but an empty cache makes the next call read
                // configuration again.
                CacheUtils.setStationListHot(stationItemList);
            }
            listStationListHot = stationItemList;
        }

        return listStationListHot;
    }

    /**
     * Orders stations by String.compareTo on pinyin, which compares UTF-16 code units and is
     * case-sensitive. Every compared item needs a non-null pinyin.
     */
    final Comparator<TFStationItem> comparator = new Comparator<TFStationItem>() {

        @Override
        public int compare(TFStationItem object1, TFStationItem object2) {
            return object1.getPinyin().compareTo(object2.getPinyin());

        }
    };

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return "list_action_station_list";
    }

    private void getStationDataTruely() {

        List<TFStationItem> listCache12306 = CacheUtils.getStationList12306();
        if (listCache12306 != null && listCache12306.size() > 0) {

            // Same layout as the network path: history, hot, the "全部站点" header, then the cached
            // stations.
            List<TFStationItem> allStationList = new LinkedList<TFStationItem>();
            //添加历史站点
            addHistoryStationListToAll(allStationList);
            //添加热门站点
            addHotStationListToAll(allStationList);

            TFStationItem allCityTitle = new TFStationItem();
            allCityTitle.setName("全部站点");
            allCityTitle.setPinyin("全");
            allCityTitle.setJianPin("全");
            allStationList.add(allCityTitle);
            allStationList.addAll(listCache12306);
            mIStationListControlBack.getStationListDone(allStationList);
            dismissLoadingDialog();

            LogUtils.e(tag, "getStationDataTruely():allList.size()="
                    + allStationList.size());
            LogUtils.e(tag, "getStationDataTruely():cacheList12306.size()="
                    + listCache12306.size());
        } else {
            // The task reads no parameters, so null is passed.
            new StationListTask().execute((String[]) null);
        }

    }

    //获取历史查询站点信息
    private List<TFStationItemUsedHistory> getHistoryCityList() {
        // Returns at most 6 history pairs, empty but non-null when the cursor is null or has no
        // rows.
        List<TFStationItemUsedHistory> historyCityList = new ArrayList<TFStationItemUsedHistory>();
        ContentResolver cr = ContextSaveUtils.getAppContext().getContentResolver();

        Cursor cur = cr.query(FavoritesTrainsProvider.URI_HISTORY_STATIONS,
                null, null, null, null);

        if (cur != null && cur.getCount() > 0) {
            int size = 6;
            if (cur.getCount() <= size) {
                size = cur.getCount();
            }
            // Reads from the last row backwards. For example, 10 rows give size 6 and read rows 9
            // down to 4; 3 rows give size 3 and read rows 2 down to 0.
            for (int i = cur.getCount() - 1; i >= cur.getCount() - size; i--) {
                cur.moveToPosition(i);
                TFStationItemUsedHistory station = new TFStationItemUsedHistory();
                // The flag marks these entries as history pairs, with both from and to fields
                // filled from the cursor.
                station.mIsHistoryStation = true;
                station.setCode(cur.getString(cur.getColumnIndex("code")));
                station.setName(cur.getString(cur.getColumnIndex("name")));
                station.setindex(cur.getString(cur.getColumnIndex("station_index")));
                station.setPinyin(cur.getString(cur.getColumnIndex("pinyin")));
                station.setJianPin(cur.getString(cur.getColumnIndex("jianpin")));

                station.setCodeTo(cur.getString(cur.getColumnIndex("code_to")));
                station.setNameTo(cur.getString(cur.getColumnIndex("name_to")));
                station.setindexTo(cur.getString(cur.getColumnIndex("station_index_to")));
                station.setPinyinTo(cur.getString(cur.getColumnIndex("pinyin_to")));
                station.setJianPinTo(cur.getString(cur.getColumnIndex("jianpin_to")));

                historyCityList.add(station);
            }
            cur.close();
            return historyCityList;
        } else {
            if (cur != null) {
                cur.close();
            }
            return historyCityList;
        }
    }

    /**
     * 保存站点到数据库（12306站点数据）
     *
     * @param sl
     */
    private boolean saveCache(List<TFStationItem> sl) {
        // Writes the table only for lists of more than 1000 stations; smaller lists leave the
        // stored rows untouched.
        ContentResolver cp = ContextSaveUtils.getAppContext().getContentResolver();
        int time = 0;
        if (sl.size() > 1000) {
            // Deletes every stored station first, so the bulk insert replaces the table instead of
            // adding to it.
            cp.delete(FavoritesTrainsProvider.URI_STATIONS, null, null);

            ContentValues[] valuesArr = new ContentValues[sl.size()];
            for (int i = 0; i < sl.size(); i++) {
                TFStationItem s = sl.get(i);
                ContentValues value = new ContentValues();
                value.put("code", s.getCode());
                value.put("name", s.getName());
                value.put("pinyin", s.getPinyin());
                value.put("station_index", s.getindex());
                value.put("backup1", s.getstringBackup1());
                value.put("jianpin", s.getJianPin());

                valuesArr[i] = value;
                // time ends as the last index written, size minus 1.
                time = i;
            }
            cp.bulkInsert(FavoritesTrainsProvider.URI_STATIONS, valuesArr);
        }
        // Returns true only when size minus 1 exceeds 1000, meaning at least 1002 stations; for
        // example, 1500 items give time 1499 and true.
        return time > 1000;
    }

    /**
     * 从数据库中获取站点（12306站点数据）
     */
    private List<TFStationItem> getCache() {

        // Runs on the AsyncTask background thread. A null cursor returns null, which makes
        // onPostExecute fetch from the network.
        Cursor mCur = ContextSaveUtils.getAppContext().getContentResolver().query(FavoritesTrainsProvider.URI_STATIONS, null, null, null, null);
        if (mCur == null)
            return null;

        List<TFStationItem> stationList = new LinkedList<TFStationItem>();
        mCur.moveToFirst();
        // Each row is reached with moveToPosition. An empty table gives an empty station list, but
        // the headers and sections are still added below.
        for (int i = 0; i < mCur.getCount(); i++) {
            mCur.moveToPosition(i);
            TFStationItem s = new TFStationItem();
            s.setCode(mCur.getString(mCur.getColumnIndex("code")));
            s.setName(mCur.getString(mCur.getColumnIndex("name")));
            s.setPinyin(mCur.getString(mCur.getColumnIndex("pinyin")));
            s.setindex(mCur.getString(mCur.getColumnIndex("station_index")));
            s.setstringBackup1(mCur.getString(mCur.getColumnIndex("backup1")));
            s.setJianPin(mCur.getString(mCur.getColumnIndex("jianpin")));
            stationList.add(s);
        }
        mCur.close();

        // Refreshes the memory cache with the headerless rows, so the next getStationList takes
        // the fast path when rows were read.
        CacheUtils.setStationList12306(stationList);

        List<TFStationItem> stationListAddHisHot = new LinkedList<TFStationItem>();
        //添加历史站点
        addHistoryStationListToAll(stationListAddHisHot);

        //添加热门站点
        addHotStationListToAll(stationListAddHisHot);

        TFStationItem allCityTitle = new TFStationItem();
        allCityTitle.setName("全部站点");
        allCityTitle.setPinyin("全");
        allCityTitle.setJianPin("全");
        stationListAddHisHot.add(allCityTitle);
        stationListAddHisHot.addAll(stationList);

        return stationListAddHisHot;
    }

    //添加热门站点
    private void addHotStationListToAll(List<TFStationItem> allStationList) {

        List<TFStationItem> hotStationList = getHotCityList();

        // Adds no header when there are no hot stations, so an empty section never shows.
        if (allStationList != null && hotStationList != null && hotStationList.size() > 0) {
            LogUtils.e(tag, "hotList.size()=" + hotStationList.size());
            TFStationItem hotCityTitle = new TFStationItem();
            hotCityTitle.setName("热门站点");
            hotCityTitle.setPinyin("热");
            hotCityTitle.setJianPin("热");
            allStationList.add(hotCityTitle);
            allStationList.addAll(hotStationList);
        }
    }

    //添加历史站点
    private void addHistoryStationListToAll(List<TFStationItem> allStationList) {

        List<TFStationItemUsedHistory> hisStationList = getHistoryCityList();

        // Adds no header when there is no history. History items are TFStationItemUsedHistory
        // objects added to a TFStationItem list, so they keep their arrival fields for
        // setFromToCity.
        if (allStationList != null && hisStationList != null && hisStationList.size() > 0) {
            LogUtils.e(tag, "hisList.size()=" + hisStationList.size());
            TFStationItem hisCity = new TFStationItem();
            hisCity.setPinyin("历");
            hisCity.setJianPin("历");
            hisCity.setName("历史查询");
            allStationList.add(hisCity);

            allStationList.addAll(hisStationList);
        }

    }


    /**
     * Reads the database cache off the main thread and decides on the main thread whether to use
     * it or go to the network.
     */
    class StationListTask extends AsyncTask<String, Void, List<TFStationItem>> {

        @Override
        protected List<TFStationItem> doInBackground(String... params) {
            SharedPreferences sp = ContextSaveUtils.getAppContext().getSharedPreferences(CACHE_STATIONS_TIME, 0);
            List<TFStationItem> stations = null;
            // cached stations are used for up to one week
            if (sp.getLong(CACHE_TIME, 0) != 0
                    && (sp.getLong(CACHE_TIME, 0) <= 0 || System.currentTimeMillis() - sp
                    .getLong(CACHE_TIME, 0) <= 604800000L)) {
                stations = getCache();
            }
            return stations;
        }

        @Override
        protected void onPostExecute(List<TFStationItem> result) {
            // The 300 threshold counts the whole list from getCache, including headers, history
            // and hot items. A null or smaller result triggers a network fetch.
            if (result != null && result.size() > 300) {
                mIStationListControlBack.getStationListDone(result);
                dismissLoadingDialog();
            } else {
                getStationListFromNet();
            }
        }
    }

}
