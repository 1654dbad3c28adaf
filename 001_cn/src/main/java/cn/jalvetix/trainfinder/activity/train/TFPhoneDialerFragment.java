/*
 * Shows a list of phone numbers, two fixed entries followed by the numbers the user has saved in
 * the content provider, and lets the user add, edit, delete and dial them. When its view is
 * created the fragment binds to AutoRedialService and keeps the binder and service reference from
 * the ServiceConnection; a dial goes through that service only after the connection has arrived.
 * Selecting rows through the adapter swaps the title bar for an action panel. Each successful
 * insert, update or delete is followed by a full reload of the list from the provider. The inner
 * dialog handles both adding and editing, depending on whether setEditData was called before show.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.IControl;
import cn.jalvetix.trainfinder.model.adapter.TFPhoneListAdapter;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.service.train.AutoRedialService;

import java.util.ArrayList;
import java.util.List;

public class TFPhoneDialerFragment extends BaseFragment<IControl> implements
		View.OnClickListener {
	
	private ListView mListView;
	private TFPhoneListAdapter mListAdapter;
	private ViewGroup mTitleLayout;
	private ViewGroup mPannelLayout;
	private View mEditBtn;
	
	TelephonyManager mTm;
	/**
	 * True only between onServiceConnected and onServiceDisconnected or onDestroy; the call button
	 * checks it before touching autoDialService.
	 */
	boolean isStart = false;
	
	AutoRedialService.LocalBinder binder;
	AutoRedialService autoDialService;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			binder = (AutoRedialService.LocalBinder) service;
			autoDialService = ((AutoRedialService.LocalBinder)service).getService();
			isStart = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			binder = null;
			autoDialService = null;
			isStart = false;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.tf_phone_dialer, null);
		initUI(baseView);
		
		// Reset before binding, so it turns true only once onServiceConnected runs for this
		// binding.
		isStart = false;
		mTm = (TelephonyManager) mParentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
		// onDestroy.
		mParentActivity.bindService(new Intent(mParentActivity, AutoRedialService.class), mConnection, Context.BIND_AUTO_CREATE);
		return baseView;
	}
	
	private void initUI(View baseView){
		((TextView)baseView.findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_phone_dialer);
		baseView.findViewById(R.id.head_back_btn_parent_layout).setVisibility(View.GONE);
		
		baseView.findViewById(R.id.phone_dail_add_number).setOnClickListener(this);
		mListView = (ListView)baseView.findViewById(R.id.phone_dail_phone_num_list);
		// onClick reads the row's TFParamItem from the clicked view's tag, so the adapter is given
		// this fragment as the listener for the row buttons.
		mListAdapter = new TFPhoneListAdapter(mParentActivity, getPhoneNumList(), this);
		mListView.setAdapter(mListAdapter);
		
		mTitleLayout = (ViewGroup)baseView.findViewById(R.id.phone_dailer_title_layout);
		mPannelLayout = (ViewGroup)baseView.findViewById(R.id.phone_dailer_panel_layout);
		baseView.findViewById(R.id.phone_dail_close_pannel).setOnClickListener(this);
		mEditBtn = baseView.findViewById(R.id.phone_dail_edit_phone);
		mEditBtn.setOnClickListener(this);
		baseView.findViewById(R.id.phone_dail_delete_phone).setOnClickListener(this);
	}
	
	/**
	 * Builds a new list on each call: the two fixed entries come first, then one item per cursor
	 * row with phone_id stored in key. A null or empty cursor yields only the two fixed entries.
	 */
	private List<TFParamItem> getPhoneNumList(){
		
		ContentResolver cr = mParentActivity.getContentResolver();
		Cursor cur = cr.query(FavoritesTrainsProvider.URI_ISSUE_TICKET_PHONE_NUMBER, null, null, null, null);
		List<TFParamItem> list = new ArrayList<TFParamItem>();
		
		// Fixed entries get id -1 and no key, unlike stored rows, whose key holds the phone_id
		// that update and delete match on.
		TFParamItem particular = new TFParamItem(getString(R.string.trainfinder2_title_12306_official_phone_number), "95105105");
		particular.id = -1;
		list.add(particular);
		
		particular = new TFParamItem(getString(R.string.trainfinder2_title_12306_official_service_number), "12306");
		particular.id = -1;
		list.add(particular);
		
		if(cur != null && cur.getCount() > 0){
			for(int i = 0; i < cur.getCount(); i++){
				cur.moveToPosition(i);
				String num = cur.getString(cur.getColumnIndex("phone_num"));
				String title = cur.getString(cur.getColumnIndex("phone_title"));
				String id = cur.getString(cur.getColumnIndex("phone_id"));
				
				TFParamItem p = new TFParamItem(title, num);
				p.key = id;
				list.add(p);
			}
		}
		// Closed whenever the query returned a cursor, including an empty one.
		if(cur != null){
			cur.close();
		}
		return list;
	}
	
	@Override
	protected IControl initController() {
		return null;
	}
	
	@Override
	public void onDestroy() {
		// unbindService throws IllegalArgumentException if the service is not bound; the catch
		// lets super.onDestroy still run.
		try {
			if(mConnection != null){
				mParentActivity.unbindService(mConnection);
			}
			isStart = false;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles this row's selection. Any remaining selection shows the action panel, and
		// clearing the last one restores the title bar.
		case R.id.phone_dail_list_item_del_btn:{
			TFParamItem p = (TFParamItem)v.getTag();
			if(p != null){
				mListAdapter.toggleAddSelectPhone(p);
				if(mListAdapter.getSelectedPhoneCount() > 0){
					toggleOpenPannel(false);
				}else{
					toggleOpenPannel(true);
				}
			}
		}break;
		case R.id.phone_dail_list_item_call_btn:
			// Dialing needs a phone radio and a ready SIM; otherwise a toast is shown and nothing
			// is dialed.
			if(mTm == null || mTm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
					|| mTm.getSimState() != TelephonyManager.SIM_STATE_READY){
				Toast.makeText(mParentActivity, R.string.trainfinder2_tips_call_phone_is_of_no_use, Toast.LENGTH_SHORT).show();
				return;
			}
			TFParamItem p = (TFParamItem)v.getTag();
			// Taps made before the service connection arrives are ignored without feedback.
			if(isStart && autoDialService != null && p != null && p.value != null){
				autoDialService.dial(p.value);
			}
			break;
		case R.id.phone_dail_add_number:
			showInputDlg();
			break;
		case R.id.phone_dail_close_pannel:
			toggleOpenPannel(true);
			mListAdapter.clearSelectPhone();
			break;
		// The edit button is visible only with at most one selection (see toggleOpenPannel). If
		// getSelectEditPhoneItem returns null, setEditData leaves the dialog in add mode.
		case R.id.phone_dail_edit_phone:{
			TFParamItem editItem = mListAdapter.getSelectEditPhoneItem();
			AddNewPhoneDlg editDlg = new AddNewPhoneDlg(mParentActivity);
			editDlg.setEditData(editItem);
			editDlg.show();
			toggleOpenPannel(true);
			break;
		}case R.id.phone_dail_delete_phone:{
			// Each selected item is deleted by its phone_id key. The list is then rebuilt from the
			// provider and the selection cleared before the panel closes.
			List<TFParamItem> list = mListAdapter.getSelectPhoneList();
			for(TFParamItem p1: list){
				ContentResolver cr = mParentActivity.getContentResolver();
				cr.delete(FavoritesTrainsProvider.URI_ISSUE_TICKET_PHONE_NUMBER, "phone_id=?", new String[]{p1.key});
			}
			mListAdapter.setData(getPhoneNumList());
			mListAdapter.clearSelectPhone();
			mListAdapter.notifyDataSetChanged();
			toggleOpenPannel(true);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Passing true shows the title bar and hides the panel. Passing false does the reverse and
	 * hides edit when more than one phone is selected; for example, with two selected only delete
	 * and close remain. It reads the adapter's current count, so it is called after the selection
	 * changes.
	 */
	private void toggleOpenPannel(boolean isOpenTitle){
		if(isOpenTitle){
			mTitleLayout.setVisibility(View.VISIBLE);
			mPannelLayout.setVisibility(View.GONE);
		}else{
			mTitleLayout.setVisibility(View.GONE);
			mPannelLayout.setVisibility(View.VISIBLE);
			if(mListAdapter.getSelectedPhoneCount() > 1){
				mEditBtn.setVisibility(View.GONE);
			}else{
				mEditBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	

	private void showInputDlg(){
		new AddNewPhoneDlg(mParentActivity).show();
	}
	
	/**
	 * Dialog that adds a number or, after setEditData, updates a stored one. It writes straight to
	 * the provider and then refreshes the fragment's adapter.
	 */
	private class AddNewPhoneDlg extends Dialog{

		private ContentResolver mCR;
		private EditText mInputPhoneTitle;
		private EditText mInputPhoneNum;
		private boolean mIsEdit = false;
		private TFParamItem mEditItem = null;
		private TextView mAddEditBtn;
		
		private View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button first clears the selection and restores the title bar, including
				// cancel.
				mListAdapter.clearSelectPhone();
				toggleOpenPannel(true);
				switch (v.getId()) {
				case R.id.phone_dail_dlg_cancel_new_phone_btn:
					dismiss();
					break;
				case R.id.phone_dail_dlg_add_new_phone_btn:
					String title = mInputPhoneTitle.getText().toString();
					String num = mInputPhoneNum.getText().toString();
					// Both fields must be non-empty and the number must be digits only. For
					// example, "0101234" is saved, while "010-1234" shows a toast. The dialog is
					// dismissed in either case.
					if(num.length() > 0 && num.matches("^\\d+$") && title.length() > 0){
						
						ContentValues values = new ContentValues();
						values.put("phone_title", title);
						values.put("phone_num", num);
						
						if(mIsEdit){
							mCR.update(FavoritesTrainsProvider.URI_ISSUE_TICKET_PHONE_NUMBER, values, "phone_id=?",
									new String[]{mEditItem.key});
						}else{
							// A new row gets the current time in milliseconds as its phone_id, the
							// key that later edits and deletes match on.
							values.put("phone_id", String.valueOf(System.currentTimeMillis()));
							mCR.insert(FavoritesTrainsProvider.URI_ISSUE_TICKET_PHONE_NUMBER, values);
						}
						
						mListAdapter.setData(getPhoneNumList());
						mListAdapter.notifyDataSetChanged();
					}else{
						DialogUtils.showToast(mParentActivity, mParentActivity.getString(R.string.
								trainfinder2_tips_phone_dail_dlg_input_correct_phone_num));
					}
					dismiss();
					break;
				default:
					break;
				}
			}
		};
		
		public AddNewPhoneDlg(Context context) {
			super(context, R.style.tf_date_dialog_theme);
			// The layout is inflated from the fragment's activity, but the ContentResolver comes
			// from the context passed in.
			ViewGroup parentView = (ViewGroup) LayoutInflater.from(mParentActivity).
					inflate(R.layout.tf_phone_dailer_add_new_phone_num_dlg_layout, null);
			mAddEditBtn = ((TextView)parentView.findViewById(R.id.phone_dail_dlg_add_new_phone_btn));
			mAddEditBtn.setOnClickListener(mListener);
			parentView.findViewById(R.id.phone_dail_dlg_cancel_new_phone_btn).setOnClickListener(mListener);
			mInputPhoneTitle = ((EditText)parentView.findViewById(R.id.phone_dail_dlg_input_title));
			mInputPhoneNum = (EditText)parentView.findViewById(R.id.phone_dail_dlg_input_num);
			setContentView(parentView);
			mCR = context.getContentResolver();
		}
		
		/**
		 * A null item leaves the dialog in add mode. Otherwise the fields are prefilled, the
		 * button label changes to update, and saving updates the row whose key matches the item.
		 */
		public void setEditData(TFParamItem editItem){
			if(editItem != null){
				mInputPhoneTitle.setText(editItem.name);
				mInputPhoneNum.setText(editItem.value);
				mEditItem = editItem;
				mIsEdit = true;
				mAddEditBtn.setText(R.string.trainfinder2_char_update);
			}
		}
	}
}
