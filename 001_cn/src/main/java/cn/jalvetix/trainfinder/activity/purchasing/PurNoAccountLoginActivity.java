/*
 * A login screen without an account: the user enters a mobile number and taps the
 * get-verification-code button. onCreate sets the layout, then initViews sets the title, styles
 * the button as enabled and registers this activity as its click listener. A click checks the
 * entered text. Empty text shows one toast, and a number that DateFormatUtil.isValidMobile rejects
 * shows another. A valid number makes the button unfocusable and grays its text.
 */
package cn.jalvetix.trainfinder.activity.purchasing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.activity.train.BaseActivity;
import cn.jalvetix.trainfinder.control.BasePresenter;

/**
 * 无账号登录
 */
public class PurNoAccountLoginActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleView;
	private EditText mobileEdit;
	private Button getCodeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_no_account_login_activity);
		
		initState();
		initViews();
	}
	
	private void initState(){
	}
	
	private void initViews(){
		titleView = (TextView)findViewById(R.id.head_title);
		titleView.setText(R.string.trainfinder2_login);
		
		mobileEdit = (EditText)findViewById(R.id.no_account_login_mobile_text);
		getCodeButton = (Button)findViewById(R.id.no_account_get_verify_code);
		getCodeButton.setText(getResources().getString(R.string.trainfinder2_get_verify_code));
		getCodeButton.setEnabled(true);
		getCodeButton.setBackgroundResource(R.drawable.trainfinder_button_bg);
		getCodeButton.setTextColor(getResources().getColor(android.R.color.white));
		getCodeButton.setOnClickListener(this);
	}

	@Override
	protected BasePresenter createPresenter() {
		// Returning null means BaseActivity's presenter hook gives this screen no presenter.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.no_account_get_verify_code:
			// Clicks do nothing while the button is disabled; initViews leaves it enabled.
			if (getCodeButton.isEnabled()) {
				if (mobileEdit.getText().toString() == null
						|| mobileEdit.getText().toString().equals("")) {
					Toast.makeText(this, R.string.pur_tips_input_mobile, Toast.LENGTH_SHORT).show();
				} else if (!DateFormatUtil.isValidMobile(mobileEdit.getText().toString())) {
					Toast.makeText(this, R.string.pur_tips_input_correct_mobile, Toast.LENGTH_SHORT).show();
				} else {

					// Only focus and text color change. The button stays enabled, so a later click
					// runs the checks again.
					getCodeButton.setFocusable(false);
					
					getCodeButton.setTextColor(getResources().getColor(R.color.gray_text_color));
				}
			}
			break;
		}
		
	}

}
