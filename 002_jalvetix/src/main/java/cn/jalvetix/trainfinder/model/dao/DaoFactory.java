package cn.jalvetix.trainfinder.model.dao;

import cn.jalvetix.trainfinder.model.item.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the item store of a service's dbType. The stores live in memory for the life of the
 * process, one per type.
 */
public class DaoFactory {

	private static final DaoFactory sInstance = new DaoFactory();
	private final Map<Integer, ItemDao<?>> mDaos = new HashMap<Integer, ItemDao<?>>();

	private DaoFactory() {
	}

	public static DaoFactory instant() {
		return sInstance;
	}

	/**
	 * The store is returned raw: one type code serves the item type of whichever service uses it.
	 */
	@SuppressWarnings("rawtypes")
	public synchronized ItemDao createItemDao(int type) {
		ItemDao<?> dao = mDaos.get(type);
		if (dao == null) {
			dao = new ItemDao<Item>();
			mDaos.put(type, dao);
		}
		return dao;
	}

	public static class ItemDao<E extends Item> {
		private final List<E> mItems = new ArrayList<E>();

		public synchronized List<E> findAllItems() {
			return new ArrayList<E>(mItems);
		}

		public synchronized void saveItem(E item) {
			mItems.add(item);
		}
	}
}
