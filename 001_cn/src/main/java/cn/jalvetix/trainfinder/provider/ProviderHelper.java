package cn.jalvetix.trainfinder.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import cn.jalvetix.trainfinder.model.item.TransitItem;

/**
 * DatabaseHelper under the name the transit and grab-ticket screens use.
 */
public class ProviderHelper {
    private final DatabaseHelper mHelper;

    private ProviderHelper(DatabaseHelper helper) {
        mHelper = helper;
    }

    public static ProviderHelper getInstance(Context context) {
        return new ProviderHelper(DatabaseHelper.getInstance(context));
    }

    public static DatabaseHelper getHelper(Context context) {
        return DatabaseHelper.getInstance(context);
    }

    public Dao<TransitItem, Integer> getTransitDao() {
        return mHelper.getTransitDao();
    }
}
