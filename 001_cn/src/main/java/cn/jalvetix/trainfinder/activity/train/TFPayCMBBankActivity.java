/*
 * Runs a one-page card payment form backed by a CmbPresenter obtained from ControlFactory with id
 * 7. The pay button sends the card type, mobile number, last-four field and image code to the
 * presenter, exactly as typed. The presenter reports back through payCMBParamsError for input
 * errors, getVerifyCodeDone for the code image and payCMBDone for the result. The radio group
 * keeps isCreditCard current, and the pay button reads it.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.presenter.CmbPresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.ui.view.CmbPayView;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

public class TFPayCMBBankActivity extends BaseActivity implements View.OnClickListener, CmbPayView {

	private final String TAG = TFPayCMBBankActivity.class.getSimpleName(); 
    private EditText mobileEdit;
    private EditText last4CardEdit;
    private EditText verifyEdit;
    private TFVerifyCodeView verifyCodeView;
    private Button payButton;
    /**
     * Stays true until the user picks another radio button.
     */
    private boolean isCreditCard = true;
    private RadioGroup cardTypeGroup;
    
    private TextView tipsView;

	@Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_bank_pay_activity);
        initViews();

        ((CmbPresenter) presenter).loadPayInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.login_title).findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_cmb_bank_pay_title);
        mobileEdit = (EditText) findViewById(R.id.mobile_text);
        last4CardEdit = (EditText) findViewById(R.id.last_4_card_no_text);
        verifyEdit = (EditText) findViewById(R.id.verify_text);
        verifyCodeView = (TFVerifyCodeView) findViewById(R.id.tf_cmb_pay_verify_code);
        verifyCodeView.setOnClickListener(this);
        payButton = (Button) findViewById(R.id.cmb_pay_button);
        payButton.setOnClickListener(this);
        cardTypeGroup = (RadioGroup) findViewById(R.id.radioGroup_cmb_card_type);
        // The listener is a field initialised when the object is constructed, so it is already set
        // by the time onCreate runs.
        cardTypeGroup.setOnCheckedChangeListener(cardTypeListener);
        tipsView = (TextView) findViewById(R.id.pay_cmb_pay_tips_on_rule_view);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tf_cmb_pay_verify_code:
                // The typed code is cleared because a new image replaces the one it was read from.
                verifyCodeView.refresh();
                ((CmbPresenter) presenter).refreshVerifyCode();
                verifyEdit.setText("");
                break;
            case R.id.cmb_pay_button:
                ((CmbPresenter) presenter).submitPayInfo(isCreditCard, mobileEdit.getText().toString(), last4CardEdit.getText().toString(), verifyEdit.getText().toString());
                break;
            case R.id.head_back_btn_parent_layout:
                handleBack();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // An expired order session leaves at once. Otherwise a dialog asks for confirmation, and
        // cancelling keeps the form open.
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
                    TFOrderListFragActivity.start(TFPayCMBBankActivity.this);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.trainfinder2_cancel), null);
            builder.create().show();
        }
    }

    protected CmbPresenter buildPresenter() {
        return (CmbPresenter) ControlFactory.create(this).getControl(7, this);
    }

    RadioGroup.OnCheckedChangeListener cardTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checked id, including -1 when the group is cleared, counts as a non-credit
            // card.
            if (checkedId == R.id.radio_credit_card) {
                isCreditCard = true;
            } else {
                isCreditCard = false;
            }
        }
    };

    @Override
    public void cmbTipsShowMsg(boolean flag, String ret) {
        tipsView.setVisibility(flag ? View.VISIBLE : View.GONE);
        tipsView.setText(ret);
    }

    @Override
    public void payCMBParamsError(String s) {
        ToastUtil.showErrorToast(this, s);
    }

    @Override
    public void getVerifyCodeDone(Bitmap bitmap) {
        // A null bitmap shows the view's load-failure state instead of an image.
        if (bitmap != null) {
            verifyCodeView.showVerfyCode(bitmap);
        } else {
            verifyCodeView.showLoadFail();
        }
    }

    @Override
    public void payCMBDone(boolean netWorkSuccess, String result) {
        // Paid: on to the order list. Otherwise the bank's answer is shown and the form stays.
        if (netWorkSuccess) {
            TFOrderListFragActivity.start(this);
            finish();
        } else {
            ToastUtil.showErrorToast(this, result);
        }
    }

}
