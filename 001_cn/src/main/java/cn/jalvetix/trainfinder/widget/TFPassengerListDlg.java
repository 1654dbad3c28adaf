/*
 * Title-less dialog that lists passengers as checkable rows, where a row is checked when it
 * matches an entry in the already-added list. Tapping a row toggles that passenger in or out of
 * the list, and the OK button hands the list to the IPassengerListItemClick callback and dismisses
 * the dialog. The adapter reads and edits the outer field mPassengerInfoAlreadyAdded directly. So
 * the list passed in by the caller, or later given to setData, is changed in place and is the very
 * object the callback receives.
 */
package cn.jalvetix.trainfinder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;

import java.util.List;

public class TFPassengerListDlg extends Dialog {
    
    /**
     * The callback receives the added-passenger list when OK is pressed.
     */
    public interface IPassengerListItemClick{
        public void onPassengersSelected(List<TFPassengerItem> passengerList);
    }

    private LayoutInflater mLi;
    private ListView mListView;
    /**
     * This list is shared by reference with the caller and the adapter. When it is null, no row is
     * checked and tapping changes nothing.
     */
    private List<TFPassengerItem> mPassengerInfoAlreadyAdded;
    private IPassengerListItemClick mIPassengerListItemClick;

    PassengerListAdapter adapter;
    
    public TFPassengerListDlg(Context context, List<TFPassengerItem> items, List<TFPassengerItem> itemsAlreadyAdded,
            IPassengerListItemClick itemClick) {
        super(context);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIPassengerListItemClick = itemClick;
        mLi = LayoutInflater.from(context);
        View v = mLi.inflate(R.layout.tf_single_select_list_for_passenger, null);
        mListView = (ListView) v.findViewById(R.id.single_choice_list);
        mPassengerInfoAlreadyAdded = itemsAlreadyAdded;
        adapter = new PassengerListAdapter(items);
        mListView.setAdapter(adapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the PassengerListAdapter set above, so this cast holds.
                TFPassengerItem p = (TFPassengerItem)parent.getAdapter().getItem(position);
                adapter.toggleAddPassengerToAdded(p);
            }
            
        });
        
        setContentView(v);
        
        v.findViewById(R.id.single_choice_list_ok_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The list object itself is passed, not a copy.
                mIPassengerListItemClick.onPassengersSelected(adapter.getAddedPassengers());
                dismiss();
            }
        });
    }

    private class PassengerListAdapter extends BaseAdapter {
        private List<TFPassengerItem> mPassengerInfoToShow;

        public PassengerListAdapter(List<TFPassengerItem> items) {
            mPassengerInfoToShow = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return mPassengerInfoToShow != null ? mPassengerInfoToShow.size() : 0;
        }

        @Override
        public TFPassengerItem getItem(int position) {
            return mPassengerInfoToShow != null ? mPassengerInfoToShow.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is offered; its text and check state are reset
            // below for each non-null item.
            CheckedTextView v = (CheckedTextView)convertView;
            if(v == null) {
                v = (CheckedTextView)mLi.inflate(R.layout.tf_single_select_item, null);
            }
            TFPassengerItem item = getItem(position);
            if(item != null) {
                // The row text is the name, a space, then the ID number; for example, name "A" and
                // ID "123" give "A 123".
                v.setText(item.passenger_name + " " + item.passenger_id_no);
                v.setChecked(isContainedInAddedPassengers(item));
            }
            return v;
        }
        
        // A passenger matches when both ID number and name are equal
        private boolean isContainedInAddedPassengers(TFPassengerItem p) {
            boolean contained = false;
            // Entries with a null ID or name never match, and the loop returns true at the first
            // match.
            if(p != null && mPassengerInfoAlreadyAdded != null) {
                for(TFPassengerItem item : mPassengerInfoAlreadyAdded) {
                    if(item != null && item.passenger_id_no != null && item.passenger_id_no.equals(p.passenger_id_no))  {
                        if(item.passenger_name != null && item.passenger_name.equals(p.passenger_name)) {
                            return true;
                        }
                    }
                }
            }
            return contained;
        }
        
        /**
         * Only the first matching entry is removed, so a duplicate match stays and keeps the row
         * checked. With no match, this passenger object is appended. For example, with the list
         * [A], tapping A empties it and tapping again adds A back.
         */
        public void toggleAddPassengerToAdded(TFPassengerItem p) {
            if(p != null && mPassengerInfoAlreadyAdded != null) {
                for(int i=0;i<mPassengerInfoAlreadyAdded.size();i++) {
                    TFPassengerItem item = mPassengerInfoAlreadyAdded.get(i);
                    if(item != null && item.passenger_id_no != null && item.passenger_id_no.equals(p.passenger_id_no))  {
                        if(item.passenger_name != null && item.passenger_name.equals(p.passenger_name)) {
                            mPassengerInfoAlreadyAdded.remove(i);
                            // The refresh makes the row's check mark follow the removal; the call
                            // at the end does the same after an add.
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
                mPassengerInfoAlreadyAdded.add(p);
            } 
            notifyDataSetChanged();
        }
        
        public List<TFPassengerItem> getAddedPassengers() {
            return mPassengerInfoAlreadyAdded;
        }
    }

    /**
     * This replaces the list the adapter checks against and the one OK returns, while the rows
     * shown stay the same.
     */
    public void setData(List<TFPassengerItem> list) {
        mPassengerInfoAlreadyAdded = list;
        adapter.notifyDataSetChanged();
    }
}
