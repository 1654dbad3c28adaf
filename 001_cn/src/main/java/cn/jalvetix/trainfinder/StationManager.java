/*
 * Keeps an in-memory, pinyin-sorted list of railway stations, a derived list of "hot" stations and
 * up to six recent from/to search histories, all backed by a content provider. At startup,
 * syncStations runs on a background thread: it parses the bundled station JSON asset and rewrites
 * the provider's station table when the stored version is zero or older than the asset's, then
 * reloadStations rebuilds the three lists from the provider. addHistory and clearHistories change
 * both the history table and the in-memory list, and mergeStations appends server stations not yet
 * known by code and saves the merged list. The context is a static value set by init, and several
 * methods do nothing while it is null. Listeners receive the manager's own list objects, so later
 * in-place changes show through.
 */
package cn.jalvetix.trainfinder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Handler;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.model.item.LocalStationList;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.domain.StationHistory;
import com.jalvetix.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class StationManager {

    /**
     * Static so that init can set it for the single shared instance; every provider and preference
     * access goes through it.
     */
    private static Context context;

    /**
     * Created eagerly, and the constructor is private, so init is the only way to obtain the
     * manager.
     */
    private static StationManager instance = new StationManager();

    /**
     * Name of the private SharedPreferences file that holds the station version keys below.
     */
    public static String prefName = "pref_station_version";

    /**
     * Stored asset version; 0, the default when the key is absent, means stations have never been
     * committed to the provider.
     */
    public static String versionKey = "station_version";

    public static String serverVersionKey = "station_version_server";

    public static String pendingUpdateKey = "has_pending_update";

    // 按拼音排序
    final Comparator<Station> pinyinComparator = new Comparator<Station>() {
        @Override
        public int compare(Station o1, Station o2) {
            return comparePinyin(o1, o2);
        }

        // Plain String.compareTo on the full pinyin, so the order is by UTF-16 code unit; a null
        // pinyin on the first station throws NullPointerException.
        public int comparePinyin(Station station1, Station station2) {
            return (station1.getNamePinyin()).compareTo(station2.getNamePinyin());
        }
    };

    /**
     * Receives the manager's own list instances rather than copies, so reloads, merges and history
     * changes appear in what the listener holds.
     */
    public interface StationListener {
        public void onStationsLoaded(List<Station> stations, List<Station> hotStations,
                List<StationHistory> histories);
    }

    /**
     * Data version last committed or read from preferences; 0 until syncStations sets it.
     */
    private int version;

    /**
     * Parsed asset content; it stays null if the asset cannot be read or parsed, and then
     * commitStationVersion does nothing.
     */
    private LocalStationList stationList;

    /**
     * Full station list in pinyin order; final and changed only in place, so references handed to
     * listeners stay valid.
     */
    private final List<Station> stations = new ArrayList<Station>();

    /**
     * Clones of hot stations ordered by hot index, with both pinyin fields replaced by the "热"
     * marker.
     */
    private final List<Station> hotStations = new ArrayList<Station>();

    /**
     * Newest-first history clones carrying the "历" marker; addHistory keeps it at six entries or
     * fewer.
     */
    private final List<StationHistory> histories = new ArrayList<StationHistory>();

    private Handler handler = new Handler();

    private StationManager() {
    }

    /**
     * Replaces the stored context on each call and returns the shared instance; it must run before
     * syncStations or the provider methods can do anything.
     */
    public static StationManager init(Context context) {
        StationManager.context = context;
        return instance;
    }

    /**
     * Returns at once without a context; otherwise the work runs on a new thread, so the lists are
     * not filled yet when this method returns.
     */
    public void syncStations() {
        if (context == null)
            return;
        new Thread() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                // A missing key yields 0, which is the first-run case.
                int version = pref.getInt(versionKey, 0);
                loadStationsFromAssets();
                // Example: stored 0 → the asset is written and its version stored; stored 20 and
                // asset 25 → the asset is written and the pending flag is updated; stored 25 and
                // asset 25 → the provider is kept and 25 goes into the field. The asset's version
                // text must parse as an integer.
                if (version == 0) {
                    commitStationVersion();
                } else if (stationList != null && Integer.parseInt(stationList.data.version) > version) {
                    commitStationVersion();
                    setPendingUpdate(true);
                } else {
                    StationManager.this.version = version;
                }
                // Runs in every branch, so the lists reflect the provider table even when the
                // asset was not written.
                reloadStations();
            }
        }.start();
    }

    /**
     * Reads every station row from the provider, sorts the rows by pinyin, then refills stations,
     * hotStations and histories in place.
     */
    public void reloadStations() {
        if (context == null) {
            return;
        }

        Cursor c = context.getContentResolver().query(FavoritesTrainsProvider.STATION_URI, null,
                null, null, null);

        List<Station> results = new ArrayList<Station>();
        // Each row is positioned explicitly by index in the loop, so the result of moveToFirst
        // does not affect what is read.
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); ++i) {
            c.moveToPosition(i);
            Station station = new Station();
            station.setCode(c.getString(c.getColumnIndex("code")));
            station.setName(c.getString(c.getColumnIndex("name")));
            station.setNamePinyin(c.getString(c.getColumnIndex("pinyin")));
            station.setNameShortPinyin(
                    c.getString(c.getColumnIndex("jianpin")));
            // An empty station_index means not hot and becomes -1; any other text goes through
            // Integer.valueOf, which throws on non-numeric text.
            String hotIndex = c.getString(c.getColumnIndex("station_index"));
            if (StringUtils.isEmpty(hotIndex)) {
                station.setHotIndex(-1);
            } else {
                station.setHotIndex(Integer.valueOf(hotIndex));
            }
            results.add(station);
        }
        Collections.sort(results, pinyinComparator);
        c.close();
        // Histories come from a separate query that reads at most six rows.
        ArrayList<StationHistory> lastHistories = loadHistories();
        LogUtil.debug("StationManager", "histories.size()=" + lastHistories.size());

        // Clearing and refilling instead of reassigning keeps the list objects that listeners
        // already hold.
        stations.clear();
        stations.addAll(results);

        hotStations.clear();
        for (Station station : results) {
            // Only indexes above zero count as hot here, so both 0 and -1 are left out.
            if (station.getHotIndex() > 0) {
                // Cloning stops the marker pinyin from overwriting the real station in stations; a
                // null clone is skipped.
                Station clone = (Station) station.clone();
                if (clone != null) {
                    clone.setNamePinyin("热");
                    clone.setNameShortPinyin("热");
                    hotStations.add(clone);
                }
            }
        }
        // Ascending hot index: stations with indexes 3, 1 and 7 end up ordered 1, 3, 7.
        Collections.sort(hotStations, new Comparator<Station>() {
            @Override
            public int compare(Station o1, Station o2) {
                return compareByHotIndex(o1, o2);
            }

            public int compareByHotIndex(Station station1, Station station2) {
                return (station1.getHotIndex()) - (station2.getHotIndex());
            }
        });

        histories.clear();
        if (lastHistories != null && lastHistories.size() > 0) {
            for (StationHistory history : lastHistories) {
                StationHistory clone = (StationHistory) history.clone();
                if (clone != null) {
                    clone.setNamePinyin("历");
                    clone.setNameShortPinyin("历");
                    // Inserting at index 0 reverses cursor order: rows A, B, C become C, B, A.
                    histories.add(0, clone);
                }
            }
        }
    }

    /**
     * Returns an empty list when there is no context or no cursor; otherwise it builds one history
     * per row, holding origin and destination fields.
     */
    private ArrayList<StationHistory> loadHistories() {
        ArrayList<StationHistory> histories = new ArrayList<StationHistory>();
        if (context == null) {
            return histories;
        }
        Cursor c = context.getContentResolver().query(FavoritesTrainsProvider.HISTORY_URI, null,
                null, null, null);
        if (c == null) {
            return histories;
        }

        // 最多读取6条历史记录
        int end = c.getCount() > 6 ? 6 : c.getCount();
        // Reads at most six rows: a cursor of 9 rows gives 6 histories, and one of 4 rows gives 4.
        for (int i = 0; i < end; ++i) {
            c.moveToPosition(i);
            StationHistory history = new StationHistory();
            history.setHistory(true);
            history.setCode(c.getString(c.getColumnIndex("code")));
            history.setName(
                    c.getString(c.getColumnIndex("name")));
            String hotIndex = c
                    .getString(c.getColumnIndex("station_index"));
            if (StringUtils.isEmpty(hotIndex)) {
                history.setHotIndex(-1);
            } else {
                int index = -1;
                try {
                    // Unlike reloadStations, an unparsable index falls back to -1 instead of
                    // throwing.
                    index = Integer.parseInt(hotIndex);
                } catch (Exception e) {
                }
                history.setHotIndex(index);
            }

            history.setNamePinyin(
                    c.getString(c.getColumnIndex("pinyin")));
            history.setNameShortPinyin(
                    c.getString(c.getColumnIndex("jianpin")));

            // Destination fields come from the same row, with their own index column.
            history.setCodeTo(
                    c.getString(c.getColumnIndex("code_to")));
            history.setNameTo(
                    c.getString(c.getColumnIndex("name_to")));
            String hotIndexTo = c
                    .getString(c.getColumnIndex("station_index_to"));
            if (StringUtils.isEmpty(hotIndexTo)) {
                history.setindexTo(-1);
            } else {
                int index = -1;
                try {
                    index = Integer.parseInt(hotIndexTo);
                } catch (Exception e) {
                }
                history.setindexTo(index);
            }
            history.setPinyinTo(
                    c.getString(c.getColumnIndex("pinyin_to")));
            history.setJianPinTo(
                    c.getString(c.getColumnIndex("jianpin_to")));

            histories.add(history);
        }
        c.close();
        return histories;
    }

    /**
     * Runs on a new thread: it builds a from/to record from both stations, removes a matching
     * entry or the oldest one when the list is full, inserts the new row and puts a marked clone
     * at the front of histories.
     */
    public void addHistory(final Station from, final Station to) {
        new Thread() {
            @Override
            public void run() {
                StationHistory newHistory = new StationHistory();
                newHistory.setCode(from.getCode());
                newHistory.setName(from.getName());
                newHistory.setNamePinyin(from.getNamePinyin());
                newHistory.setNameShortPinyin(from.getNameShortPinyin());
                newHistory.setHotIndex(from.getHotIndex());

                newHistory.setCodeTo(to.getCode());
                newHistory.setNameTo(to.getName());
                newHistory.setPinyinTo(to.getNamePinyin());
                newHistory.setJianPinTo(to.getNameShortPinyin());
                newHistory.setindexTo(to.getHotIndex());

                StationHistory deletedHistory = null;
                // indexOf depends on StationHistory's equals, compared against the in-memory
                // clones that carry the marker pinyin.
                int index = histories.indexOf(newHistory);
                if (index != -1) { // 存在历史记录
                    deletedHistory = histories.get(index);
                } else if (histories.size() >= 6) { // 不存在历史记录，但是历史条目已达到上限
                    // New entries go in at index 0, so the last one is the oldest; with six
                    // entries, the one at index 5 is dropped.
                    index = histories.size() - 1;
                    deletedHistory = histories.get(index);
                }
                ContentValues values = new ContentValues();
                values.put("code", newHistory.getCode());
                values.put("name", newHistory.getName());
                values.put("pinyin", newHistory.getNamePinyin());
                values.put("jianpin",
                        newHistory.getNameShortPinyin());
                values.put("code_to", newHistory.getCodeTo());
                values.put("name_to", newHistory.getNameTo());
                values.put("pinyin_to",
                        newHistory.getPinyinTo());
                values.put("jianpin_to",
                        newHistory.getJianPinTo());
                // Index columns are written only when above zero, so 0 and -1 are both left out of
                // the row.
                int stationIndex = newHistory.getHotIndex();
                if (stationIndex > 0) {
                    values.put("station_index", stationIndex);
                }
                int stationIndexTo = newHistory.getindexTo();
                if (stationIndexTo > 0) {
                    values.put("station_index_to", stationIndexTo);
                }

                // The provider delete matches on the from and to codes, so every row with that
                // pair is removed.
                if (deletedHistory != null) {
                    histories.remove(deletedHistory);
                    context.getContentResolver().delete(FavoritesTrainsProvider.HISTORY_URI,
                            "code=? and code_to=?",
                            new String[] { deletedHistory.getCode(), deletedHistory.getCodeTo() });
                }
                if (context != null) {
                    context.getContentResolver().insert(FavoritesTrainsProvider.HISTORY_URI,
                            values);
                }
                // Same clone-and-mark pattern as reloadStations, so the new entry looks like the
                // loaded ones.
                StationHistory clone = (StationHistory) newHistory.clone();
                if (clone != null) {
                    clone.setNamePinyin("历");
                    clone.setNameShortPinyin("历");
                    histories.add(0, clone);
                }
            }
        }.start();
    }

    /**
     * Deletes every history row and empties the in-memory list; it uses the context without a null
     * check, so init must have run first.
     */
    public void clearHistories() {
        context.getContentResolver().delete(FavoritesTrainsProvider.HISTORY_URI, null, null);
        histories.clear();
    }

    /**
     * Replaces the whole station table by deleting all rows and then bulk-inserting one row per
     * station. It returns true only when more than zero rows were inserted, so an empty list or a
     * missing context gives false.
     */
    private boolean saveStations(List<Station> results) {
        boolean succ = false;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues[] values = new ContentValues[results.size()];
            for (int index = 0; index < results.size(); index++) {
                Station station = results.get(index);
                ContentValues value = new ContentValues();
                value.put("code", station.getCode());
                value.put("name", station.getName());
                value.put("pinyin", station.getNamePinyin());
                value.put("jianpin", station.getNameShortPinyin());
                // Unlike the history rows, index 0 is stored here; only negative indexes are left
                // out.
                if (station.getHotIndex() >= 0) {
                    value.put("station_index", station.getHotIndex());
                }
                values[index] = value;
            }
            resolver.delete(FavoritesTrainsProvider.STATION_URI, null, null);
            int count = resolver.bulkInsert(FavoritesTrainsProvider.STATION_URI, values);
            if (count > 0) {
                succ = true;
            }
        }
        return succ;
    }

    /**
     * Reads the asset into one string and maps it with Jackson; any failure is printed and
     * stationList keeps its previous value.
     */
    private void loadStationsFromAssets() {
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("train_station.json");
            Scanner scanner = new Scanner(is, "utf-8");
            String json;
            try {
                // The \A delimiter matches only the start of input, so next() returns the whole
                // stream as one token; an empty asset throws and is caught below.
                json = scanner.useDelimiter("\\A").next();
            } finally {
                scanner.close();
            }
            ObjectMapper mapper = new ObjectMapper();
            // Extra JSON fields are ignored instead of failing the parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            stationList = mapper.readValue(json, LocalStationList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the asset's station list in place and writes it to the provider. Only when that save
     * succeeds does it record the version in the field and in preferences. It returns false
     * without a context or asset data.
     */
    public boolean commitStationVersion() {
        boolean succ = false;
        if (context == null || stationList == null) {
            return succ;
        }
        List<Station> results = stationList.data.trainStations;
        Collections.sort(results, pinyinComparator);
        if (saveStations(results)) {
            version = Integer.valueOf(stationList.data.version);
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(versionKey, version);
            // commit blocks until the preference file is written.
            editor.commit();
            succ = true;
        }
        return succ;
    }

    /**
     * Calls back once, right away, with the current lists; the listener itself is not stored.
     */
    public void addListener(final StationListener listener) {
        if (listener == null) {
            LogUtil.debug("StationManager", "listener can not be null");
            return;
        }
        listener.onStationsLoaded(stations, hotStations, histories);
    }

    /**
     * Appends each server station whose code is not already present, re-sorts, rebuilds
     * hotStations and saves the merged list. Example: stations A, B plus server B, C give A, B, C,
     * and the server copy of B is dropped even if its other fields differ. Null or empty input
     * does nothing.
     */
    public void mergeStations(List<Station> server) {
        if (server == null || server.size() == 0)
            return;
        for (Station s : server) {
            boolean hasSame = false;
            for (Station ss : stations) {
                // Stations are matched by code alone, and each server station must have a non-null
                // code.
                if (!s.getCode().equals(ss.getCode()))
                    continue;
                hasSame = true;
                break;
            }
            if (!hasSame) {
                stations.add(s);
            }
        }
        Collections.sort(stations, pinyinComparator);
        hotStations.clear();
        for (Station station : stations) {
            // Here an index of 0 also counts as hot.
            if (station.getHotIndex() >= 0) {
                Station clone = (Station) station.clone();
                if (clone != null) {
                    clone.setNamePinyin("热");
                    clone.setNameShortPinyin("热");
                    hotStations.add(clone);
                }
            }
        }
        Collections.sort(hotStations, new Comparator<Station>() {
            @Override
            public int compare(Station o1, Station o2) {
                return compareByHotIndex(o1, o2);
            }

            public int compareByHotIndex(Station station1, Station station2) {
                return (station1.getHotIndex()) - (station2.getHotIndex());
            }
        });
        // The pending flag is touched only after a save that inserted rows.
        if (saveStations(stations)) {
            if (context != null) {
                setPendingUpdate(true);
            }
        }
    }

    private void setPendingUpdate(boolean pending) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (pending)
            editor.putBoolean(pendingUpdateKey, false);
        editor.commit();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
