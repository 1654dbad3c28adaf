/*
 * Opens a SPD, CEB or Alipay web payment by giving the caller a URL and a Referer header, through
 * initSPDback, for it to load. initSPD records the requested name in mWichBank, stores a numeric
 * bank code in the shared data source for the bank actions, and starts either the bank or the
 * Alipay action. onHttpDownLoadDone reads the parameter pairs that the finished action left in
 * mDataSource and joins them as name=value& onto a fixed gateway address. Because mWichBank is set
 * only in initSPD and is read when picking the base URL and encoding, initSPD must run before
 * results arrive.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.icontroller.train.IPaySPDBankControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IPaySPDBankControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * @ClassName: PaySPDBankControl
 * @Description: Opens the spd bank, ceb bank or alipay web payment page
 */
public class PaySPDBankControl extends BaseControl implements NetworkManager.OnHttpDownloadListener,
    IPaySPDBankControl {

    /**
     * Log tag used for each URL logged below.
     */
    private static final String tag = "PaySPDBankControl";

    private IPaySPDBankControlBack mIPaySPDBankControlBack;

    /**
     * Bank name exactly as passed to initSPD, before the numeric remapping; it stays null until
     * initSPD runs.
     */
    private String mWichBank;

    public PaySPDBankControl(IControlBack iPaySPDBankControlBack) {
        mIPaySPDBankControlBack = (IPaySPDBankControlBack) iPaySPDBankControlBack;
    }

    // init spd, ceb or alipay
    @Override
    public void initSPD(String bankCode) {
        // Saved before bankCode is reassigned, so the original name is still available to
        // onHttpDownLoadDone.
        mWichBank = bankCode;

        // Maps the name to a code: "CEB" gives "10", while "SPD" and any unknown value, null
        // included, give "12". For "ALIPAY" the value is kept but never stored.
        if ("SPD".equals(bankCode)) {// spd
            bankCode = "12";
        } else if ("CEB".equals(bankCode)) {// ceb
            bankCode = "10";
        } else if ("ALIPAY".equals(bankCode)) {// alipay
        } else {
            bankCode = "12";
        }
        // Alipay runs its own action and clears only its error key; no bank code is written.
        if ("ALIPAY".equals(mWichBank)) {
            // remove old data
            ActionHelper.mDataSource.removeByKey("res_unionpay_alipay_init_bank_error_msg");
            mActionHelper.runHandAction("action_init_alipay_pay");
        } else {
            // The mapped code is stored before the bank action starts, so it is present when that
            // action runs.
            DataItem bankCodeData = DataItem.getStringDataItem(bankCode);
            ActionHelper.mDataSource.putDataItem("key_bank_pay_spd_ceb_web_pay_bank_code",
                bankCodeData);
            mActionHelper.runHandAction("action_init_bank_pay");
        }
    }

    @Override
    protected String initActionHelperActionListKey() {
        // Key of the action list that the base control uses to set up mActionHelper for this
        // control.
        return "list_action_unionpay_sdp_pay";
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        // Routes HTTP completions for those actions to onHttpDownLoadDone.
        return this;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Dispatch depends only on the current action's result key; taskId and result are not
        // used.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
        if (key != null && key.equals("action_after_select_spd_bank_page_2")) {

            String[][] paramArrForBigSPD = ActionHelper.mDataSource
                .getDataItemStringTwoDimensionArray("res_after_select_spd_bank_page_2_param_pair_for_spd_request");
            // Only the first row is checked for two elements before the loops index [0] and [1] of
            // every row.
            if (paramArrForBigSPD == null || paramArrForBigSPD.length <= 0 || paramArrForBigSPD[0] == null
                || paramArrForBigSPD[0].length < 2) {
                mIPaySPDBankControlBack.initSPDerror("初始化银行失败！");
                return;
            }

            StringBuilder sbUrl = new StringBuilder();
            // Any mWichBank other than CEB, including null, builds the same SPD URL.
            if ("SPD".equals(mWichBank)) {// spd
                sbUrl.append("https://ebank.spdb.com.cn/payment/main?");

                for (String[] arrItem : paramArrForBigSPD) {
                    // Values are appended without encoding and a trailing "&" remains. For example
                    // [["a","1"],["b","2"]] gives "...main?a=1&b=2&".
                    sbUrl.append(arrItem[0]).append("=").append(arrItem[1]).append("&");
                }
            } else if ("CEB".equals(mWichBank)) {// ceb
                sbUrl.append("https://www.cebbank.com/per/preEpayLogin.do?");
                try {
                    for (String[] arrItem : paramArrForBigSPD) {
                        // CEB values are GBK-encoded and names are not. If encoding throws, the
                        // partly built URL is still returned.
                        sbUrl.append(arrItem[0]).append("=").append(URLEncoder.encode(arrItem[1], "GBK")).append("&");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sbUrl.append("https://ebank.spdb.com.cn/payment/main?");
                for (String[] arrItem : paramArrForBigSPD) {
                    sbUrl.append(arrItem[0]).append("=").append(arrItem[1]).append("&");
                }
            }

            LogUtils.e(tag, "ACTION_AFTER_SELECT_SPD_BANK_PAGE_2:sbUrl=" + sbUrl);

            HashMap<String, String> headers = new HashMap<String, String>();
            // The Referer header is handed to the callback together with the URL.
            headers.put("Referer", "https://unionpaysecure.com/bank/bank");

            mIPaySPDBankControlBack.initSPDback(sbUrl.toString(), headers);
        } else if (key != null && key.equals("action_request_spd_net_first_time")) {

            String[][] paramArrForSPD = ActionHelper.mDataSource
                .getDataItemStringTwoDimensionArray("res_request_spd_net_first_time_param_pair_for_spd_request");
            // The same first-row check applies; this step always targets the SPD paygate, whatever
            // mWichBank holds.
            if (paramArrForSPD == null || paramArrForSPD.length <= 0 || paramArrForSPD[0] == null
                || paramArrForSPD[0].length < 2) {
                mIPaySPDBankControlBack.initSPDerror("初始化银行失败！");
                return;
            }
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append("https://ebank.spdb.com.cn/payment/paygate?");

            for (String[] arrItem : paramArrForSPD) {
                sbUrl.append(arrItem[0]).append("=").append(arrItem[1]).append("&");
            }
            LogUtils.e(tag, "ACTION_REQUEST_SPD_NET_FIRST_TIME:sbUrl=" + sbUrl);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", "https://ebank.spdb.com.cn/payment/main");

            mIPaySPDBankControlBack.initSPDback(sbUrl.toString(), headers);
        } else if (key != null && key.equals("action_init_alipay_pay")) {
            String[][] paramArrForAlipay = ActionHelper.mDataSource
                .getDataItemStringTwoDimensionArray("res_init_bank_for_unionpay_alipay_request");

            // Null or empty pairs report the stored Alipay error, or a fixed failure text if none
            // was stored.
            if (paramArrForAlipay == null || paramArrForAlipay.length <= 0) {
                String errorMsg = ActionHelper.mDataSource
                    .getDataItemString("res_unionpay_alipay_init_bank_error_msg");
                if (errorMsg == null) {
                    errorMsg = "初始化支付宝失败！";
                }
                mIPaySPDBankControlBack.initSPDerror(errorMsg);
            } else {
                StringBuilder sbUrlAli = new StringBuilder();
                sbUrlAli.append("https://mapi.alipay.com/gateway.do?");
                try {
                    for (String[] arrItem : paramArrForAlipay) {
                        // Alipay values are UTF-8 encoded; on an exception, the URL built so far
                        // is still sent.
                        sbUrlAli.append(arrItem[0]).append("=").append(URLEncoder.encode(arrItem[1], "UTF-8"))
                            .append("&");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtils.e(tag, "ACTION_INIT_ALIPAY_PAY:sbUrlAli=" + sbUrlAli);

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", "https://epay.12306.cn/pay/webBusiness");

                mIPaySPDBankControlBack.initSPDback(sbUrlAli.toString(), headers);
            }
        }
    }

    public String getAlipayWebOpenUrl() {
        // Returns the configured Alipay web-open value straight from config storage.
        return ActionHelper.mConfigStorage.getConfigItem("pay_bank_alipay_web_open_judge_url");
    }
}
