/*
 * Abstract base for upload services. It holds a typed download adapter and a separate upload
 * adapter, and it reads and saves items through the DAO that DaoFactory returns for dbType. It
 * also registers as its own NetworkManager parse listener. Subclasses are expected to fill adapter
 * and uploadAdapter and to override onDataParse, which returns null here.
 */
package cn.jalvetix.trainfinder.service;

import android.content.Context;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.dao.DaoFactory;
import cn.jalvetix.trainfinder.model.item.Item;
import cn.jalvetix.trainfinder.model.parser.adapter.BasicAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.DefaultBasicAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BasicUploadService<E extends Item, T extends BasicAdapter<?>> implements IUploadService<E>,
		NetworkManager.OnDataParseListener {
	T adapter;
	DefaultBasicAdapter uploadAdapter;
	Context mContext;
	/**
	 * Chooses which item DAO DaoFactory creates. It stays 0 unless a subclass assigns it.
	 */
	int dbType = 0;

	@Override
	public List<E> getDataFromDB() {
		// Each call asks DaoFactory for a new DAO for dbType and returns every item that DAO
		// finds.
		return DaoFactory.instant().createItemDao(dbType).findAllItems();
	}

	@Override
	public E getItemByIdFromDB(String id) {
		return null;
	}
	
	@Override
	public void saveData2DB(E item) {
		DaoFactory.instant().createItemDao(dbType).saveItem(item);
	}
	int mDownloadTaskID;
	int mUploadTaskID;

	@Override
	public void setContext(Context context) {
		mContext = context;
	}
	/**
	 * Returning null means no response is treated as parsed until a subclass overrides this.
	 */
	@Override
	public String onDataParse(int id, InputStream is) {
		return null;
	}
	
	/**
	 * Wraps the single download adapter in a new one-element list on every call.
	 */
	public List<DefaultBasicAdapter> getDownloadAdapterData() {
		List<DefaultBasicAdapter> list = new ArrayList<DefaultBasicAdapter>();
		list.add(adapter);
		return list;
	}
	
	public DefaultBasicAdapter getUploadAdapterData() {
		return uploadAdapter;
	}
}
