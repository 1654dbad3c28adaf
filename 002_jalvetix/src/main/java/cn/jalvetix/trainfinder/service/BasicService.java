package cn.jalvetix.trainfinder.service;

import android.content.Context;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.dao.DaoFactory;
import cn.jalvetix.trainfinder.model.item.Item;
import cn.jalvetix.trainfinder.model.parser.adapter.DefaultBasicAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the download services. A subclass sets "adapter" and parses the reply into it in
 * onDataParse; the caller reads it back through getDownloadAdapterData.
 */
public abstract class BasicService<E extends Item, T extends DefaultBasicAdapter> implements IService<E>,
		NetworkManager.OnDataParseListener {
	T adapter;
	Context mContext;
	/**
	 * Selects which item store the DB methods use.
	 */
	int dbType = 0;

	public BasicService() {
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<E> getDataFromDB() {
		return DaoFactory.instant().createItemDao(dbType).findAllItems();
	}

	@Override
	public E getItemByIdFromDB(String id) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveData2DB(E item) {
		DaoFactory.instant().createItemDao(dbType).saveItem(item);
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		return null;
	}

	/**
	 * A new one-element list holding the download adapter.
	 */
	public List<T> getDownloadAdapterData() {
		List<T> list = new ArrayList<T>();
		list.add(adapter);
		return list;
	}
}
