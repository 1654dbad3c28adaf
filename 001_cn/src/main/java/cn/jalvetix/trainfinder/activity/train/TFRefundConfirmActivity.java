/*
 * Shows the ticket of a pending refund and lets the user confirm it, with a presenter doing the
 * data work. onCreate asks the presenter for the order. getOrderDataBack fills one ticket card and
 * a total row and enables the confirm button, whose click calls comfirmRefund. A non-null result
 * from comfirmRefundBack hides the ticket, shows the message, rebinds the button to open the order
 * list and pops a dialog. The back key, the dialog's OK button and the rebound button each open
 * the order list and finish this activity.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IRefundComfirmControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IRefundConfirmControlBack;
import cn.jalvetix.trainfinder.model.item.TFResignOldTicketItem;
import cn.jalvetix.trainfinder.widget.TFNameValuePairItem4Order;

public class TFRefundConfirmActivity extends BaseActivity<IRefundComfirmControl> implements View.OnClickListener, 
IRefundConfirmControlBack {
	
	private final String tag = "TFSubmitSuccessActivity";
	
	private LinearLayout mTicketParent;
	private Button mSureRefund;
	private ScrollView mContentScroll;
	private TextView mCancelSuccessText;
	
	public static void launch(Context context) {
		Intent intent = new Intent(context, TFRefundConfirmActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_refund_confirm_activity);
		initView();
		// Starts the load whose result arrives in getOrderDataBack or getOrderDatafail.
		presenter.getOrderData();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.success_title).findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_refund_order_confirm);
		mTicketParent = (LinearLayout) findViewById(R.id.ticket_info_parent);
		mSureRefund = (Button)findViewById(R.id.refund_confirm_ticket_sure);
		mSureRefund.setOnClickListener(this);
		mContentScroll = (ScrollView)findViewById(R.id.content_scroll);
		mCancelSuccessText = (TextView)findViewById(R.id.cancel_success_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refund_confirm_ticket_sure:
			presenter.comfirmRefund();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Confirming the dialog leaves the refund flow: it opens the order list and finishes this
	 * screen.
	 */
	private void showCancelSuccessDlg(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_dialog_title);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TFOrderListFragActivity.launch(TFRefundConfirmActivity.this, false);
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void getOrderDataBack(TFResignOldTicketItem passenger, String total) {

		// Cleared first, so a repeated callback replaces the card instead of stacking a second
		// one.
		mTicketParent.removeAllViews();
		View parentView = LayoutInflater.from(this).inflate(R.layout.tf_resign_ticket_detail_old_ticket_item, null);
		TextView tempText = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_train_no);
		tempText.setText(passenger.train_no);
		
		TextView tempText1 = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_from_to_station);
		// Only start_station is written into the from-to field.
		tempText1.setText(passenger.start_station);
		
		TextView tempText2 = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_train_date_and_start_time);
		tempText2.setText(passenger.start_date);
		
		TextView tempText3 = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_passenger_name);
		tempText3.setText(passenger.passenger_name);
		
		TextView tempText4 = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_carriage_no_and_seat_no_type);
		tempText4.setText(passenger.seat_type);
		
		TextView tempText5 = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_ticket_price_and_insurence);
		tempText5.setText(passenger.price);
		
		TextView tempText6 = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_card_type);
		tempText6.setText(passenger.passenger_id_type_name);
		
		TextView tempText7 = (TextView) parentView.findViewById(R.id.resign_ticket_detail_old_ticket_card_id);
		tempText7.setText(passenger.passenger_id_no);
		
		mTicketParent.addView(parentView);
		
		TFNameValuePairItem4Order nvTotal = new TFNameValuePairItem4Order(this);
		// The total string is shown as the name of the name-value row; no value is set.
		nvTotal.setName(total);
		mTicketParent.addView(nvTotal);
		
		// The button is enabled here, once the order data is on screen.
		mSureRefund.setEnabled(true);
	}

	@Override
	public void getOrderDatafail() {
		Toast.makeText(this, getString(R.string.trainfinder2_tips_get_refund_ticket_order_info_fail), Toast.LENGTH_LONG).show();
	}

	@Override
	public void comfirmRefundBack(String res) {
		// A null result leaves the screen unchanged, so the user can press confirm again.
		if(res != null){
			mContentScroll.setVisibility(View.GONE);
			mCancelSuccessText.setText(res);
			mCancelSuccessText.setVisibility(View.VISIBLE);
			mSureRefund.setText(R.string.trainfinder2_title_goto_order_list_complete_in_refund);
			// Replaces the listener so that further taps go to the order list instead of
			// submitting the refund again.
			mSureRefund.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TFOrderListFragActivity.launch(TFRefundConfirmActivity.this, false);
					finish();
				}
			});
			showCancelSuccessDlg(res);
		}
	}
	
	@Override
	public void onBackPressed() {
		TFOrderListFragActivity.launch(this, false);
		finish();
	}
	
	@Override
	protected IRefundComfirmControl createPresenter() {
		// The presenter is fetched from ControlLoader by a numeric id, with this activity passed
		// as the callback target.
		return (IRefundComfirmControl) ControlLoader.getInstance(this).getController(25, this);
	}
}
