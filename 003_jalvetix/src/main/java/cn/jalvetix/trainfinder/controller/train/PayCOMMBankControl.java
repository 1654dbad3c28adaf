/*
 * Drives the COMM bank web payment by storing user input in the static, shared
 * ActionHelper.mDataSource under fixed keys and then starting a named hand action on
 * mActionHelper. Each request method first removes the result keys that its outcome is judged
 * from, so a value left from an earlier attempt cannot be read as the current answer. When an
 * action's HTTP work finishes, onHttpDownLoadDone picks a branch by the running action's result
 * key. It reads the response values back from the same data source, compares them with marker
 * strings from mConfigStorage, and reports through mIPayCOMMBankControlBack. The card-number
 * result's second flag tells the caller whether the first-time pay form (payCOMMfirstNetPay) or
 * the common pay form (payCOMMcommonNetPay) applies.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontroller.train.IPayCOMMBankControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IPayCOMMBankControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.List;

/**
 * @ClassName: PayCOMMBankControl
 * @Description: Drives the comm bank web payment: card number, sms code and net pay submission
 */
public class PayCOMMBankControl extends BaseControl implements NetworkManager.OnHttpDownloadListener,
    IPayCOMMBankControl, IOrderListIkaControlBack {

    /**
     * Receives every result of this control, whether from init, card number, SMS code or either
     * pay submission; it is cast from the constructor argument.
     */
    private IPayCOMMBankControlBack mIPayCOMMBankControlBack;

    /**
     * Controller obtained from ControlLoader with this object as its callback; in the code shown
     * it is called only from noticeIkaResign.
     */
    private IOrderListIkaControl mIkaControl;

    public PayCOMMBankControl(IControlBack iPayCOMMBankControlBack) {
        // The cast throws ClassCastException if the caller passes an IControlBack that is not an
        // IPayCOMMBankControlBack.
        mIPayCOMMBankControlBack = (IPayCOMMBankControlBack) iPayCOMMBankControlBack;
        // Passing this as the callback is why the class implements IOrderListIkaControlBack; the
        // returned controller is cast, so a different type would throw ClassCastException here.
        mIkaControl = (IOrderListIkaControl) ControlLoader.getInstance(ContextSaveUtils.getAppContext())
            .getController(36, this);
    }

    // init comm bank
    @Override
    public void commInit() {
        // remove old data
        ActionHelper.mDataSource.removeByKey("res_request_comm_net_first_time_base_order_info");
        // These three keys are exactly what the action_request_comm_net_first_time branch of
        // onHttpDownLoadDone reads, so clearing them first makes its null checks reflect only this
        // run.
        ActionHelper.mDataSource.removeByKey(
            "res_request_comm_net_first_time_param_pair_for_comm_request");
        ActionHelper.mDataSource.removeByKey("res_request_comm_net_first_time_error_message");
        // Returns at once; the outcome arrives later through onHttpDownLoadDone and commInitBack.
        mActionHelper.runHandAction("action_init_bank_pay");
    }

    // submit card no
    @Override
    public void payCOMMsubmitCardNo(String cardNum) {
        notUsedInPage();
        // remove old data
        ActionHelper.mDataSource.removeByKey("res_request_comm_submit_card_no_all_info_for_judge");
        // These are the five keys the card-number branch of onHttpDownLoadDone reads; clearing
        // them means a missing field afterwards was absent from this response, not left over.
        ActionHelper.mDataSource.removeByKey("res_request_comm_submit_card_no_error_message");
        ActionHelper.mDataSource
            .removeByKey("res_request_comm_submit_card_no_usefull_info_for_show_first_net_pay");
        ActionHelper.mDataSource
            .removeByKey("res_request_comm_submit_card_no_usefull_info_for_show_common_net_pay");
        ActionHelper.mDataSource
            .removeByKey("res_request_comm_submit_card_no_key_board_img_url_for_show");
        // The card number is stored before runHandAction so it is already present when the action
        // starts.
        DataItem temp = DataItem.getStringDataItem(cardNum);
        ActionHelper.mDataSource.putDataItem("key_unionpay_comm_step_1_card_no", temp);
        mActionHelper.runHandAction("action_request_comm_submit_card_no");
    }

    // get sms code
    @Override
    public void payCOMMgetSMScode() {
        // remove old data
        ActionHelper.mDataSource.removeByKey("res_request_comm_get_sms_code_result");
        // Success is later judged by whether this key's text contains a configured marker string.
        mActionHelper.runHandAction("action_request_comm_get_sms_code");
    }

    // first time do net pay
    @Override
    public void payCOMMfirstNetPay(String certNo, String dateLimit, String cardCvv, String safeCheckInfo,
            String cardPassword, String smsCode) {

        // Every field must be at least two characters long. For example, smsCode "5" has length 1,
        // so no data is touched, no request is sent and only the toast shows. A null argument
        // throws NullPointerException at length().
        if (certNo.length() > 1 && dateLimit.length() > 1 && cardCvv.length() > 1 && safeCheckInfo.length() > 1
            && cardPassword.length() > 1 && smsCode.length() > 1) {

            // remove old results
            ActionHelper.mDataSource.removeByKey("res_request_comm_submit_first_net_pay_success");
            // All old results are cleared so that the result branch cannot mistake the previous
            // attempt's success or error text for this one.
            ActionHelper.mDataSource
                .removeByKey("res_request_comm_submit_first_net_pay_error_message_when_gbk_back");
            // In the result branch this detail message takes priority over the base error message
            // above.
            ActionHelper.mDataSource
                .removeByKey("res_request_comm_submit_first_net_pay_error_message_when_gbk_back_more_detail");

            // All six inputs go under first_net_pay keys; the CVV is stored under the cvv2 key.
            DataItem cerNoData = DataItem.getStringDataItem(certNo);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_cert_no",
                cerNoData);
            DataItem dateLimitData = DataItem.getStringDataItem(dateLimit);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_card_date",
                dateLimitData);
            DataItem cvv2Data = DataItem.getStringDataItem(cardCvv);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_cvv2",
                cvv2Data);
            DataItem safeCheckInfoData = DataItem.getStringDataItem(safeCheckInfo);
            ActionHelper.mDataSource.putDataItem(
                "key_request_comm_submit_first_net_pay_safe_message", safeCheckInfoData);
            DataItem smsCodeData = DataItem.getStringDataItem(smsCode);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_sms_code",
                smsCodeData);
            DataItem cardPasswordData = DataItem.getStringDataItem(cardPassword);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_password",
                cardPasswordData);
            // The return skips the toast, which is meant only for the rejected-input path.
            mActionHelper.runHandAction("action_request_comm_submit_first_net_pay");
            return;
        }
        // Reached when any field is shorter than two characters. It shows a toast asking the user
        // to fill in every field and starts no action.
        DialogUtils.showToast(mActivityContext, "请完整填写所有信息！");
    }

    // common net pay
    @Override
    public void payCOMMcommonNetPay(String dateLimit, String cardPassword, String smsCode) {

        // The common flow applies the same two-character rule but needs only date, password and
        // SMS code, with no certificate, CVV or safety info.
        if (dateLimit.length() > 1 && cardPassword.length() > 1 && smsCode.length() > 1) {

            // remove old results
            ActionHelper.mDataSource.removeByKey("res_request_comm_submit_common_net_pay_success");
            ActionHelper.mDataSource
                .removeByKey("res_request_comm_submit_common_net_pay_error_message_when_gbk_back");
            ActionHelper.mDataSource
                .removeByKey("res_request_comm_submit_common_net_pay_error_message_when_gbk_back_more_detail");

            // The common flow reuses the first_net_pay key names for date, SMS code and password.
            // These writes overwrite values left by a first-time attempt, and the action name
            // alone tells the flows apart.
            DataItem dateLimitData = DataItem.getStringDataItem(dateLimit);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_card_date",
                dateLimitData);
            DataItem smsCodeData = DataItem.getStringDataItem(smsCode);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_sms_code",
                smsCodeData);
            DataItem cardPasswordData = DataItem.getStringDataItem(cardPassword);
            ActionHelper.mDataSource.putDataItem("key_request_comm_submit_first_net_pay_password",
                cardPasswordData);
            // The result is judged in the action_request_comm_submit_common_net_pay branch of
            // onHttpDownLoadDone.
            mActionHelper.runHandAction("action_request_comm_submit_common_net_pay");
            return;
        }
        // This is the same rejection path as the first-time flow: a toast, and no request.
        DialogUtils.showToast(mActivityContext, "请完整填写所有信息！");
    }

    @Override
    protected String initActionHelperActionListKey() {
        // Key of the action list that the base control uses to set up mActionHelper for this
        // control.
        return "list_action_unionpay_comm_pay";
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        // Returning this routes HTTP completions for those actions to onHttpDownLoadDone below.
        return this;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Dispatch depends only on the current action's result key; taskId and result are not
        // read, and all response data comes from mDataSource.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
        // At most one branch matches; a null key or any other action key falls through with no
        // callback.
        if (key != null && key.equals("action_request_comm_net_first_time")) {

            DataItem baseInfoData = ActionHelper.mDataSource
                .getDataItem("res_request_comm_net_first_time_base_order_info");
            // Success needs a string array under the base info key. If it has fewer than 11
            // entries, commInitBack is still called with true but with empty text.
            if (baseInfoData != null && baseInfoData.isStringArrayOK()) {
                StringBuilder sb = new StringBuilder();
                String[] baseInfoArr = baseInfoData.getStringArrayData();
                // 成功
                if (baseInfoArr != null && baseInfoArr.length >= 11) {
                    // Builds four blocks separated by blank lines: the order-number label plus
                    // entry 3, then 4+5, then 6+7, then 8+9+10; entries 0 to 2 are not shown.
                    sb.append("订单号：").append(baseInfoArr[3]).append("\n\n");
                    sb.append(baseInfoArr[4]).append(baseInfoArr[5]).append("\n\n");
                    sb.append(baseInfoArr[6]).append(baseInfoArr[7]).append("\n\n");
                    sb.append(baseInfoArr[8]).append(baseInfoArr[9]).append(baseInfoArr[10]);
                }
                mIPayCOMMBankControlBack.commInitBack(true, sb.toString());
            } else {
                // If there is neither base info nor an error string, no callback is made and the
                // caller hears nothing for this init.
                DataItem errorData = ActionHelper.mDataSource
                    .getDataItem("res_request_comm_net_first_time_error_message");
                if (errorData != null && errorData.isStringOK()) {
                    mIPayCOMMBankControlBack.commInitBack(false, errorData.getStringData());
                }
            }
            // Only this branch returns explicitly; the others simply reach the end of the method.
            return;
        } else if (key != null && key.equals("action_request_comm_submit_card_no")) {
            // judge if first net pay or common net pay
            String judgeData = ActionHelper.mDataSource
                .getDataItemString("res_request_comm_submit_card_no_all_info_for_judge");
            String errorMsg = ActionHelper.mDataSource
                .getDataItemString("res_request_comm_submit_card_no_error_message");
            String judgeFirstPayConfig = ActionHelper.mConfigStorage
                .getConfigItem("pay_bank_comm_judge_if_first_net_pay_string");
            String judgeCommonPayConfig = ActionHelper.mConfigStorage
                .getConfigItem("pay_bank_comm_judge_if_common_net_pay_string");
            String[] baseInfoForShowFirstNetPay = ActionHelper.mDataSource
                .getDataItemStringArray("res_request_comm_submit_card_no_usefull_info_for_show_first_net_pay");
            String[] baseInfoForShowCommonNetPay = ActionHelper.mDataSource
                .getDataItemStringArray("res_request_comm_submit_card_no_usefull_info_for_show_common_net_pay");
            String keyBoardBtnUrlArr[] = ActionHelper.mDataSource
                .getDataItemStringArray("res_request_comm_submit_card_no_key_board_img_url_for_show");

            // The first-time marker is tested first, so a response containing both markers is
            // treated as first-time pay.
            if (judgeData != null && judgeData.contains(judgeFirstPayConfig)) {
                StringBuilder sb = new StringBuilder();
                // Shows entries 0 and 8 when there are at least 9; with fewer, success is still
                // reported with empty text.
                if (baseInfoForShowFirstNetPay != null && baseInfoForShowFirstNetPay.length >= 9) {
                    sb.append(baseInfoForShowFirstNetPay[0]).append("\n\n");
                    sb.append(baseInfoForShowFirstNetPay[8]);
                }
                // The second flag, true, selects the first-time form; the keyboard image URLs are
                // passed as read and may be null.
                mIPayCOMMBankControlBack.payCOMMsubmitCardNoBack(true, true, sb.toString(), keyBoardBtnUrlArr);
            } else if (judgeData != null && judgeData.contains(judgeCommonPayConfig)) {
                StringBuilder sb = new StringBuilder();
                // Needs at least 4 entries and shows entries 0, 2 and 3; entry 1 is skipped.
                if (baseInfoForShowCommonNetPay != null && baseInfoForShowCommonNetPay.length >= 4) {
                    sb.append(baseInfoForShowCommonNetPay[0]).append("\n\n");
                    sb.append(baseInfoForShowCommonNetPay[2]).append("\n\n");
                    sb.append(baseInfoForShowCommonNetPay[3].replace("密码： (", "").replace(")\u00a0\u00a0,", "")
                        .replace(")", ""));
                }
                mIPayCOMMBankControlBack.payCOMMsubmitCardNoBack(true, false, sb.toString(), keyBoardBtnUrlArr);
            } else {
                // When neither marker matches, the response's own error text is preferred, then a
                // generic failure text; keyboard URLs are null on failure.
                if (errorMsg != null) {
                    mIPayCOMMBankControlBack.payCOMMsubmitCardNoBack(false, false, errorMsg, null);
                } else {
                    mIPayCOMMBankControlBack.payCOMMsubmitCardNoBack(false, false, "支付失败！", null);
                }
            }
        } else if (key != null && key.equals("action_request_comm_get_sms_code")) {
            // judge if send sms code success
            String sendSmsResConfig = ActionHelper.mConfigStorage
                .getConfigItem("pay_bank_comm_judge_if_send_sms_code_success_string");
            String sendSmsResString = ActionHelper.mDataSource
                .getDataItemString("res_request_comm_get_sms_code_result");
            // Both outcomes pass back the configured marker string, not the response text.
            if (sendSmsResString != null && sendSmsResString.contains(sendSmsResConfig)) {
                mIPayCOMMBankControlBack.sendSmsCodeBack(true, sendSmsResConfig);
            } else {
                mIPayCOMMBankControlBack.sendSmsCodeBack(false, sendSmsResConfig);
            }
        } else if (key != null && key.equals("action_request_comm_submit_first_net_pay")) {
            // judge if pay success
            String payResSuccessString = ActionHelper.mDataSource
                .getDataItemString("res_request_comm_submit_first_net_pay_success");
            // Success needs both strings non-null and the response containing the configured text;
            // the full response string is then handed to the callback.
            String payConSuccessString = ActionHelper.mConfigStorage
                .getConfigItem("pay_bank_comm_judge_if_request_comm_submit_first_net_pay_success");

            // 支付成功
            if (payResSuccessString != null && payConSuccessString != null
                && payResSuccessString.contains(payConSuccessString)) {
                mIPayCOMMBankControlBack.payCOMMfirstNetPayBack(true, payResSuccessString);
            } else {
                String payResErrorString = ActionHelper.mDataSource
                    .getDataItemString("res_request_comm_submit_first_net_pay_error_message_when_gbk_back");
                String payResErrorDetailString = ActionHelper.mDataSource
                    .getDataItemString("res_request_comm_submit_first_net_pay_error_message_when_gbk_back_more_detail");
                // 支付失败
                if (payResErrorDetailString != null) {
                    // Failure text is chosen in the order detail message, then base message, then
                    // generic failure text.
                    mIPayCOMMBankControlBack.payCOMMfirstNetPayBack(false, payResErrorDetailString);
                } else if (payResErrorString != null) {
                    mIPayCOMMBankControlBack.payCOMMfirstNetPayBack(false, payResErrorString);
                } else {
                    mIPayCOMMBankControlBack.payCOMMfirstNetPayBack(false, "支付失败！");
                }
            }
        } else if (key != null && key.equals("action_request_comm_submit_common_net_pay")) {
            // judge if pay success
            String commonPaySuccessResString = ActionHelper.mDataSource
                .getDataItemString("res_request_comm_submit_common_net_pay_success");
            String commonPayErrorResBaseString = ActionHelper.mDataSource
                .getDataItemString("res_request_comm_submit_common_net_pay_error_message_when_gbk_back");
            String commonPayErrorResDetailString = ActionHelper.mDataSource
                .getDataItemString("res_request_comm_submit_common_net_pay_error_message_when_gbk_back_more_detail");
            String commonPaySuccessConfig = ActionHelper.mConfigStorage
                .getConfigItem("pay_bank_comm_judge_if_request_comm_submit_common_net_pay_success");
            // 支付成功
            if (commonPaySuccessResString != null && commonPaySuccessConfig != null
                && commonPaySuccessResString.contains(commonPaySuccessConfig)) {
                // The checks run in the same order as the first-time flow: configured success
                // marker, then detail error, then base error, then generic text.
                mIPayCOMMBankControlBack.payCOMMcommonNetPayBack(true, commonPaySuccessResString);
            } else if (commonPayErrorResDetailString != null) {
                // 支付失败
                mIPayCOMMBankControlBack.payCOMMcommonNetPayBack(false, commonPayErrorResDetailString);
            } else if (commonPayErrorResBaseString != null) {
                mIPayCOMMBankControlBack.payCOMMcommonNetPayBack(false, commonPayErrorResBaseString);
            } else {
                mIPayCOMMBankControlBack.payCOMMcommonNetPayBack(false, "支付失败！");
            }
        }
    }

    private void notUsedInPage() {

    }

    @Override
    public void getOrderStatusBack(List<TFOrderStatusIkaItem> orderStatusList) {

    }

    /**
     * Reads four values stored under key_ika_notice_resign keys and forwards them, with the fixed
     * argument "3", to notifyIkaResignTicket; any value not yet stored is passed as whatever
     * getDataItemString returns.
     */
    private void noticeIkaResign() {
        String sequenceNo = ActionHelper.mDataSource
            .getDataItemString("key_ika_notice_resign_order_no");
        String ticketKey = ActionHelper.mDataSource
            .getDataItemString("key_ika_notice_resign_ticket_key");
        String returnMoney = ActionHelper.mDataSource
            .getDataItemString("key_ika_notice_resign_return_money");
        String payMoney = ActionHelper.mDataSource
            .getDataItemString("key_ika_notice_resign_need_pay_money");
        mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "3", returnMoney,
            payMoney);
    }
}
