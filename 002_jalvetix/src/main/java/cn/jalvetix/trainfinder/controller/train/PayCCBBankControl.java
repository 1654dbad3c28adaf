/*
 * Drives the three-step CCB card payment page. Each public method writes the user's input into the
 * static ActionHelper.mDataSource store under fixed keys and then starts a named action.
 * onHttpDownLoadDone reads the result keys for whichever action is running and reports them to the
 * IPayCCBBankControlBack view callback. Because that store is shared static state, keys left by an
 * earlier attempt are removed before the step that reads them runs again. After the step 3 result,
 * the order list control also gets a resign notice through noticeIkaResign.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.trainfinder.control.presenter.CcbPresenter;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontroller.train.IPayCCBBankControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IPayCCBBankControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.rules.DataItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.List;

public class PayCCBBankControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, IPayCCBBankControl, CcbPresenter, IOrderListIkaControlBack{
    
    /**
     * View callback that receives every init, verify-code and step result; it comes from the host
     * passed to the constructor.
     */
    private IPayCCBBankControlBack mIPayCCBBankControlBack;
    /**
     * Order list control, used here only to send the resign notice after step 3.
     */
    private IOrderListIkaControl mIkaControl;
    
    /** Built by ControlFactory for the card form, a CcbPayView. */
    public PayCCBBankControl(ControlHost host) {
        // The host must implement IControlBack, and the next constructor also needs it to be an
        // IPayCCBBankControlBack, or a ClassCastException is thrown.
        this((IControlBack) host);
    }

    public PayCCBBankControl(IControlBack iPayCCBBankControlBack) {
        mIPayCCBBankControlBack = (IPayCCBBankControlBack)iPayCCBBankControlBack;
        // Requests controller 36 from ControlLoader with this object as its callback, which is why
        // the class implements IOrderListIkaControlBack; the cast requires that controller to be
        // an IOrderListIkaControl.
        mIkaControl = (IOrderListIkaControl)ControlLoader.getInstance(ContextSaveUtils.getAppContext()).getController(36, this);
    }

    @Override
    public void ccbInit() {
        // Clears the init results of an earlier run so that the handler and later steps cannot
        // read values left in the shared store.
        ActionHelper.mDataSource.removeByKey("res_init_bank_for_unionpay_ccb_bank_request");
        ActionHelper.mDataSource.removeByKey("res_unionpay_ccb_bank_param_pair_for_ccb_request");
        ActionHelper.mDataSource.removeByKey("res_unionpay_ccb_trans_number");
        
        mActionHelper.runHandAction("action_init_bank_pay");
        // A missing config item or the literal "N" hides the tip box, so "N" gives
        // ccbPayTipsShowContent(false, null); any other value is shown as the tip text.
        String ccbTips = ActionHelper.mConfigStorage.getConfigItem("pay_ika_tips_in_ccb_page");
        if (null != ccbTips && !"N".equals(ccbTips)) {
        	mIPayCCBBankControlBack.ccbPayTipsShowContent(true, ccbTips);
        } else{
        	mIPayCCBBankControlBack.ccbPayTipsShowContent(false, null);
        }
    }

    @Override
    public void getVerifyCode() {
        // The image reaches the view from onHttpDownLoadDone when the running action's result key
        // is "action_get_ccb_verify_code".
        mActionHelper.runHandAction("action_prepare_get_refresh_ccb_verify_code");
    }

    @Override
    public void payCCBStep1(String cardNum, String verifyCode) {
    	// Drops the previous step 1 inputs and results first, so a retry cannot report the last
    	// attempt's card or amount.
    	notUsedInPage();
    	
    	DataItem temp = new DataItem();
    	temp.setStringData(cardNum);
    	ActionHelper.mDataSource.putDataItem("key_uniompay_ccb_bank_pay_card_num", temp);
    	
    	temp = new DataItem();
    	temp.setStringData(verifyCode);
    	ActionHelper.mDataSource.putDataItem("key_uniompay_ccb_bank_pay_verify_code", temp);
    	
    	temp = new DataItem();
    	// Builds a grouped display form of the card number. cardNum must have at least 16
    	// characters or substring throws, and a null cardNum throws NullPointerException; for
    	// example "1234567890123456" becomes "1234 5678 9012 3456".
    	StringBuilder sbCardNum = new StringBuilder();
    	sbCardNum.append(cardNum.substring(0, 4)).append(" ")
    		.append(cardNum.substring(4, 8)).append(" ")
    		.append(cardNum.substring(8, 12)).append(" ")
    		.append(cardNum.substring(12, 16));
    	// Characters past the sixteenth are joined to the last group with no space, so
    	// "1234567890123456789" becomes "1234 5678 9012 3456789".
    	if (cardNum.length() > 16) {
    		sbCardNum.append(cardNum.substring(16, cardNum.length()));
    	}
    	temp.setStringData(sbCardNum.toString());
    	ActionHelper.mDataSource.putDataItem("key_uniompay_ccb_bank_pay_card_num_a65", temp);
    	
        mActionHelper.runHandAction("action_ccb_pay_at_last_1_step");
    }

    @Override
    public void payCCBStep2(String last4CardNo) {
    	// Removes the earlier step 2 message so the handler judges only this attempt.
    	ActionHelper.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_second_step_error_msg");
    	
    	DataItem last4Data = new DataItem();
    	last4Data.setStringData(last4CardNo);
        ActionHelper.mDataSource.putDataItem("key_unionpay_ccb_bank_pay_last_4_phone_num_4_second_step", last4Data);
        
        mActionHelper.runHandAction("action_ccb_pay_at_last_2_step");
    }
    
    @Override
    public void payCCBStep3(String smsCode) {
    	// Wraps the SMS code in a string DataItem and stores it before starting the step 3 action.
    	DataItem sms = DataItem.getStringDataItem(smsCode);
    	ActionHelper.mDataSource.putDataItem("key_unionpay_ccb_bank_pay_sms_code_4_third_step", sms);
        
        mActionHelper.runHandAction("action_ccb_pay_at_last_3_step");
    }

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Chooses a branch by the result key of the action that mActionHelper is running; a null
		// key matches no branch.
		String key = mActionHelper.getCurrentRunningAction().getActionResultKey();

		if (null != key && key.equals("action_init_bank_pay")) {
			// Only a usable error message reaches the view; a successful init sends nothing.
			DataItem errData = ActionHelper.mDataSource.getDataItem("res_unionpay_ccb_bank_init_bank_error_msg");
			if (null != errData && errData.isStringOK()) {
				mIPayCCBBankControlBack.ccbInitError(errData.getStringData());
			}
		} else if (null != key && key.equals("action_get_ccb_verify_code")) {
			DataItem verifyData = ActionHelper.mDataSource.getDataItem("res_ccb_bank_pay_verify_code_stream");
			if (null != verifyData && verifyData.isStreamDataOK()) {
				// The view gets whatever BitmapFactory decodes, which can be null for an
				// undecodable stream; if the stream item is missing, no callback is made.
				Bitmap mVerifyCodeBitmap = BitmapFactory.decodeStream(verifyData.getInputStreamData());
				mIPayCCBBankControlBack.getVerifyCodeDone(mVerifyCodeBitmap);
			}
		} else if (null != key && key.equals("action_ccb_pay_at_last_1_step")) {

			DataItem resCardData = ActionHelper.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_card_num_4_second_step");
			DataItem resMoneyData = ActionHelper.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_money_4_second_step");

			// Success needs both the card and the money strings; otherwise the general pay result
			// message, if present, becomes the failure text, else null is sent.
			if (null != resCardData && resCardData.isStringOK() && null != resMoneyData && resMoneyData.isStringOK()) {
				mIPayCCBBankControlBack.payCCBStep1Back(true, resCardData.getStringData(), resMoneyData.getStringData());
			} else {
				DataItem resData = ActionHelper.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_res");
				if (null != resData && resData.isStringOK()) {

					mIPayCCBBankControlBack.payCCBStep1Back(false, resData.getStringData(), null);
				} else {
					mIPayCCBBankControlBack.payCCBStep1Back(false, null, null);
				}
			}

		} else if (null != key && key.equals("action_ccb_pay_at_last_2_step")) {

			DataItem resStep2PayErrorData = ActionHelper.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_second_step_error_msg");
			if (null != resStep2PayErrorData && resStep2PayErrorData.isStringOK()) {
				
				// Step 2 reports through the error message key: the step succeeds only if that
				// text contains the configured string, so config "SENT" with message "CODE SENT"
				// gives payCCBStep2Back(true, null). A missing config item always gives a failure
				// that carries the message.
				String ccbStep2SuccessString = ActionHelper.mConfigStorage.getConfigItem("bank_list_bank_pay_step_2_success_msg_of_ccb");
				if (null != ccbStep2SuccessString && resStep2PayErrorData.getStringData().contains(ccbStep2SuccessString)) {
					mIPayCCBBankControlBack.payCCBStep2Back(true, null);
				} else {
					mIPayCCBBankControlBack.payCCBStep2Back(false, resStep2PayErrorData.getStringData());
				}

			} else {
				// No message at all is reported as a failure with null text.
				mIPayCCBBankControlBack.payCCBStep2Back(false, null);
			}
		} else if (null != key && key.equals("action_ccb_pay_at_last_3_step")) {
			
			// Uses the same substring test as step 2, but the message is passed to the view
			// whether the step succeeds or fails.
			String ccbPaySuccessString = ActionHelper.mConfigStorage.getConfigItem("ccb_pay_success_remain_info_contain");
			DataItem pay3stepData = ActionHelper.mDataSource.getDataItem("res_unionpay_ccb_bank_pay_3_step_result_msg");
			if (null != pay3stepData && pay3stepData.isStringOK()) {
				if (null != ccbPaySuccessString && pay3stepData.getStringData().contains(ccbPaySuccessString)) {
					mIPayCCBBankControlBack.payCCBStep3Back(true, pay3stepData.getStringData());
				} else {
					mIPayCCBBankControlBack.payCCBStep3Back(false, pay3stepData.getStringData());
				}
			} else{
				mIPayCCBBankControlBack.payCCBStep3Back(false, null);
			}
			
			// Sits outside the result test, so the order list control is notified after every step
			// 3 result, success or failure.
			noticeIkaResign();
		}
	}

	@Override
	protected String initActionHelperActionListKey() {
		// Key of the action list used for this control's action helper.
		return "list_action_unionpay_ccb_pay";
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// Returns this object as the download listener, so onHttpDownLoadDone above handles the
		// action results.
		return this;
	}
	
	private void notUsedInPage() {
        // Clears both the inputs that payCCBStep1 is about to write and the results that its
        // handler reads.
        ActionHelper.mDataSource.removeByKey("key_uniompay_ccb_bank_pay_card_num");
        ActionHelper.mDataSource.removeByKey("key_uniompay_ccb_bank_pay_verify_code");
        ActionHelper.mDataSource.removeByKey("key_uniompay_ccb_bank_pay_card_num_a65");
        
    	ActionHelper.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_card_num_4_second_step");
    	ActionHelper.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_money_4_second_step");
    	ActionHelper.mDataSource.removeByKey("res_unionpay_ccb_bank_pay_res");
	}

	@Override
	public void getOrderStatusBack(List<TFOrderStatusIkaItem> orderStatusList) { }
	
	private void noticeIkaResign() {
		// Reads the four resign values from the shared store, which this class never writes, and
		// passes them on with the fixed code "3".
		String sequenceNo = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_order_no");
        String ticketKey = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_ticket_key");
        String returnMoney = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_return_money");
        String payMoney = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_need_pay_money");
        mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "3", returnMoney, payMoney);
	}

}
