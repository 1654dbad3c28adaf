/*
 * Builds the station picker list and stores the chosen from/to stations. getStationList shows a
 * loading dialog, then tries three sources in turn: the in-memory list in CacheUtils, a
 * content-provider table whose save stamp is at most a week old, and the rule action
 * "action_station_list". onHttpDownLoadDone parses that action's result, sorts it by pinyin,
 * caches it in memory and writes it to the table on a new thread. Each path that delivers a list
 * gives it the same layout: an optional history section, an optional hot-city section, an
 * all-stations header, then the stations.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

public class StationListControl extends BaseControl
        implements NetworkManager.OnHttpDownloadListener, IStationListControl {

    private final static String tag = "StationListControl";

    /**
     * Both the preference file name and the key include the version code. After a version code
     * change the stamp reads 0, so the table is skipped until a network load saves again.
     */
    private final static String CACHE_STATIONS_TIME = "cache_stations_time_"
            + TrainFinderApplication.VERSION_CODE;
    private final static String CACHE_TIME = "cache_time_"
            + TrainFinderApplication.VERSION_CODE;

    private IStationListControlBack mIStationListControlBack;

    /**
     * Creating the control clears the favourite route, the favourite ticket and the resign flag
     * kept in CacheUtils.
     */
    public StationListControl(IControlBack iBack) {
        super();
        mIStationListControlBack = (IStationListControlBack) iBack;
        CacheUtils.setSelectFavFromToCity(null);
        CacheUtils.setIsResign(false);
        CacheUtils.setSelectFavTicket(null);
    }

    public void setFromCity(TFStationItem from) {
        SaveParamForFromToCityHelper.setFromCity(from);
    }

    public void setToCity(TFStationItem to) {
        SaveParamForFromToCityHelper.setToCity(to);
    }

    /**
     * Splits one history entry into two stations: the plain fields give the departure, and the
     * fields ending in To give the arrival.
     */
    public void setFromToCity(TFStationItemUsedHistory fromTo) {
        TFStationItem from = new TFStationItem();
        from.setName(fromTo.getName());
        from.setCode(fromTo.getCode());
        from.setPinyin(fromTo.getPinyin());
        from.setindex(fromTo.getindex());
        from.setJianPin(fromTo.getJianPin());
        from.setstringBackup1(fromTo.getstringBackup1());
        TFStationItem to = new TFStationItem();
        to.setName(fromTo.getNameTo());
        to.setCode(fromTo.getCodeTo());
        to.setPinyin(fromTo.getPinyinTo());
        to.setindex(fromTo.getindexTo());
        to.setJianPin(fromTo.getJianPinTo());
        to.setstringBackup1(fromTo.getstringBackup1To());
        setFromCity(from);
        setToCity(to);
    }

    /**
     * The dialog shown here is dismissed by whichever source finally delivers the list.
     */
    public void getStationList() {
        showLoadingDialog();
        getStationDataTruely();
    }

    private void getStationListFromNet() {
        mActionHelper.runHandAction("action_station_list");
    }

    @Override
    public void onHttpDownLoadDone(int item, String response) {
        // The response text is not checked; only the running action's result key decides whether
        // the rows are parsed.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
        if (key != null
                && key.equals("action_station_list")) {
            // Column indexes for each row, read as stationInfo[0] to [5]: pinyin, name, code,
            // index, backup1 and jianpin.
            int[] stationInfo = ActionHelper.mConfigStorage
                    .getIntArr("station_list_info");

            List<TFStationItem> stationItemList = new LinkedList<TFStationItem>();

            DataItem data = ActionHelper.mDataSource.getDataItem("res_station_list_station_list_data");
            if (data != null && data.isArrayTwoDimensionalOK()) {
                String[][] stations = data.getStringArrayTwoDimensionalData();
                // The first row must have at least three columns and the config at least three
                // entries. Rows that are null, have fewer than three columns or have null at
                // position 1 are skipped.
                if (stations != null && stations.length > 0
                        && stations[0] != null
                        && stations[0].length >= 3
                        && stationInfo != null
                        && stationInfo.length >= 3) {
                    for (String[] station : stations) {
                        if (station != null
                                && station.length >= 3
                                && station[1] != null) {
                            TFStationItem stationItem = new TFStationItem();
                            stationItem.setPinyin(station[stationInfo[0]]);
                            stationItem.setName(station[stationInfo[1]]);
                            stationItem.setCode(station[stationInfo[2]]);
                            stationItem.setindex(station[stationInfo[3]]);
                            stationItem.setstringBackup1(station[stationInfo[4]]);
                            stationItem.setJianPin(station[stationInfo[5]]);
                            stationItemList.add(stationItem);
                        }
                    }

                }
            }
            LogUtils.e(tag, "stationItemList.size() before sort="+stationItemList.size());
            // Only the plain stations are sorted, before any headers are added; this same sorted
            // list is what CacheUtils and the table keep.
            Collections.sort(stationItemList, comparator);
            
            // The hot list is read here only to size the ArrayList. addHotStationListToAll reads
            // it again, from the CacheUtils copy that this call fills when the config array
            // exists.
            final List<TFStationItem> hotList = getHotCityList();
            List<TFStationItem> allStations = new ArrayList<TFStationItem>(
                    (stationItemList.size()+hotList.size()+30));
            addHistoryStationListToAll(allStations);
            addHotStationListToAll(allStations);
            TFStationItem itemAll = new TFStationItem();
            // Header item that separates the pinned sections from the full list; it has a name and
            // pinyin but no code.
            itemAll.setName("全部站点");
            itemAll.setPinyin("全");
            itemAll.setJianPin("全");
            allStations.add(itemAll);
            allStations.addAll(stationItemList);
            CacheUtils.setStationList12306(stationItemList);
            LogUtils.e(tag, "allStations.size() after add hot="+allStations.size());
            // The table write and the stamp run on a new thread, and the list is delivered below
            // without waiting. The stamp is written only when saveCache returns true.
            new Thread() {

                public void run() {
                    boolean mSaveSucess = saveCache(stationItemList);
                    LogUtils.e(tag, "new Thread():mSaveSucess="+mSaveSucess);
                    if (mSaveSucess) {
                        SharedPreferences sp = ContextSaveUtils
                                .getAppContext()
                                .getSharedPreferences(CACHE_STATIONS_TIME,
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putLong(CACHE_TIME, System.currentTimeMillis());
                        ed.commit();
                    }
                };
            }.start();

            mIStationListControlBack.getStationListDone(allStations);
            dismissLoadingDialog();

            // The parsed rows are removed from the shared data source once the list has been
            // delivered.
            ActionHelper.mDataSource.removeByKey("res_station_list_station_list_data");
        }
    }

    /**
     * Orders stations by pinyin using String.compareTo, which compares UTF-16 code units, so
     * upper-case letters sort before lower-case ones.
     */
    final Comparator<TFStationItem> comparator = new Comparator<TFStationItem>() {

        @Override
        public int compare(TFStationItem object1, TFStationItem object2) {
            return object1.getPinyin().compareTo(object2.getPinyin());
        }
    };

    /**
     * Returns the hot cities cached in CacheUtils, or builds them from config rows of exactly
     * three entries: code, name and pinyin. The built list is cached only when the config array
     * exists; without it each call returns a new empty list.
     */
    private List<TFStationItem> getHotCityList() {
        List<TFStationItem> hotCityList = CacheUtils.getStationListHot();
        if (null == hotCityList || hotCityList.size() <= 0) {
            String[][] hotCitys = ActionHelper.mConfigStorage
                    .getStringArrTwoDim("station_list_hot_city_code_name_pinyin");

            List<TFStationItem> hotCityListTemp = new ArrayList<TFStationItem>();
            if (hotCitys != null) {
                for (String[] hotCityInfoItem : hotCitys) {
                    // each entry: code, name, pinyin
                    if (hotCityInfoItem != null
                            && hotCityInfoItem.length == 3) {
                        TFStationItem sItem = new TFStationItem();
                        sItem.setCode(hotCityInfoItem[0]);
                        sItem.setName(hotCityInfoItem[1]);
                        sItem.setPinyin(hotCityInfoItem[2]);
                        // Each hot city gets the same jianpin as the hot-section header.
                        sItem.setJianPin("热");
                        hotCityListTemp.add(sItem);
                    }
                }
                CacheUtils.setStationListHot(hotCityListTemp);
            }
            hotCityList = hotCityListTemp;
        }
        return hotCityList;
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return "list_action_station_list";
    }

    /**
     * The in-memory list holds only the sorted stations, so the sections are rebuilt around it on
     * each call, with history read again from the provider.
     */
    private void getStationDataTruely() {
        List<TFStationItem> cacheStationList = CacheUtils.getStationList12306();
        if (null != cacheStationList && cacheStationList.size() > 0) {
            List<TFStationItem> allList = new LinkedList<TFStationItem>();
            addHistoryStationListToAll(allList);
            addHotStationListToAll(allList);
            TFStationItem itemAll = new TFStationItem();
            itemAll.setName("全部站点");
            itemAll.setPinyin("全");
            itemAll.setJianPin("全");
            allList.add(itemAll);

            allList.addAll(cacheStationList);
            mIStationListControlBack.getStationListDone(allList);
            dismissLoadingDialog();
            LogUtils.e(tag, "getStationDataTruely():allList.size()="+allList.size());
            LogUtils.e(tag, "getStationDataTruely():cacheList12306.size()="+cacheStationList.size());
        } else {
            // With no in-memory list, the table and network sources are tried through an
            // AsyncTask.
            new StationListTask().execute((String[]) null);
        }

    }

    /**
     * Reads at most six route-history rows, newest first, by taking the last rows of the cursor
     * and walking backwards.
     */
    private List<TFStationItemUsedHistory> getHistoryCityList() {
        List<TFStationItemUsedHistory> msList = new ArrayList<TFStationItemUsedHistory>();

        int size = 6;// max 6
        ContentResolver cr = ContextSaveUtils.getAppContext()
                .getContentResolver();
        Cursor cur = cr.query(FavoritesTrainsProvider.URI_HISTORY_STATIONS,
                null, null, null, null);

        if (cur != null && cur.getCount() > 0) {
            // Example: with 10 rows, size stays 6 and positions 9 down to 4 are read; with 4 rows,
            // size becomes 4 and positions 3 down to 0 are read.
            if (cur.getCount() <= size)
                size = cur.getCount();
            // newest entries first
            for (int i = cur.getCount() - 1; i >= cur.getCount() - size; i--) {
                cur.moveToPosition(i);
                TFStationItemUsedHistory item = new TFStationItemUsedHistory();

                item.mIsHistoryStation = true;
                item.setCode(cur.getString(cur
                        .getColumnIndex("code")));
                item.setName(cur.getString(cur
                        .getColumnIndex("name")));
                item.setindex(cur.getString(cur
                        .getColumnIndex("station_index")));
                item.setPinyin(cur.getString(cur
                        .getColumnIndex("pinyin")));
                item.setJianPin(cur.getString(cur
                        .getColumnIndex("jianpin")));
                item.setCodeTo(cur.getString(cur
                        .getColumnIndex("code_to")));
                item.setNameTo(cur.getString(cur
                        .getColumnIndex("name_to")));
                item.setindexTo(cur.getString(cur
                        .getColumnIndex("station_index_to")));
                item.setPinyinTo(cur.getString(cur
                        .getColumnIndex("pinyin_to")));
                item.setJianPinTo(cur.getString(cur
                        .getColumnIndex("jianpin_to")));
                msList.add(item);
            }
            cur.close();
            return msList;
        }
        if (cur != null)
            cur.close();
        return msList;
    }

    /**
     * Replaces the stations table only when more than 1000 stations are given: all rows are
     * deleted, then the new ones go in with one bulk insert. The result depends on the last index,
     * not on the insert: 1001 stations end at index 1000, so true needs at least 1002.
     */
    private boolean saveCache(List<TFStationItem> stations) {
        ContentResolver cp = ContextSaveUtils.getAppContext()
                .getContentResolver();
        int time = 0;
        if (stations.size() > 1000) {
            cp.delete(FavoritesTrainsProvider.URI_STATIONS, null, null);

            ContentValues[] cvArr = new ContentValues[stations.size()];
            for (int i = 0; i < stations.size(); i++) {
                TFStationItem s = stations.get(i);
                ContentValues value = new ContentValues();
                value.put("code", s.getCode());
                value.put("name", s.getName());
                value.put("pinyin", s.getPinyin());
                value.put("station_index", s.getindex());
                value.put("backup1", s.getstringBackup1());
                value.put("jianpin", s.getJianPin());
                cvArr[i] = value;
                time = i;
            }
            cp.bulkInsert(FavoritesTrainsProvider.URI_STATIONS, cvArr);
        }
        return time > 1000;

    }

    /**
     * Reads each row of the stations table in cursor order, stores the plain list in CacheUtils
     * and returns it wrapped in the history, hot and all-stations sections. A null cursor returns
     * null, which sends the task to the network.
     */
    private List<TFStationItem> getCache() {

        Cursor mCur = ContextSaveUtils
                .getAppContext()
                .getContentResolver()
                .query(FavoritesTrainsProvider.URI_STATIONS, null, null, null,
                        null);
        if (mCur == null)
            return null;
        List<TFStationItem> stationList = new LinkedList<TFStationItem>();
        mCur.moveToFirst();
        for (int i = 0; i < mCur.getCount(); i++) {
            mCur.moveToPosition(i);
            TFStationItem s = new TFStationItem();
            s.setCode(mCur.getString(mCur
                    .getColumnIndex("code")));
            s.setName(mCur.getString(mCur
                    .getColumnIndex("name")));
            s.setPinyin(mCur.getString(mCur
                    .getColumnIndex("pinyin")));
            s.setindex(mCur.getString(mCur
                    .getColumnIndex("station_index")));
            s.setstringBackup1(mCur.getString(mCur
                    .getColumnIndex("backup1")));
            s.setJianPin(mCur.getString(mCur
                    .getColumnIndex("jianpin")));
            stationList.add(s);
        }
        mCur.close();
        // Once the in-memory copy holds rows, later getStationDataTruely calls use it directly and
        // skip the task.
        CacheUtils.setStationList12306(stationList);
        
        List<TFStationItem> stationListAddHisHot = new LinkedList<TFStationItem>();  
        addHistoryStationListToAll(stationListAddHisHot);
        addHotStationListToAll(stationListAddHisHot);
        TFStationItem itemAll = new TFStationItem();
        itemAll.setName("全部站点");
        itemAll.setPinyin("全");
        itemAll.setJianPin("全");
        stationListAddHisHot.add(itemAll);
        stationListAddHisHot.addAll(stationList);
        return stationListAddHisHot;
    }
    
    /**
     * Appends a hot-city header and the hot cities; nothing is added when the hot list is empty.
     */
    private void addHotStationListToAll(List<TFStationItem> allList){
        final List<TFStationItem> hotList = getHotCityList();
        if (null != allList && null != hotList && hotList.size() > 0) {
            LogUtils.e(tag, "hotList.size()="+hotList.size());
            TFStationItem hotCity = new TFStationItem();
            hotCity.setName("热门城市");
            hotCity.setPinyin("热");
            hotCity.setJianPin("热");
            allList.add(hotCity);
            allList.addAll(hotList);
        }
    }
    
    /**
     * Appends a history header and up to six route entries. These TFStationItemUsedHistory objects
     * are added to the station list as they are, and setFromToCity can split one back into two
     * stations.
     */
    private void addHistoryStationListToAll(List<TFStationItem> allList) {
        List<TFStationItemUsedHistory> hisList = getHistoryCityList();
        if (null != allList && null != hisList && hisList.size() > 0) {
            LogUtils.e(tag, "hisList.size()="+hisList.size());
            TFStationItem hisCity = new TFStationItem();
            hisCity.setPinyin("历");
            hisCity.setJianPin("历");
            hisCity.setName("历史查询");
            allList.add(hisCity);
            allList.addAll(hisList);
        }
    }

    /**
     * Reads the table cache in doInBackground, off the UI thread, and picks the next source in
     * onPostExecute, on the UI thread.
     */
    class StationListTask extends AsyncTask<String, Void, List<TFStationItem>> {

        @Override
        protected List<TFStationItem> doInBackground(String... arg0) {
            SharedPreferences sp = ContextSaveUtils
                    .getAppContext()
                    .getSharedPreferences(CACHE_STATIONS_TIME,
                            Context.MODE_PRIVATE);
            // 604800000 ms is 7 × 24 × 3600 × 1000. A stamp of 0, the default when none has been
            // saved, skips the table; a negative stamp passes the test.
            List<TFStationItem> stations = null;

            // the saved station cache is valid for one week
            if (sp.getLong(CACHE_TIME, 0) != 0
                    && (sp.getLong(CACHE_TIME, 0) <= 0 || System
                            .currentTimeMillis()
                            - sp.getLong(CACHE_TIME, 0) <= 604800000L)) {
                stations = getCache();

            }
            return stations;
        }

        protected void onPostExecute(List<TFStationItem> result) {
            // The table result must have more than 300 items, section headers and entries
            // included, or the network action runs instead; a null result goes the same way.
            if (null != result && result.size() > 300) {
                mIStationListControlBack.getStationListDone(result);
                dismissLoadingDialog();
            } else {
                getStationListFromNet();
            }
        }
    }
}
