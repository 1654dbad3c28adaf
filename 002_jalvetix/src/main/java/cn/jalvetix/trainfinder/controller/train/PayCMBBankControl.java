/*
 * Runs the CMB card payment page. initCmb starts the bank init action and decides on the tip text,
 * and getVerifyCode refreshes the verification image. payCMB writes the form fields into the
 * static ActionHelper.mDataSource, checks them, and starts the pay action only when every check
 * passes. onHttpDownLoadDone chooses a branch by the running action's result key and reports to
 * the IPayCMBBankControlBack view. After each pay result, the order list control gets a resign
 * notice.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.trainfinder.control.presenter.CmbPresenter;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontroller.train.IPayCMBBankControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IPayCMBBankControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.rules.DataItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.List;

public class PayCMBBankControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, IPayCMBBankControl, CmbPresenter, IOrderListIkaControlBack{
    
    /**
     * View callback that receives the verification image, parameter errors and the pay outcome.
     */
    private IPayCMBBankControlBack mIPayCMBBankControlBack;
    /**
     * Order list control, used only for the resign notice after the pay action.
     */
    private IOrderListIkaControl mIkaControl;
    
    /** Built by ControlFactory for the card form, a CmbPayView. */
    public PayCMBBankControl(ControlHost host) {
        // The host must implement IControlBack and also IPayCMBBankControlBack, or a cast in the
        // next constructor throws ClassCastException.
        this((IControlBack) host);
    }

    public PayCMBBankControl(IControlBack iPayCMBBankControlBack) {
        mIPayCMBBankControlBack = (IPayCMBBankControlBack)iPayCMBBankControlBack;
        // Requests controller 36 with this object as its callback, hence the
        // IOrderListIkaControlBack interface; the cast requires an IOrderListIkaControl.
        mIkaControl = (IOrderListIkaControl)ControlLoader.getInstance(ContextSaveUtils.getAppContext()).getController(36, this);
    }

    @Override
    public void initCmb() {
        mActionHelper.runHandAction("action_init_bank_pay");
        // A missing config item or "N" hides the tips; any other value is shown as the tip
        // message.
        String cmbTips = ActionHelper.mConfigStorage.getConfigItem("pay_ika_tips_in_cmb_page");
        if (null != cmbTips && !"N".equals(cmbTips)) {
            mIPayCMBBankControlBack.cmbTipsShowMsg(true, cmbTips);
        } else{
            mIPayCMBBankControlBack.cmbTipsShowMsg(false, null);
        }
    }

    @Override
    public void getVerifyCode() {
        // The result is handled by the verify-code branch of onHttpDownLoadDone, which accepts
        // this key as well as "action_get_verify_code".
        mActionHelper.runHandAction("action_get_refresh_verify_code");
    }

    @Override
    public void payCMB(boolean isCreditCard, String mobile, String last4CardNo, String verifyCode) {
        // Clears the old inputs, the old verification image and both pay result keys, so the
        // handler cannot report an earlier attempt.
        notUsedInPage();
    	
        DataItem temp = new DataItem();
        // The command number is copied from one of two init results, chosen by card type; if the
        // chosen value is not an available string, the first check below fails.
        if (isCreditCard) {
            temp.setStringData(ActionHelper.mDataSource.getDataItemString("res_cmb_init_cmd_no_credit_card"));
        } else{
            temp.setStringData(ActionHelper.mDataSource.getDataItemString("res_cmb_init_cmd_no_net_pay"));
        }
        
        ActionHelper.mDataSource.putDataItem("key_cmb_init_cmd_no", temp);
        
        temp = new DataItem();
        temp.setStringData(mobile);
        ActionHelper.mDataSource.putDataItem("key_cmb_init_mobile_no", temp);
        
        temp = new DataItem();
        temp.setStringData(last4CardNo);
        ActionHelper.mDataSource.putDataItem("key_cmb_init_card_no", temp);
        
        temp = new DataItem();
        temp.setStringData(verifyCode);
        ActionHelper.mDataSource.putDataItem("key_cmb_init_dyna_code", temp);
        
        // 检查参数
        if (!ActionHelper.mDataSource.isAvailableString("key_cmb_init_cmd_no")) {
            // Only the first failing field is reported, in this order: command number, mobile (it
            // must be present and isMoPhone must return 0), card digits, then verification code.
            mIPayCMBBankControlBack.payCMBParamsError("数据错误");
        } else if(!ActionHelper.mDataSource.isAvailableString("key_cmb_init_mobile_no") || StringUtils.isMoPhone(ActionHelper.mDataSource.getDataItemString("key_cmb_init_mobile_no")) != 0) {
            mIPayCMBBankControlBack.payCMBParamsError("请填写正确的手机号");
        } else if(!ActionHelper.mDataSource.isAvailableString("key_cmb_init_card_no")) {
            mIPayCMBBankControlBack.payCMBParamsError("请填写卡号后四位");
        } else if(!ActionHelper.mDataSource.isAvailableString("key_cmb_init_dyna_code")) {
            mIPayCMBBankControlBack.payCMBParamsError("请填写附加码");
        } else{
            // Reached only when all four fields pass, so invalid input never starts the pay
            // action.
            mActionHelper.runHandAction("action_cmd_pay");
        }
    }

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		String key = mActionHelper.getCurrentRunningAction().getActionResultKey();

		// Both the initial and the refresh verify-code actions land in this branch.
		if (null != key && (key.equals("action_get_verify_code") || key.equals("action_get_refresh_verify_code"))) {
			DataItem randCodeData = ActionHelper.mDataSource
					.getDataItem("res_init_bank_verify_code_for_cmb_pay");
			if (null != randCodeData && randCodeData.isStreamDataOK()) {
				Bitmap mVerifyCodeBitmap = BitmapFactory.decodeStream(randCodeData.getInputStreamData());
				mIPayCMBBankControlBack.getVerifyCodeDone(mVerifyCodeBitmap);
			} else{
				// A missing or unusable stream still calls back with null, so the view hears of
				// every attempt.
				mIPayCMBBankControlBack.getVerifyCodeDone(null);
			}
		} else if (null != key && key.equals("action_cmd_pay")) {
			// The general pay result is tried first and the success result second; either counts
			// as success only if it contains the configured string, and a missing config item
			// always counts as failure.
			String cmbPaySuccessString = ActionHelper.mConfigStorage.getConfigItem("cmb_pay_success_remain_info_contain");
			DataItem payResData = ActionHelper.mDataSource.getDataItem("res_cmb_init_pay_result");
			DataItem paySuccessResData = ActionHelper.mDataSource.getDataItem("res_cmb_init_pay_success_result");
			if (null != payResData && payResData.isStringOK()) {
				if (null != cmbPaySuccessString && payResData.getStringData().contains(cmbPaySuccessString)) {
					mIPayCMBBankControlBack.payCMBDone(true, payResData.getStringData());
				} else {
					mIPayCMBBankControlBack.payCMBDone(false, payResData.getStringData());
				}
			} else if(null != paySuccessResData && paySuccessResData.isStringOK()) {
				if (null != cmbPaySuccessString && paySuccessResData.getStringData().contains(cmbPaySuccessString)) {
					mIPayCMBBankControlBack.payCMBDone(true, paySuccessResData.getStringData());
				} else {
					mIPayCMBBankControlBack.payCMBDone(false, paySuccessResData.getStringData());
				}
			}else{
				// When both result keys are empty, a fixed failure text is sent that tells the
				// user to check the order to see the pay status.
				mIPayCMBBankControlBack.payCMBDone(false, "获取支付结果失败!您可以通过订单功能查看支付状态");
			}
			
			// Runs after every pay result, whatever the outcome.
			noticeIkaResign();
		}
	}

    @Override
	protected String initActionHelperActionListKey() {
		// Key of the action list used for this control's action helper.
		return "list_action_cmb_bank_pay";
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// Returns this object as the download listener, so onHttpDownLoadDone handles the action
		// results.
		return this;
	}
	
	private void notUsedInPage() {
        // Clears the four form keys that payCMB writes next, along with the image and pay results
        // that the handler reads.
        ActionHelper.mDataSource.removeByKey("key_cmb_init_cmd_no");
        ActionHelper.mDataSource.removeByKey("key_cmb_init_mobile_no");
        ActionHelper.mDataSource.removeByKey("key_cmb_init_card_no");
        ActionHelper.mDataSource.removeByKey("key_cmb_init_dyna_code");
        
        ActionHelper.mDataSource.removeByKey("res_init_bank_verify_code_for_cmb_pay");
        ActionHelper.mDataSource.removeByKey("res_cmb_init_pay_result");
        ActionHelper.mDataSource.removeByKey("res_cmb_init_pay_success_result");
	}

	@Override
	public void getOrderStatusBack(List<TFOrderStatusIkaItem> orderStatusList) { }
	
	private void noticeIkaResign() {
		// Reads the resign values from the shared store, which this class never writes, and passes
		// them with the fixed code "3".
		String sequenceNo = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_order_no");
        String ticketKey = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_ticket_key");
        String returnMoney = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_return_money");
        String payMoney = ActionHelper.mDataSource.getDataItemString("key_ika_notice_resign_need_pay_money");
        mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "3", returnMoney, payMoney);
	}

}
