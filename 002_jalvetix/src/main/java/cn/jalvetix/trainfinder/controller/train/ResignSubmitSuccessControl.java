/*
 * Drives the last step of changing a booked ticket: it reads page text and ticket rows from the
 * shared data source, hands them to the page callback, and runs either a pay action or a confirm
 * action when the user goes on. showOrderData picks between confirm-page and success-page keys and
 * turns a flat value array into ticket objects using configured column positions.
 * confirmResignOrPay picks the branch from the server's confirm text, then noticeIkaResign either
 * reports the outcome through the order-list Ika controller or stores amounts for the pay flow.
 * Network results come back through onHttpDownLoadDone, which acts on the result key of the action
 * that just ran.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontroller.train.IResignSubmitSuccessControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IResignSubmitSuccessControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFResignOldTicketItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as page controller, as HTTP download listener for its action helper, and as callback for
 * the order-list Ika controller it creates.
 */
public class ResignSubmitSuccessControl extends BaseControl implements IResignSubmitSuccessControl,
        NetworkManager.OnHttpDownloadListener, IOrderListIkaControlBack {

    /**
     * Log tag for the noticeIkaResign traces.
     */
    private static final String tag = "ResignSubmitSuccessControl";

    private boolean mIsSuccess = false;
    private IResignSubmitSuccessControlBack mIResignSubmitSuccessControlBack;

    /**
     * Configured marker text; when the confirm-info response contains it, confirmResignOrPay takes
     * the pay path.
     */
    private String mIsNeedPayjudgeString;
    private IOrderListIkaControl mIkaControl;

    /**
     * The callback must implement IResignSubmitSuccessControlBack, otherwise the cast throws
     * ClassCastException. The marker string is read once here, so this instance keeps the value it
     * had at construction.
     */
    public ResignSubmitSuccessControl(IControlBack iResignSubmitSuccessControlBack) {
        this.mIResignSubmitSuccessControlBack = (IResignSubmitSuccessControlBack) iResignSubmitSuccessControlBack;

        mIsNeedPayjudgeString = ActionHelper.mConfigStorage
                .getConfigItem("order_resign_determine_if_need_pay_string");

        // Obtains the order-list Ika controller from the loader with this object as its callback;
        // only noticeIkaResign uses it.
        mIkaControl = (IOrderListIkaControl) ControlLoader.getInstance(ContextSaveUtils.getAppContext())
                .getController(36, this);
    }

    /**
     * Builds the ticket list and notice for either the confirm page (false) or the
     * already-resigned page (true), and answers through getOrderDataBack in every case, with nulls
     * and 0 when the data is incomplete.
     */
    public void showOrderData(boolean isScuuess) {
        mIsSuccess = isScuuess;
        CacheUtils.setIsResign(true);

        // Default column layout for the confirm page; the success branch below replaces both
        // values with its own config entries.
        int[] mSuccessInfoIndex = ActionHelper.mConfigStorage
                .getIntArr("order_submit_success_ticket_array_index_for_resign");
        int mSuccessInfoLength = ActionHelper.mConfigStorage
                .getInt("order_submit_success_ticket_array_length_for_resign");

        // A usable error message from the confirm-resign response sends the empty result below.
        DataItem errorMsg = ActionHelper.mDataSource
                .getDataItem("res_resign_submit_resign_confirm_resign_error_msg");

        DataItem orderTitle;
        DataItem orderValue;
        DataItem orderNotice;

        if (isScuuess) { // 改签已成功，读取成功页数据
            mSuccessInfoIndex = ActionHelper.mConfigStorage
                    .getIntArr("order_submit_success_relady_resigned_ticket_array_index_for_resign");
            mSuccessInfoLength = ActionHelper.mConfigStorage
                    .getInt("order_submit_success_relady_resigned_ticket_array_length_for_resign");

            orderTitle = ActionHelper.mDataSource.getDataItem("res_resign_submit_resign_confirm_resign_title");
            orderValue = ActionHelper.mDataSource.getDataItem("res_resign_submit_resign_confirm_resign_value");
            orderNotice = ActionHelper.mDataSource
                    .getDataItem("res_resign_submit_resign_confirm_resign_notice");
        } else { // 确认改签页面
            orderTitle = ActionHelper.mDataSource
                    .getDataItem("res_resign_submit_resign_pre_5_confirm_info_title");
            orderValue = ActionHelper.mDataSource
                    .getDataItem("res_resign_submit_resign_pre_5_confirm_info_value_for_new_ui");
            orderNotice = ActionHelper.mDataSource
                    .getDataItem("res_resign_submit_resign_pre_5_confirm_info_notice");
        }

        // All three items must be present with data of the right shape, and errorMsg must be
        // missing or unusable; any failure sends null, null and 0 instead.
        if (orderTitle != null && orderTitle.isStringArrayOK() && orderValue != null
                && orderValue.isStringArrayOK() && orderNotice != null && orderNotice.isStringOK()
                && (errorMsg == null || !errorMsg.isStringOK())) {

            String[] orderTitleArr = orderTitle.getStringArrayData();
            String[] orderValueArr = orderValue.getStringArrayData();

            // The count handed back is the number of titles, not the number of tickets.
            int valueLength = orderTitleArr.length;

            mIResignSubmitSuccessControlBack.getOrderDataBack(isScuuess,
                    convertTicketArrayValueToListObj(orderValueArr, mSuccessInfoIndex, mSuccessInfoLength),
                    orderNotice.getStringData(), valueLength);
        } else {
            mIResignSubmitSuccessControlBack.getOrderDataBack(isScuuess, null, null, 0);
        }
    }

    /**
     * Splits a flat array into tickets: each element's role is i modulo successInfoLength matched
     * against successInfoIndex[0..13], in the order given by the index table below.
     * successInfoLength must be positive or the modulo throws ArithmeticException, and
     * successInfoIndex needs at least 14 entries. Example: length 14 with indexes 0 to 13 and a
     * 28-element array gives two tickets, closed by elements 13 and 27.
     */
    private List<TFResignOldTicketItem> convertTicketArrayValueToListObj(String[] oldTicketInfoValue, int[] successInfoIndex,
            int successInfoLength) {
        List<TFResignOldTicketItem> oldTicketList = new ArrayList<TFResignOldTicketItem>();
        // One item is filled across several iterations and joins the list only when its price
        // column is reached, so values after the last price column are dropped.
        TFResignOldTicketItem tic = new TFResignOldTicketItem();
        String charCarriage1 = "车";
        String charCarriage2 = "厢";
        for (int i = 0; i < oldTicketInfoValue.length; i++) {
            if (i % successInfoLength == successInfoIndex[0]) {
                tic.passenger_name = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[1]) {
                tic.passenger_id_type_name = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[2]) {
                tic.passenger_id_no = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[3]) {
                tic.start_date = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[4]) {
                tic.start_station = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[5]) {
                tic.start_time = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[6]) {
                tic.end_station = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[7]) {
                tic.end_time = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[8]) {
                tic.ticket_type = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[9]) {
                tic.train_no = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[10]) {
                tic.seat_type = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[11]) {
                tic.carrage_num = oldTicketInfoValue[i];

                // 车厢号里没有“车”“厢”字样时补上“车厢”
                if (tic.carrage_num != null && !tic.carrage_num.contains(charCarriage1)
                        && !tic.carrage_num.contains(charCarriage2)) {
                    // Example: "05" becomes "05车厢", while "05车" or "12厢" stay unchanged.
                    tic.carrage_num = tic.carrage_num + charCarriage1 + charCarriage2;
                }
            } else if (i % successInfoLength == successInfoIndex[12]) {
                tic.seat_num = oldTicketInfoValue[i];
            } else if (i % successInfoLength == successInfoIndex[13]) {
                tic.price = oldTicketInfoValue[i];

                // Adding and then replacing the item keeps each list entry a separate object;
                // reusing tic would fill every entry with the last ticket.
                oldTicketList.add(tic);
                tic = new TFResignOldTicketItem();
            }
        }
        return oldTicketList;
    }

    /** 确认改签或去支付 */
    public void confirmResignOrPay() {
        // judgeString comes from the confirm-info response and decides pay versus confirm below.
        String judgeString = ActionHelper.mDataSource
                .getDataItemString("res_resign_submit_resign_pre_5_confirm_info_res_to_determine_if_need_pay");

        // 从订单列表进入时，改用订单列表中的订单号
        if (CacheUtils.getIsPayFromOrderList()) {
            // The order id is overwritten before either branch because the referer built below and
            // noticeIkaResign both read this key afterwards.
            String sequenceNo = ActionHelper.mDataSource
                    .getDataItemString("res_order_list_sequence_no");

            ActionHelper.mDataSource.putDataItem("res_resign_submit_resign_pre_4_get_wait_time_order_id",
                    DataItem.getStringDataItem(sequenceNo));
        }

        if (judgeString != null && judgeString.contains(mIsNeedPayjudgeString)) {
            // On the pay path noticeIkaResign(true) stores the amounts instead of notifying.
            mActionHelper.runHandAction("action_resign_submit_resign_net_pay");

            noticeIkaResign(true);
        } else {
            // The referer stored below is built from the current order id, which may be the
            // order-list number set above.
            String sequenceNo = ActionHelper.mDataSource
                    .getDataItemString("res_resign_submit_resign_pre_4_get_wait_time_order_id");
            DataItem referData = DataItem
                    .getStringDataItem("https://dynamic.12306.cn/otsweb/order/confirmPassengerResignAction.do?method=resignPay&orderSequence_no="
                            + sequenceNo);
            ActionHelper.mDataSource.putDataItem("key_resign_submit_resign_confirm_resign_referer", referData);

            // Chooses the return-money action unless the notice's first number is zero.
            if (isNeedResignRetureMoney()) {
                mActionHelper.runHandAction("action_resign_submit_resign_confirm_resign_need_return_money");
            } else {
                mActionHelper.runHandAction("action_resign_submit_resign_confirm_resign");
            }

            noticeIkaResign(false);
        }
    }

    /** 判断是否需退款-通知中第一个金额为0时认为不需要退款 */
    private boolean isNeedResignRetureMoney() {
        // Looks only at the first number in the confirm notice: null text, no number, or any
        // number other than exactly "0", "0.0" or "0.00" counts as needing a refund. Example: a
        // notice whose first number is 0.00 returns false, while "00" or "0.000" return true.
        String resignInfo = ActionHelper.mDataSource
                .getDataItemString("res_resign_submit_resign_pre_5_confirm_info_notice");
        String returnMoneyNoPay = null;
        if (resignInfo != null) {
            // The \.* part allows several dots, so a match such as "3..5" is possible; it is
            // compared as text here.
            Pattern regex = Pattern.compile("\\d+\\.*\\d*");
            Matcher match = regex.matcher(resignInfo);
            if (match.find()) {
                returnMoneyNoPay = match.group(0);
            }
            if (returnMoneyNoPay != null) {
                if ("0".equals(returnMoneyNoPay) || "0.0".equals(returnMoneyNoPay) || "0.00".equals(returnMoneyNoPay)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /** 通知改签结果 */
    private void noticeIkaResign(boolean isNeedPay) {
        // Reads order id and ticket key, then either saves amounts for the pay flow or calls
        // notifyIkaResignTicket with a status of "1" or "2" and "0" as the fourth argument.
        String sequenceNo = ActionHelper.mDataSource
                .getDataItemString("res_resign_submit_resign_pre_4_get_wait_time_order_id");
        String ticketKey = ActionHelper.mDataSource.getDataItemString("key_ticket_key_for_resign_ticket");

        // 从订单列表进入时，改用订单列表中的ticketKey
        if (CacheUtils.getIsPayFromOrderList()) {
            // Colons are stripped from the order-list ticket key, so "ab:cd" is sent as "abcd".
            ticketKey = ActionHelper.mDataSource.getDataItemString("res_order_list_ticket_key");
            if (ticketKey != null) {
                ticketKey = ticketKey.replace(":", "");
            }
        }

        String priceInfo = ActionHelper.mDataSource
                .getDataItemString("res_resign_submit_resign_pre_5_confirm_info_notice");

        String resignInfo = ActionHelper.mDataSource
                .getDataItemString("res_resign_submit_resign_pre_5_confirm_info_notice");

        LogUtils.e(tag, "noticeIkaResign(): sequenceNo=" + sequenceNo);
        LogUtils.e(tag, "noticeIkaResign(): ticketKey=" + ticketKey);
        LogUtils.e(tag, "noticeIkaResign(): priceInfo=" + priceInfo);
        LogUtils.e(tag, "noticeIkaResign(): isNeedPay=" + isNeedPay);

        // Notice text of 25 characters or fewer returns here with nothing stored or sent, since
        // the fixed substrings below need more than 25.
        if (priceInfo == null || priceInfo.length() <= 25) {
            return;
        }

        // Takes characters 7 to 10 and 20 to 24 by fixed position, so whatever the notice holds at
        // those positions is used as the two amounts.
        String returnMoney = priceInfo.substring(7, 11);
        String payMoney = priceInfo.substring(20, 25);

        if (returnMoney == null || payMoney == null) {
            return;
        }

        if (isNeedPay) {
            // 保存订单号、ticketKey、退款金额和需支付金额
            DataItem orderNoData = DataItem.getStringDataItem(sequenceNo);
            // On the pay path the four values are only put into the data source; no notification
            // is sent from here.
            ActionHelper.mDataSource.putDataItem("key_ika_notice_resign_order_no", orderNoData);

            DataItem ticKeyData = DataItem.getStringDataItem(ticketKey);
            ActionHelper.mDataSource.putDataItem("key_ika_notice_resign_ticket_key", ticKeyData);

            DataItem retrunMoneyData = DataItem.getStringDataItem(returnMoney);
            ActionHelper.mDataSource.putDataItem("key_ika_notice_resign_return_money", retrunMoneyData);

            DataItem payData = DataItem.getStringDataItem(payMoney);
            ActionHelper.mDataSource.putDataItem("key_ika_notice_resign_need_pay_money", payData);
        } else {
            // A null notice or one of 8 characters or fewer sends status "2" with the whole
            // notice.
            if (resignInfo == null || resignInfo.length() <= 8) {
                mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "2", "0", resignInfo);
                return;
            }

            String returnMoneyNoPay = resignInfo;
            // Same first-number pattern as isNeedResignRetureMoney; with no match,
            // returnMoneyNoPay keeps the whole notice text.
            Pattern regex = Pattern.compile("\\d+\\.*\\d*");
            Matcher match = regex.matcher(resignInfo);
            if (match.find()) {
                returnMoneyNoPay = match.group(0);
            }

            LogUtils.e(tag, "noticeIkaResign(): resignInfo=" + resignInfo);
            LogUtils.e(tag, "noticeIkaResign(): returnMoneyNoPay=" + returnMoneyNoPay);

            if (returnMoneyNoPay != null) {
                try {
                    // A positive amount sends status "2", zero or negative sends "1", each with
                    // the amount text. Example: "12.5" sends "2", "0.00" sends "1".
                    float returnMoneyNoPayInt = Float.valueOf(returnMoneyNoPay);
                    if (returnMoneyNoPayInt > 0) {
                        mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "2", "0", returnMoneyNoPay);
                    } else {
                        mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "1", "0", returnMoneyNoPay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Runs only when the float parse failed and tries an integer parse; text
                        // such as "3..5" fails both and falls back to status "2" with the whole
                        // notice.
                        float returnMoneyNoPayInt = Integer.valueOf(returnMoneyNoPay);
                        if (returnMoneyNoPayInt > 0) {
                            mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "2", "0", returnMoneyNoPay);
                        } else {
                            mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "1", "0", returnMoneyNoPay);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "2", "0", resignInfo);
                    }
                }
            } else {
                mIkaControl.notifyIkaResignTicket(sequenceNo, ticketKey, "2", "0", resignInfo);
            }
        }
    }

    /*********************************************************************************
     * RESIGN_SUCCESS_TICKET_INFO_INDEX: [0]passenger_name [1]passenger_id_type_name
     * [2]passenger_id_no [3]start_date [4]start_station [5]start_time [6](end_station)
     * [7](end_time) [8]ticket_type [9]train_no [10]seat_type [11](carrage_num)
     * [12]seat_num [13]price
     ********************************************************************************/

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

        // The result key of the action that just finished selects the handling below; keys other
        // than the two checked here do nothing.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
        if (key != null && key.equals("action_resign_submit_resign_confirm_resign")) {
            // Shows success-page data, then removes the confirm and success items from the data
            // source after they have been handed to the page.
            showOrderData(true);

            notUsedInPage();

        } else if (key != null && key.equals("action_resign_submit_resign_net_pay")) {
            // 显示支付按钮
            DataItem bankListNameData = ActionHelper.mDataSource
                    .getDataItem("res_submit_success_bank_list_name");
            DataItem bankListCodeData = ActionHelper.mDataSource
                    .getDataItem("res_submit_success_bank_list_code");

            String[] bankNameArr = bankListNameData == null ? null : bankListNameData.getStringArrayData();
            String[] bankCodeArr = bankListCodeData == null ? null : bankListCodeData.getStringArrayData();

            // Payment is offered only when both bank lists exist, are non-empty and have equal
            // length; otherwise payBack(false).
            if (bankNameArr == null || bankNameArr.length <= 0 || bankCodeArr == null
                    || bankCodeArr.length <= 0 || bankNameArr.length != bankCodeArr.length) {
                mIResignSubmitSuccessControlBack.payBack(false);
            } else {
                mIResignSubmitSuccessControlBack.payBack(true);
            }
        }
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        // Makes this instance receive the action helper's network results in onHttpDownLoadDone.
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        // Key of the action list the helper uses for this page's actions.
        return "list_action_resign";
    }

    /**
     * Clears confirm-page and success-page items once the success data has been shown.
     */
    private void notUsedInPage() {
        ActionHelper.mDataSource.removeByKey("res_resign_submit_resign_pre_5_confirm_info_title");
        ActionHelper.mDataSource.removeByKey("res_resign_submit_resign_pre_5_confirm_info_value");
        ActionHelper.mDataSource.removeByKey("res_resign_submit_resign_pre_5_confirm_info_notice");

        ActionHelper.mDataSource.removeByKey("res_resign_submit_resign_confirm_resign_title");
        ActionHelper.mDataSource.removeByKey("res_resign_submit_resign_confirm_resign_value");
        ActionHelper.mDataSource.removeByKey("res_resign_submit_resign_confirm_resign_notice");
    }

    /**
     * The Ika controller's order-status callback is not needed by this page, so it does nothing.
     */
    @Override
    public void getOrderStatusBack(List<TFOrderStatusIkaItem> orderStatusList) {
    }

}
