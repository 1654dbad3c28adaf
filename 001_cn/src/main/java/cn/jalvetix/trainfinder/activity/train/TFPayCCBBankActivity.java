/*
 * Runs a three-step card payment form that uses a CcbPresenter obtained from ControlFactory with
 * id 8. In step 1 the user enters card text and an image code; in step 2, the last four phone
 * digits; in step 3, an SMS code. Each button hands its input to the presenter. The presenter
 * answers through payCCBStep1Back, payCCBStep2Back and payCCBStep3Back, which either advance the
 * step or show the error tips. The current step is kept only in view visibility, which handleBack
 * reads to choose between rewinding and leaving.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.presenter.CcbPresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.ui.view.CcbPayView;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

public class TFPayCCBBankActivity extends BaseActivity implements View.OnClickListener, CcbPayView {

    private EditText last4CardNoEdit;
    private EditText verifyEdit;
    private TFVerifyCodeView verifyCodeView;
    private Button payButton;
    private boolean payStarted = false;
    
    private Button payButtonStep2;
    private Button payButtonStep3;
    private LinearLayout firstStepLayout;
	private LinearLayout secondStepLayout;
	
	private TextView cardNumText;
	private TextView moneyText;
	private EditText last4PhoneEdit;
	private EditText smsCodeEdit;
	private LinearLayout last4PhoneLayout;
	private LinearLayout smsCodeLayout;

    /**
     * Shown or hidden, with new text, by ccbPayTipsShowContent.
     */
    private TextView tipsView;

	@Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_bank_pay_unionpay_ccb_activity);
        initViews();
        // The form is put on step 1 before the presenter is asked for pay info.
        showStep(1);

        ((CcbPresenter) presenter).loadPayInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.ccb_bank_pay_title).findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_ccb_bank_pay_title);
        last4CardNoEdit = (EditText) findViewById(R.id.last_4_card_no_text);
        verifyEdit = (EditText) findViewById(R.id.verify_text);
        verifyCodeView = (TFVerifyCodeView) findViewById(R.id.tf_ccb_pay_verify_code);
        verifyCodeView.setOnClickListener(this);
        payButton = (Button) findViewById(R.id.cmb_pay_button);
        payButton.setOnClickListener(this);
        payButtonStep2 = (Button) findViewById(R.id.cmb_pay_button_2_step);
        payButtonStep2.setOnClickListener(this);
        payButtonStep3 = (Button) findViewById(R.id.cmb_pay_button_3_step);
        payButtonStep3.setOnClickListener(this);

        firstStepLayout = (LinearLayout) findViewById(R.id.ccb_first_step);
        secondStepLayout = (LinearLayout) findViewById(R.id.ccb_second_step);
        cardNumText = (TextView) findViewById(R.id.card_num_text);
        moneyText = (TextView) findViewById(R.id.money_text);
        last4PhoneEdit = (EditText)findViewById(R.id.ccb_last_4_phone_text);
        smsCodeEdit = (EditText)findViewById(R.id.ccb_sms_code_text);
        last4PhoneLayout = (LinearLayout)findViewById(R.id.ccb_last_4_phone_layout);
        smsCodeLayout = (LinearLayout)findViewById(R.id.ccb_sms_code_layout);

        tipsView = (TextView) findViewById(R.id.pay_ccb_pay_tips_on_rule_view);
	}

    // step 1: card number and verify code; step 2: last 4 phone digits; step 3: SMS code
    private void showStep(int step){
    	// Steps 2 and 3 share secondStepLayout and swap only the phone row, the SMS row and the
    	// button. Any other step value leaves the views as they are.
    	if(step == 1){
    		firstStepLayout.setVisibility(View.VISIBLE);
    		secondStepLayout.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
			payButtonStep2.setVisibility(View.GONE);
			payButtonStep3.setVisibility(View.GONE);
    	}else if(step == 2){
    		firstStepLayout.setVisibility(View.GONE);
    		secondStepLayout.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
			payButtonStep2.setVisibility(View.VISIBLE);
			payButtonStep3.setVisibility(View.GONE);
			last4PhoneLayout.setVisibility(View.VISIBLE);
			smsCodeLayout.setVisibility(View.GONE);
    	}else if(step == 3){
    		firstStepLayout.setVisibility(View.GONE);
    		secondStepLayout.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
			payButtonStep2.setVisibility(View.GONE);
			payButtonStep3.setVisibility(View.VISIBLE);
			last4PhoneLayout.setVisibility(View.GONE);
			smsCodeLayout.setVisibility(View.VISIBLE);
    	}
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmb_pay_button:
            	// The trimmed text must be at least 16 characters long. The untrimmed text is
            	// sent, together with the image code.
            	if(last4CardNoEdit.getText()!=null && last4CardNoEdit.getText().toString().trim().length()>=16){
            		((CcbPresenter) presenter).submitCardInfo(last4CardNoEdit.getText().toString(), verifyEdit.getText().toString());
            	}else{
            		ToastUtil.showErrorToast(this, getString(R.string.trainfinder2_tips_ccb_input_card_no_error));
            	}
                break;
            case R.id.tf_ccb_pay_verify_code:
                // The view is refreshed, the presenter is asked for a new image, and the typed
                // code is cleared because it belonged to the previous image.
                verifyCodeView.refresh();
                ((CcbPresenter) presenter).refreshVerifyCode();
                verifyEdit.setText("");
                break;
            case R.id.head_back_btn_parent_layout:
                handleBack();
                break;
            case R.id.cmb_pay_button_2_step:
            	// Any non-empty input is sent; its length is not checked.
            	if(last4PhoneEdit.getText()!=null && last4PhoneEdit.getText().length()>0){
            		((CcbPresenter) presenter).submitPhone(last4PhoneEdit.getText().toString());
            	}else{
            		ToastUtil.showErrorToast(this, getString(R.string.trainfinder2_tips_ccb_input_last_4_phone_error));
            	}
            	break;
            case R.id.cmb_pay_button_3_step:
            	// Sent only when the SMS code is not empty.
            	if(smsCodeEdit.getText().toString()!=null && smsCodeEdit.getText().toString().length()>0){
            		((CcbPresenter) presenter).submitSmsCode(smsCodeEdit.getText().toString());
            	}else{
            		ToastUtil.showErrorToast(this, getString(R.string.trainfinder2_tips_ccb_sms_code_null));
            	}
            	break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
    	// From step 2 or 3, back returns to step 1 and stays on this screen.
    	if(secondStepLayout.getVisibility() == View.VISIBLE){
    		showStep(1);
    		return;
    	}
    	
        // An expired order session leaves straight to the order list. Otherwise a dialog asks
        // first, and its cancel button passes no listener, so it only closes the dialog.
        if (TrainOrderSession.isSessionExpired()) {
            TFOrderListFragActivity.start(this);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.trainfinder2_title_dialog_title);
            builder.setMessage(R.string.trainfinder2_tips_sure_qiut_pay_page);
            builder.setPositiveButton(getString(R.string.trainfinder2_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TFOrderListFragActivity.start(TFPayCCBBankActivity.this);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.trainfinder2_cancel), null);
            builder.create().show();
        }
    }

    protected CcbPresenter buildPresenter() {
        return (CcbPresenter) ControlFactory.create(this).getControl(8, this);
    }

    @Override
    public void ccbPayTipsShowContent(boolean resume, String tips) {
        // The flag sets only the visibility; the text is replaced either way.
        tipsView.setVisibility(resume ? View.VISIBLE : View.GONE);
        tipsView.setText(tips);
    }

    @Override
    public void ccbInitError(String tips) {
        ToastUtil.showErrorToast(this, tips);
    }

    @Override
    public void getVerifyCodeDone(Bitmap bitmap) {
        verifyCodeView.showVerfyCode(bitmap);
    }

    @Override
    public void payCCBStep1Back(boolean netWorkSuccess, String tips, String payId) {
        // On success tips is the card number and payId the amount the bank shows.
        if (netWorkSuccess) {
            cardNumText.setText(tips);
            moneyText.setText(payId);
            showStep(2);
        } else if (tips != null) {
            ToastUtil.showErrorToast(this, tips);
        }
    }

    @Override
    public void payCCBStep2Back(boolean resume, String tips) {
        if (resume) {
            // Step 2 succeeded, so the SMS code field is shown next.
            showStep(3);
        } else if (tips != null) {
            ToastUtil.showErrorToast(this, tips);
        }
    }

    @Override
    public void payCCBStep3Back(boolean resume, String tips) {
        if (resume) {
            // The last step succeeded, so the order list opens and this form closes.
            TFOrderListFragActivity.start(this);
            finish();
        } else if (tips != null) {
            ToastUtil.showErrorToast(this, tips);
        }
    }

}
