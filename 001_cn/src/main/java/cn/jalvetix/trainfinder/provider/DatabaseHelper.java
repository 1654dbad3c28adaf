package cn.jalvetix.trainfinder.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.model.item.TransitItem;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * The ORMLite tables: the grab-ticket (auto submit) orders and the transit plans. One helper serves
 * the whole app. A DAO that cannot be made is logged and given as null.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DB_NAME = "trainfinder_orm.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper sInstance;

    private Dao<AutoSubmitOrderItem, Integer> mOrderDao;
    private Dao<TransitItem, Integer> mTransitDao;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, AutoSubmitOrderItem.class);
            TableUtils.createTableIfNotExists(connectionSource, TransitItem.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "createTables(): " + e);
        }
    }

    public synchronized Dao<AutoSubmitOrderItem, Integer> getAutoSubmitOrderDao() {
        if (mOrderDao == null) {
            try {
                mOrderDao = getDao(AutoSubmitOrderItem.class);
            } catch (SQLException e) {
                LogUtils.e(TAG, "getAutoSubmitOrderDao(): " + e);
            }
        }
        return mOrderDao;
    }

    public Dao<AutoSubmitOrderItem, Integer> getOrderDao() {
        return getAutoSubmitOrderDao();
    }

    public synchronized Dao<TransitItem, Integer> getTransitDao() {
        if (mTransitDao == null) {
            try {
                mTransitDao = getDao(TransitItem.class);
            } catch (SQLException e) {
                LogUtils.e(TAG, "getTransitDao(): " + e);
            }
        }
        return mTransitDao;
    }
}
