package cn.jalvetix.trainfinder.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.jalvetix.trainfinder.TrainFinderApplication;

/**
 * The app's tables (MySqliteHelper) as a content provider, authority
 * cn.jalvetix.trainfinder.provider, one path per table. Several URI names stand for the same
 * table; they are kept because the callers use them. An insert replaces the row with the same key.
 */
public class FavoritesTrainsProvider extends ContentProvider {
    public static final String AUTHORITY = "cn.jalvetix.trainfinder.provider";
    private static final String DB_NAME = "trainfinder.db";

    public static final Uri URI_STATIONS = uri(MySqliteHelper.TABLE_STATIONS);
    public static final Uri STATION_URI = URI_STATIONS;
    public static final Uri URI_HISTORY_STATIONS = uri(MySqliteHelper.TABLE_HISTORY_STATIONS);
    public static final Uri HISTORY_URI = URI_HISTORY_STATIONS;
    public static final Uri URI_NOTICE_TICKET = uri(MySqliteHelper.TABLE_NOTICE_TICKET);
    public static final Uri NOTICE_CONTENT_URI = URI_NOTICE_TICKET;
    public static final Uri URI_ORDER_INFO_FOR_NOTICE_DEPARTURE = uri(MySqliteHelper.TABLE_ORDER_INFO_FOR_NOTICE_DEPARTURE);
    public static final Uri URI_ISSUE_TICKET_PHONE_NUMBER = uri(MySqliteHelper.TABLE_PHONE_NUMBER_FOR_TICKET);
    public static final Uri URI_PASSENGER_TICKET_INFO_FOR_IKA_USING = uri(MySqliteHelper.TABLE_PASSENGER_TICKET_INFO_FOR_IKA_USING);
    public static final Uri MESSAGE_URI = uri(MySqliteHelper.TABLE_BAIDU_PUSH_MESSAGE);
    public static final Uri PUSH_CONTENT_URI = MESSAGE_URI;
    public static final Uri CONTENT_URI = uri(MySqliteHelper.TABLE_FAVORITE_PASSENGERS);
    public static final Uri FAVORITE_PASSENGER_URI = CONTENT_URI;
    public static final Uri PASSENGER_URI = CONTENT_URI;
    public static final Uri PASSENGER_CONTENT_URI = CONTENT_URI;
    public static final Uri URI_FAVORITE_TRAINS = uri(MySqliteHelper.TABLE_TICKETS);

    private static final String[] TABLES = { MySqliteHelper.TABLE_STATIONS, MySqliteHelper.TABLE_HISTORY_STATIONS,
            MySqliteHelper.TABLE_NOTICE_TICKET, MySqliteHelper.TABLE_ORDER_INFO_FOR_NOTICE_DEPARTURE,
            MySqliteHelper.TABLE_PHONE_NUMBER_FOR_TICKET, MySqliteHelper.TABLE_PASSENGER_TICKET_INFO_FOR_IKA_USING,
            MySqliteHelper.TABLE_BAIDU_PUSH_MESSAGE, MySqliteHelper.TABLE_FAVORITE_PASSENGERS, MySqliteHelper.TABLE_TICKETS };
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        for (int i = 0; i < TABLES.length; i++) {
            sMatcher.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    private MySqliteHelper mHelper;

    private static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    private static String table(Uri uri) {
        int match = sMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public boolean onCreate() {
        mHelper = new MySqliteHelper(getContext(), DB_NAME, null, TrainFinderApplication.VERSION_CODE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null,
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
