package cn.jalvetix.trainfinder.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View for an item of the wheel
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent ViewGroup
     * @return the wheel item View
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View for an empty space of the wheel
     * @param convertView the old view to reuse if possible
     * @param parent the parent ViewGroup
     * @return the empty item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the DataSetObserver
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer the DataSetObserver
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
