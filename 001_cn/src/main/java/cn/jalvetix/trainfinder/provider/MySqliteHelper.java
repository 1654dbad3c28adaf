/*
 * Defines the app's SQLite tables and creates any that are missing. Table names are public static
 * fields. Each table has a CREATE TABLE IF NOT EXISTS statement, and all thirteen statements run
 * in onCreate, onUpgrade and onOpen. Because of IF NOT EXISTS, repeating them has no effect on
 * existing tables but creates any table that is absent. The only destructive step is in onUpgrade,
 * which drops the two favorite-train tables when upgrading to version 145 from an earlier version.
 * That lets them be rebuilt empty with the current columns.
 */
package cn.jalvetix.trainfinder.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteHelper extends SQLiteOpenHelper {
    private static String TAG = "MySqliteHelper";

    /**
     * Public, so other code can refer to the same table names used in the create statements below.
     */
    public static String TABLE_TICKETS = "favorites_trains_4";
    public static String TABLE_TICKET_STATIONS = "favorites_trains_stations_4";
    public static String TABLE_STATIONS = "stations_4";
    public static String TABLE_HISTORY_STATIONS = "history_stations_4";
    public static String TABLE_FLIGHT_CONTACTS = "flight_contacts";
    public static String TABLE_FLIGHT_ADDRESS = "flight_address";
    public static String TABLE_TRAIN_FLIGHT_CITY_MAP = "train_flight_city_map";
    public static String TABLE_NOTICE_TICKET = "notice_ticket_4";
    public static String TABLE_BAIDU_PUSH_MESSAGE = "baidu_push_message";
    public static String TABLE_PHONE_NUMBER_FOR_TICKET = "phone_number_for_ticket";
    public static String TABLE_PASSENGER_TICKET_INFO_FOR_IKA_USING = "passenger_ticket_info_for_ika_using";
    public static String TABLE_ORDER_INFO_FOR_NOTICE_DEPARTURE = "order_info_for_notice_departure";
    public static String TABLE_FAVORITE_PASSENGERS = "favorite_passengers";

    /**
     * One row per train, because train_num is the primary key; inserting a second row with the
     * same number violates the key.
     */
    private String mCreateSQL = "create table if not exists " + TABLE_TICKETS
            + "(id text, train_num text primary key, start_city_name text, start_station_name text,"
            + "start_station_code text,start_station_pinyin text,end_city_name text, end_station_name text,"
            + "end_station_code text,end_station_pinyin text,is_first_station text,is_last_station text,"
            + "start_time text,end_time text,run_time text)";

    /**
     * Station pairs for favorite trains, unique per start city name and end city name.
     */
    private String mCreateStationForTicketSQL = "create table if not exists " + TABLE_TICKET_STATIONS
            + "(start_city_name text,start_city_pinyin text,"
            + "start_city_code text,end_city_name text,end_city_pinyin text,"
            + "end_city_code text,primary key(start_city_name,end_city_name))";

    /**
     * This table declares no primary key, so identical station rows can be stored more than once.
     */
    private String mCreateStationsSQL = "create table if not exists " + TABLE_STATIONS
            + "(id text, code text, name text,station_index text,backup1 text,jianpin text,pinyin text)";

    /**
     * A stored route is unique by its origin and destination code and pinyin, so the same from/to
     * pair fits in only one row.
     */
    private String mCreateHistoryStationsSQL = "create table if not exists " + TABLE_HISTORY_STATIONS
            + "(id text, code text, name text,station_index text,backup1 text,jianpin text,pinyin text,"
            + "code_to text,name_to text,station_index_to text,backup1_to text,jianpin_to text,pinyin_to text, "
            + "primary key(code,pinyin,code_to,pinyin_to))";

    /**
     * The literal table name here matches TABLE_FLIGHT_CONTACTS; if one is renamed, the other must
     * be renamed too.
     */
    private String mCreateFlightContactsSQL = "create table if not exists " + "flight_contacts"
            + "(id text, passenger_name text, passenger_type text," + "cert_type text,cert_num text,gender_type text,"
            + "birth_date text,mobile text, primary key(cert_type,cert_num))";

    private String mCreateFlightAddressSQL = "create table if not exists " + TABLE_FLIGHT_ADDRESS
            + "(contact_name text, contact_mobile text, address text, post_code text)";

    private String mCreateTrainFlightCityMapSQL = "create table if not exists " + TABLE_TRAIN_FLIGHT_CITY_MAP
            + "(train text, flight text, primary key(train,flight))";

    /**
     * Unique per train_no and seat_type, so each seat type of a train can have at most one row.
     */
    private String mCreateNoticeSQL = "create table if not exists "
            + MySqliteHelper.TABLE_NOTICE_TICKET
            + "(notice_history_date_time text, notice_seat_count text, is_noticed text, train_no text, "
            + "train_no_3 text, seat_type text,notice_start_date text,notice_end_date text,start_time text,arrive_time text,"
            + "to_station_name text,start_station_name text,is_first_station text,is_last_station text,to_station_code text,"
            + "start_station_code text,id_create_time text,primary key(train_no, seat_type))";

    /**
     * time is the primary key, so two messages with the same time value cannot both be stored.
     */
    private String mCreateBaiduPushMessageSQL = "create table if not exists " + TABLE_BAIDU_PUSH_MESSAGE
            + "(title text, content text, time text primary key)";

    private String mCreatePhoneNumSQL = "create table if not exists " + TABLE_PHONE_NUMBER_FOR_TICKET
            + "(phone_num text,phone_title text,phone_id text primary key)";

    private String mCreatePassengerTicketInfoSQL = "create table if not exists "
            + TABLE_PASSENGER_TICKET_INFO_FOR_IKA_USING
            + "(passenger_name text,card_id text,card_type text,phone_number text,"
            + "primary key(card_id,passenger_name))";

    /**
     * Unique per train_no and train_date.
     */
    private String mCreateNoticeDepartureSQL = "create table if not exists "
            + TABLE_ORDER_INFO_FOR_NOTICE_DEPARTURE
            + "(train_no text, train_date text, train_start_time text, station_from text, station_to text, passenger_name text,"
            + " order_status text, id_from_train_date_time text, is_had_noticed text, primary key(train_no,train_date))";

    /**
     * The passengers saved for each purchase user (user_login_name) when an order is placed.
     */
    private String mCreateFavoritePassengersSQL = "create table if not exists " + TABLE_FAVORITE_PASSENGERS
            + "(user_login_name text, passenger_name text, card_id text, card_type text, phone_number text,"
            + " passenger_type text, primary key(user_login_name,card_id,passenger_name))";

    /**
     * SQLiteOpenHelper compares this version with the version stored in the database to decide
     * whether onCreate or onUpgrade runs.
     */
    public MySqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(mCreateSQL);
        sqLiteDatabase.execSQL(mCreateStationForTicketSQL);
        sqLiteDatabase.execSQL(mCreateStationsSQL);
        sqLiteDatabase.execSQL(mCreateHistoryStationsSQL);
        sqLiteDatabase.execSQL(mCreateFlightContactsSQL);
        sqLiteDatabase.execSQL(mCreateFlightAddressSQL);
        sqLiteDatabase.execSQL(mCreateTrainFlightCityMapSQL);
        sqLiteDatabase.execSQL(mCreateNoticeSQL);
        sqLiteDatabase.execSQL(mCreateBaiduPushMessageSQL);
        sqLiteDatabase.execSQL(mCreatePhoneNumSQL);
        sqLiteDatabase.execSQL(mCreatePassengerTicketInfoSQL);
        sqLiteDatabase.execSQL(mCreateNoticeDepartureSQL);
        sqLiteDatabase.execSQL(mCreateFavoritePassengersSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // For example, going from a stored version of 144 to 145 deletes the saved favorite trains
        // and their stations, but going from 145 to 146 skips the drop. Other tables keep their
        // rows and their existing columns, because IF NOT EXISTS never alters a table that already
        // exists.
        if (newVersion == 145 && oldVersion < 145) {
            // reset trains favorite
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKETS);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKET_STATIONS);
        }
        
        // Rebuilds the tables dropped above and adds any table introduced since the older version.
        sqLiteDatabase.execSQL(mCreateSQL);
        sqLiteDatabase.execSQL(mCreateStationForTicketSQL);
        sqLiteDatabase.execSQL(mCreateStationsSQL);
        sqLiteDatabase.execSQL(mCreateHistoryStationsSQL);
        sqLiteDatabase.execSQL(mCreateFlightContactsSQL);
        sqLiteDatabase.execSQL(mCreateFlightAddressSQL);
        sqLiteDatabase.execSQL(mCreateTrainFlightCityMapSQL);
        sqLiteDatabase.execSQL(mCreateNoticeSQL);
        sqLiteDatabase.execSQL(mCreateBaiduPushMessageSQL);
        sqLiteDatabase.execSQL(mCreatePhoneNumSQL);
        sqLiteDatabase.execSQL(mCreatePassengerTicketInfoSQL);
        sqLiteDatabase.execSQL(mCreateNoticeDepartureSQL);
        sqLiteDatabase.execSQL(mCreateFavoritePassengersSQL);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // onOpen runs on every open, after onCreate or onUpgrade, so a missing table is recreated
        // here as well. On first creation these statements run a second time with no effect.
        db.execSQL(mCreateSQL);
        db.execSQL(mCreateStationForTicketSQL);
        db.execSQL(mCreateStationsSQL);
        db.execSQL(mCreateHistoryStationsSQL);
        db.execSQL(mCreateFlightContactsSQL);
        db.execSQL(mCreateFlightAddressSQL);
        db.execSQL(mCreateTrainFlightCityMapSQL);
        db.execSQL(mCreateNoticeSQL);
        db.execSQL(mCreateBaiduPushMessageSQL);
        db.execSQL(mCreatePhoneNumSQL);
        db.execSQL(mCreatePassengerTicketInfoSQL);
        db.execSQL(mCreateNoticeDepartureSQL);
        db.execSQL(mCreateFavoritePassengersSQL);

        super.onOpen(db);
    }
}
