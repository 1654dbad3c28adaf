/*
 * Numeric keypad for entering a card password. It has ten digit buttons whose images can be loaded
 * from URLs, plus back, clear, delete and refresh buttons, and one click listener serves them all.
 * Each click edits the private password string and then redraws the display as one asterisk per
 * entered digit. getClickedPassword hands out the raw digits, and setKeyButtonImgUrl keeps its URL
 * array so that refresh can reload the same images.
 */
package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.KeyboardUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;

public class TFBankCommKeyBoard extends LinearLayout {
	/**
	 * Holds only the digits 0 to 9, appended in tap order. It starts empty.
	 */
	private String password = "";

	private Context context;

	private TextView passwordView;
	private ImageView kayImg0, kayImg1, kayImg2, kayImg3, kayImg4, kayImg5,
			kayImg6, kayImg7, kayImg8, kayImg9;
	/**
	 * The last array given to setKeyButtonImgUrl, stored even when it is null or too short to use.
	 */
	private String[] kayButtonUrls;

	public TFBankCommKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		password = "";

		
		// The layout is inflated with this view as its attached parent, so v is this keypad.
		ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.tf_bank_pay_comm_password_key_board, this, true);

		passwordView = (TextView) v
				.findViewById(R.id.comm_pay_key_board_card_password);
		// Tapping the masked display hides the soft keyboard instead of editing the entry.
		passwordView.setOnClickListener(keyClickListener);
		kayImg0 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_0);
		kayImg1 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_1);
		kayImg2 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_2);
		kayImg3 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_3);
		kayImg4 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_4);
		kayImg5 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_5);
		kayImg6 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_6);
		kayImg7 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_7);
		kayImg8 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_8);
		kayImg9 = (ImageView) v.findViewById(R.id.bank_pay_comm_btn_img_9);

		// keyClickListener is already set here, because field initializers run before the
		// constructor body.
		kayImg0.setOnClickListener(keyClickListener);
		kayImg1.setOnClickListener(keyClickListener);
		kayImg2.setOnClickListener(keyClickListener);
		kayImg3.setOnClickListener(keyClickListener);
		kayImg4.setOnClickListener(keyClickListener);
		kayImg5.setOnClickListener(keyClickListener);
		kayImg6.setOnClickListener(keyClickListener);
		kayImg7.setOnClickListener(keyClickListener);
		kayImg8.setOnClickListener(keyClickListener);
		kayImg9.setOnClickListener(keyClickListener);
		v.findViewById(R.id.bank_pay_comm_btn_back).setOnClickListener(
				keyClickListener);
		v.findViewById(R.id.bank_pay_comm_btn_clear).setOnClickListener(
				keyClickListener);
		v.findViewById(R.id.bank_pay_comm_btn_refresh).setOnClickListener(
				keyClickListener);
		v.findViewById(R.id.bank_pay_comm_btn_delete).setOnClickListener(
				keyClickListener);

	}

	public TFBankCommKeyBoard(Context context) {
		this(context, null);
		this.context = context;
		password = "";
	}

	private OnClickListener keyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The digit appended depends only on the button id, not on the image loaded into that
			// button.
			switch (v.getId()) {
			case R.id.comm_pay_key_board_card_password:
				KeyboardUtil.hideSoftKeyboard(TFBankCommKeyBoard.this.context, v);
				break;
			case R.id.bank_pay_comm_btn_img_0:
				password = password + "0";
				break;
			case R.id.bank_pay_comm_btn_img_1:
				password = password + "1";
				break;
			case R.id.bank_pay_comm_btn_img_2:
				password = password + "2";
				break;
			case R.id.bank_pay_comm_btn_img_3:
				password = password + "3";
				break;
			case R.id.bank_pay_comm_btn_img_4:
				password = password + "4";
				break;
			case R.id.bank_pay_comm_btn_img_5:
				password = password + "5";
				break;
			case R.id.bank_pay_comm_btn_img_6:
				password = password + "6";
				break;
			case R.id.bank_pay_comm_btn_img_7:
				password = password + "7";
				break;
			case R.id.bank_pay_comm_btn_img_8:
				password = password + "8";
				break;
			case R.id.bank_pay_comm_btn_img_9:
				password = password + "9";
				break;
			case R.id.bank_pay_comm_btn_back:
				if (password.length() > 0) {
					// Back removes one digit, so "123" becomes "12". On an empty entry it does
					// nothing.
					password = password.substring(0, password.length() - 1);
				}
				break;
			case R.id.bank_pay_comm_btn_delete:
				// Delete and clear both empty the whole entry.
				if (password.length() > 0) {
					password = "";
				}
				break;
			case R.id.bank_pay_comm_btn_clear:
				if (password.length() > 0) {
					password = "";
				}
				break;
			case R.id.bank_pay_comm_btn_refresh:
				// Reloads the stored URLs. It does nothing if none were set or there are fewer
				// than ten.
				setKeyButtonImgUrl(kayButtonUrls);
				break;
			}
			// Only a mask of the entered digits is shown
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < password.length(); i++) {
				sb.append("*");
			}
			// Only the mask is displayed, so the entry "12" shows as "**".
			passwordView.setText(sb.toString());
			LogUtil.debug("TFBankCommKeyBoard", "onClick():mClickedPassword="+sb.toString());
		}
	};

	
	
	public void setKeyButtonImgUrl(String[] urls) {
		kayButtonUrls=urls;
		// The array is stored before this check, so a short array is kept but loads nothing, now
		// or on refresh.
		if (urls == null || urls.length < 10) {
			return;
		}
		// urls[i] is loaded into the button for digit i, and all ten calls pass the same options.
		DateFormatUtil.loadImage(kayImg0, urls[0], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg1, urls[1], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg2, urls[2], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg3, urls[3], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg4, urls[4], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg5, urls[5], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg6, urls[6], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg7, urls[7], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg8, urls[8], context, false, null,0,0);
		DateFormatUtil.loadImage(kayImg9, urls[9], context, false, null,0,0);
	}

	public String getClickedPassword() {
		// Only the length is logged; the digits are returned to the caller.
		LogUtil.debug("TFBankCommKeyBoard", "getClickedPassword():mClickedPassword length="+password.length());
		return password;
	}


}
