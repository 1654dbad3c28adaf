/*
 * Confirmation screen for changing a ticket. The controller is started in onCreate and reports the
 * route through confirmResignData or an error through confirmResignError. Tapping the date row
 * opens a calendar dialog whose choice is passed to the controller. The controller answers through
 * setTicketDateBack with range flags, and the confirm button opens the ticket list.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IResignComfirmControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IResignConfirmControlBack;
import cn.jalvetix.trainfinder.widget.calendarnew.DateWidgetDlg;

import java.util.Calendar;

public class TFResignConfirmActivity extends BaseActivity<IResignComfirmControl> implements View.OnClickListener,
IResignConfirmControlBack {

	private final String tag = "TFResignConfirmActivity";
	
	private Button mSureResign;
	private TextView mFromNameText;
	private TextView mToNameText;
	private TextView mTicketTimeText;
	
	public static void launch(Context context) {
		Intent intent = new Intent(context, TFResignConfirmActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_resign_confirm_activity);
		initView();
		// Starts loading. The confirm button is enabled in confirmResignData once the route is
		// known.
		mControl.startResign();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.confirm_resign_title).findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_resign_order_confirm);
		mFromNameText = ((TextView)findViewById(R.id.confirm_resign_train_from));
		mToNameText = ((TextView)findViewById(R.id.confirm_resign_train_to));
		mSureResign = ((Button)findViewById(R.id.confirm_resign_sure_resign_button));
		mSureResign.setOnClickListener(this);
		findViewById(R.id.confirm_resign_ticket_date_parent).setOnClickListener(this);
		mTicketTimeText = (TextView)findViewById(R.id.confirm_resign_ticket_date);
		// Shows the cached ticket date until the user picks another one.
		mTicketTimeText.setText(CacheUtils.getTicketDateString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_resign_sure_resign_button:
			// Confirming only opens the ticket list; no extras are placed in the intent here.
			TFTicketListActivity.launch(this);
			break;
		case R.id.confirm_resign_ticket_date_parent:
			showTimeSelectUI();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected IResignComfirmControl initController() {
		// The controller is fetched from ControlLoader by a numeric id, with this activity passed
		// as the callback target.
		return (IResignComfirmControl) ControlLoader.getInstance(this).getController(32, this);
	}

	@Override
	public void confirmResignData(String fromCity, String toCity) {
		mFromNameText.setText(fromCity);
		mToNameText.setText(toCity);
		mSureResign.setEnabled(true);
	}

	@Override
	public void confirmResignError(String errorMsg) {
		DialogUtils.showToast(this, errorMsg);
	}

	@Override
	public void setTicketDateBack(boolean isBeforeMin, boolean isAfterMax, String date) {
		// The before-minimum case is checked first. If either flag is set, only a toast is shown
		// and the displayed date is left unchanged.
		if(isBeforeMin){
			Toast.makeText(this, R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today, Toast.LENGTH_SHORT).show();
		}else if(isAfterMax){
			Toast.makeText(this, R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max, Toast.LENGTH_SHORT).show();
		}else{
			mTicketTimeText.setText(date);
		}
	}
	
	/**
	 * The dialog is preselected with the controller's current date. The chosen date goes to the
	 * controller, not to the label, which changes only through setTicketDateBack.
	 */
	private void showTimeSelectUI(){
		DateWidgetDlg dlg = new DateWidgetDlg(this, new DateWidgetDlg.DateSelecetedDone() {
			@Override
			public void dateSelected(Calendar cal) {
				mControl.setTicketDate(cal);
			}
		}, false);
		dlg.setSelectedDate(mControl.getTicketDate());
		dlg.show();
	}
}
