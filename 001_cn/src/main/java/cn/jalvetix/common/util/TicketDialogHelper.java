package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;

import java.util.List;

/**
 * 票种选择对话框：单选列表列出各票种，选中后回调 onTypeSelected(code, name)。
 */
public class TicketDialogHelper {

	public interface Callback {
		void onPassengerSelected(PassengerInfo passenger);

		void onSeatSelected(String code, String name);

		void onTicketItemSelected(Item item);

		void onTrainSelected(String code, String name);

		void onTypeSelected(String code, String name);
	}

	private Activity mActivity;
	private List<Item> mTypes;
	private Callback mCallback;
	private AlertDialog mDialog;

	public TicketDialogHelper(Activity activity, List<Item> types, Object seats, Object trains, Callback callback) {
		mActivity = activity;
		mTypes = types;
		mCallback = callback;
	}

	private int indexOf(String code) {
		for (int i = 0; i < mTypes.size(); i++) {
			if (mTypes.get(i).code.equals(code)) {
				return i;
			}
		}
		return -1;
	}

	public Dialog createDialog(String selectedCode) {
		String[] names = new String[mTypes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mTypes.get(i).name;
		}
		mDialog = new AlertDialog.Builder(mActivity).setSingleChoiceItems(names, indexOf(selectedCode),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallback.onTypeSelected(mTypes.get(which).code, mTypes.get(which).name);
					}
				}).create();
		return mDialog;
	}

	/** 再次显示前勾选当前票种 */
	public void bindDialog(String selectedCode) {
		if (mDialog != null && mDialog.getListView() != null) {
			mDialog.getListView().setItemChecked(indexOf(selectedCode), true);
		}
	}
}
