/*
 * Builds the list of payment choices for a submitted order and routes the user's pick to a
 * callback, all gated by configuration switches. The constructor reads every switch, tip message
 * and an optional time window from ActionHelper.mConfigStorage once. getBankListData merges
 * server-supplied bank names and codes with configured extra entries and hands the result to
 * IPayBankListControlBack.getBankListDataDone. pay compares the chosen code against the cached
 * switches and either calls payDone with a key or shows a toast. A separate group of methods finds
 * a valid mobile number for confirmation, from the stored account entry or from saved passenger
 * rows read through a ContentResolver.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.ContentResolver;
import android.database.Cursor;

import cn.jalvetix.commen.utils.CoreCommonUtils;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.icontroller.train.IPayBankListControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IPayBankListControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Serves both as the page's IPayBankListControl and as its own HTTP listener.
 */
public class PayBankListControl extends BaseControl implements
        NetworkManager.OnHttpDownloadListener,
        IPayBankListControl {

    private final static String tag = PayBankListControl.class
            .getSimpleName();
    /**
     * Set by casting the constructor argument, so passing an IControlBack that is not an
     * IPayBankListControlBack fails with ClassCastException at construction.
     */
    private IPayBankListControlBack mIPayBankListControlBack;
    private String mBankCodeCCB;
    private String mBankCodeCMB;
    /**
     * Bank codes allowed to appear; pay also treats index 0 as the CMB entry and index 1 as the
     * CCB entry, so the order of this config array matters.
     */
    private String[] mBankListConfig;
    private String mIkaPayTimeTipsMsg;
    private String mIkaPayCloseMsg;
    /**
     * The mIsOpen* switches count as open only when exactly "Y"; null or any other value makes pay
     * show the matching mClose*Tips toast instead of calling payDone.
     */
    private String mIsOpenCMBpay;
    private String mIsOpenCCBpay;
    private String mIsOpenCOMMpay;
    private String mIsOpenALIPAYpay;
    private String mIsOpenSPDpay;
    private String mIsOpenCEBpay;
    private String mCloseCMBpayTips;
    private String mCloseCCBpayTips;
    private String mCloseCOMMpayTips;
    private String mCloseALIPAYpayTips;
    private String mCloseSPDpayTips;
    private String mCloseCEBpayTips;
    /**
     * Both bounds stay null unless the config supplies at least four integers; pay relies on that
     * null to skip the time check.
     */
    private Calendar mStartIkaPayTime;
    private Calendar mEndIkaPayTime;

    public PayBankListControl(IControlBack ItfControlBack) {
        this.mIPayBankListControlBack = (IPayBankListControlBack) ItfControlBack;
        mBankListConfig = ActionHelper.mConfigStorage.getStringArr("bank_list_to_show");
        this.mBankCodeCCB = ActionHelper.mConfigStorage.getConfigItem("bank_list_bank_code_of_ccb");
        this.mBankCodeCMB = ActionHelper.mConfigStorage.getConfigItem("bank_list_bank_code_of_cmb");
        this.mIkaPayTimeTipsMsg = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_ika_pay_time_tips_message");
        this.mIkaPayCloseMsg = ActionHelper.mConfigStorage.getConfigItem("pay_ika_tips_when_ika_pay_turn_off");
        this.mIsOpenCMBpay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_open_cmb_pay");
        this.mIsOpenCCBpay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_open_ccb_pay");
        this.mIsOpenCOMMpay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_open_comm_pay");
        this.mIsOpenALIPAYpay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_open_alipay_pay");
        this.mIsOpenSPDpay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_open_spd_pay");
        this.mIsOpenCEBpay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_open_ceb_pay");
        this.mCloseCMBpayTips = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_close_cmb_pay_tips_msg");
        this.mCloseCCBpayTips = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_close_ccb_pay_tips_msg");
        this.mCloseCOMMpayTips = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_close_comm_pay_tips_msg");
        this.mCloseALIPAYpayTips = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_close_alipay_pay_tips_msg");
        this.mCloseSPDpayTips = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_close_spd_pay_tips_msg");
        this.mCloseCEBpayTips = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_close_ceb_pay_tips_msg");
        // start hour, start minute, end hour, end minute
        int[] ikaPayTimeLimit = ActionHelper.mConfigStorage.getIntArr("pay_bank_list_ika_pay_time");
        // Example: [8, 0, 22, 30] gives a start of 08:00 and an end of 22:30 on the day of the
        // calendar returned by getCalendarRemineTo12306. Only hour and minute are set, so seconds
        // and milliseconds keep whatever that calendar held. The window is fixed here at
        // construction, not recomputed per payment.
        if (null != ikaPayTimeLimit && ikaPayTimeLimit.length >= 4) {
            mStartIkaPayTime = CoreCommonUtils.getCalendarRemineTo12306(mActivityContext);
            mStartIkaPayTime.set(Calendar.HOUR_OF_DAY, ikaPayTimeLimit[0]);
            mStartIkaPayTime.set(Calendar.MINUTE, ikaPayTimeLimit[1]);
            mEndIkaPayTime = CoreCommonUtils.getCalendarRemineTo12306(mActivityContext);
            mEndIkaPayTime.set(Calendar.HOUR_OF_DAY, ikaPayTimeLimit[2]);
            mEndIkaPayTime.set(Calendar.MINUTE, ikaPayTimeLimit[3]);
        }
    }

    @Override
    protected String initActionHelperActionListKey() {
        return null;
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        return this;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
    }

    public void getBankListData() {
        // Runs first on every call, before the list is built, feeding the stored start time to
        // saveTimeDeltaCompareTo12306.
        String beginTime = ActionHelper.mDataSource.getDataItemString("res_resign_submit_resign_confirm_resign_start_time");
        CoreCommonUtils.saveTimeDeltaCompareTo12306(mActivityContext, beginTime);

        String isShowTipsString = ActionHelper.mConfigStorage.getConfigItem("bank_list_tips_view_is_show");
        String showTipsContentString = ActionHelper.mConfigStorage.getConfigItem("bank_list_tips_view_content");
        // The tip view is enabled only when the flag is exactly "Y" and content exists; otherwise
        // the callback gets (false, null).
        if (isShowTipsString != null && "Y".equals(isShowTipsString) && showTipsContentString != null) {
            this.mIPayBankListControlBack.initBankTipsShowBack(true, showTipsContentString);
        } else {
            this.mIPayBankListControlBack.initBankTipsShowBack(false, null);
        }

        DataItem bankListNameData = ActionHelper.mDataSource
                .getDataItem("res_submit_success_bank_list_name");
        DataItem bankListCodeData = ActionHelper.mDataSource
                .getDataItem("res_submit_success_bank_list_code");
        String[] bankNameArr = bankListNameData == null ? null : bankListNameData.getStringArrayData();
        String[] bankCodeArr = bankListCodeData == null ? null : bankListCodeData.getStringArrayData();
        // The list is built only when both server arrays are non-empty and of equal length and the
        // config list is non-empty. Otherwise getBankListDataDone is never called, so the page
        // gets no list callback at all.
        if (bankNameArr != null && bankNameArr.length > 0
                && bankCodeArr != null && bankCodeArr.length > 0
                && bankNameArr.length == bankCodeArr.length
                && mBankListConfig != null && mBankListConfig.length > 0) {
            List<TFParamItem> bankList = new ArrayList<TFParamItem>();
            // Keeps server order and pairs names with codes by index, dropping codes absent from
            // the config. Example: codes [01, 02, 03] with config [02, 03] yields two items. Key
            // is set to CMB or CCB only on a match with the configured codes; other items keep
            // TFParamItem's default key.
            for (int i = 0; i < bankNameArr.length; i++) {
                if (isContainInConfig(bankCodeArr[i])) {
                    TFParamItem bankItem = new TFParamItem();
                    bankItem.name = bankNameArr[i];
                    bankItem.value = bankCodeArr[i];
                    if (mBankCodeCMB != null && mBankCodeCMB.equals(bankItem.value)) {
                        bankItem.key = "CMB";
                    } else if (mBankCodeCCB != null && mBankCodeCCB.equals(bankItem.value)) {
                        bankItem.key = "CCB";
                    }
                    bankList.add(bankItem);
                }
            }
            String isShowIkaPay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_show_ika_pay");
            // The IKA entry is also left out while CacheUtils reports a resign flow, even if the
            // show switch is "Y".
            if (isShowIkaPay != null && "Y".equals(isShowIkaPay) && !CacheUtils.getIsResign()) {
                TFParamItem ikaItem = new TFParamItem("支付宝", "IKA");
                ikaItem.key = "IKA";
                bankList.add(ikaItem);
            }
            String isShowCommPay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_show_comm_pay");
            if (isShowCommPay != null && "Y".equals(isShowCommPay)) {
                TFParamItem commBankItem = new TFParamItem("交通银行", "COMM");
                commBankItem.key = "COMM";
                bankList.add(commBankItem);
            }
            String isShowAliPay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_show_alipay_pay");
            if (isShowAliPay != null && "Y".equals(isShowAliPay)) {
                TFParamItem alipayBankItem = new TFParamItem("支付宝（网页）", "ALIPAY");
                alipayBankItem.key = "ALIPAY";
                bankList.add(alipayBankItem);
            }
            String isShowSpdPay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_show_spd_pay");
            if (isShowSpdPay != null && "Y".equals(isShowSpdPay)) {
                TFParamItem spdBankItem = new TFParamItem("浦发银行", "SPD");
                spdBankItem.key = "SPD";
                bankList.add(spdBankItem);
            }
            String isShowCebPay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_show_ceb_pay");
            if (isShowCebPay != null && "Y".equals(isShowCebPay)) {
                TFParamItem cebBankItem = new TFParamItem("光大银行", "CEB");
                cebBankItem.key = "CEB";
                bankList.add(cebBankItem);
            }
            // Appended last and unconditionally, so once the guard above passes the callback
            // always receives at least this entry. The final order is filtered server banks, then
            // IKA, COMM, ALIPAY, SPD, CEB and WEB.
            TFParamItem webItem = new TFParamItem("进入12306支付页面", "WEB");
            webItem.key = "WEB";
            bankList.add(webItem);
            this.mIPayBankListControlBack.getBankListDataDone(bankList, true);
        }
    }

    public void pay(String bankCode) {
        // The chosen code is stored under key_bank_pay_bank_id before any check, so it stays
        // stored even when the call ends in a toast or matches no branch.
        DataItem codeData = DataItem.getStringDataItem(bankCode);
        ActionHelper.mDataSource.putDataItem("key_bank_pay_bank_id",
                codeData);

        // CMB and CCB are recognised by position in mBankListConfig, not by mBankCodeCMB or
        // mBankCodeCCB. A code that matches no branch only gets stored.
        if (bankCode != null && this.mBankListConfig[0] != null && bankCode.equals(this.mBankListConfig[0])) {
            if (this.mIsOpenCMBpay != null && "Y".equals(this.mIsOpenCMBpay)) {
                this.mIPayBankListControlBack.payDone("CMB");
            } else {
                DialogUtils.showToast(this.mActivityContext, this.mCloseCMBpayTips);
            }
        } else if (bankCode != null && this.mBankListConfig.length > 1 && this.mBankListConfig[1] != null && bankCode.equals(this.mBankListConfig[1])) {
            if (this.mIsOpenCCBpay != null && "Y".equals(this.mIsOpenCCBpay)) {
                this.mIPayBankListControlBack.payDone("CCB");
            } else {
                DialogUtils.showToast(this.mActivityContext, this.mCloseCCBpayTips);
            }
        } else if ("COMM".equals(bankCode)) {
            if (this.mIsOpenCOMMpay != null && "Y".equals(this.mIsOpenCOMMpay)) {
                this.mIPayBankListControlBack.payDone("COMM");
            } else {
                DialogUtils.showToast(this.mActivityContext, this.mCloseCOMMpayTips);
            }
        } else if ("ALIPAY".equals(bankCode)) {
            if (this.mIsOpenALIPAYpay != null && "Y".equals(this.mIsOpenALIPAYpay)) {
                this.mIPayBankListControlBack.payDone("ALIPAY");
            } else {
                DialogUtils.showToast(this.mActivityContext, this.mCloseALIPAYpayTips);
            }
        } else if ("SPD".equals(bankCode)) {
            if (this.mIsOpenSPDpay != null && "Y".equals(this.mIsOpenSPDpay)) {
                this.mIPayBankListControlBack.payDone("SPD");
            } else {
                DialogUtils.showToast(this.mActivityContext, this.mCloseSPDpayTips);
            }
        } else if ("CEB".equals(bankCode)) {
            if (this.mIsOpenCEBpay != null && "Y".equals(this.mIsOpenCEBpay)) {
                this.mIPayBankListControlBack.payDone("CEB");
            } else {
                DialogUtils.showToast(this.mActivityContext, this.mCloseCEBpayTips);
            }
        } else if ("WEB".equals(bankCode)) {
            this.mIPayBankListControlBack.payDone("WEB");
        } else if ("IKA".equals(bankCode)) {
            // The IKA open switch is read fresh on each call, unlike the cached switches. payDone
            // needs a configured window, now strictly inside it and the switch set to "Y". If a
            // window exists and now lies outside it, the time tip is shown. In every other case,
            // including a missing window, the close message is shown.
            String isOpenIkaPay = ActionHelper.mConfigStorage.getConfigItem("pay_bank_list_is_open_ika_pay");
            Calendar now = CoreCommonUtils.getCalendarRemineTo12306(mActivityContext);
            if (null != this.mStartIkaPayTime && null != this.mEndIkaPayTime && (now.after(this.mStartIkaPayTime) && now.before(this.mEndIkaPayTime)) &&
                    null != isOpenIkaPay && "Y".equals(isOpenIkaPay)) {
                this.mIPayBankListControlBack.payDone("IKA");
            } else if (null != this.mStartIkaPayTime && null != this.mEndIkaPayTime &&
                    (now.before(this.mStartIkaPayTime) || now.after(this.mEndIkaPayTime))) {
                DialogUtils.showToast(this.mActivityContext, this.mIkaPayTimeTipsMsg);
            } else if (null != isOpenIkaPay && "Y".equals(isOpenIkaPay)) {
                DialogUtils.showToast(this.mActivityContext, this.mIkaPayCloseMsg);
            } else {
                DialogUtils.showToast(this.mActivityContext, this.mIkaPayCloseMsg);
            }
        }
    }

    /**
     * Linear, null-tolerant scan; returns false for a null code or an empty or missing config
     * list.
     */
    private boolean isContainInConfig(String bankCode) {
        boolean isContained = false;
        if (mBankListConfig != null && mBankListConfig.length > 0 && bankCode != null) {
            for (int i = 0; i < mBankListConfig.length; i++) {
                if (mBankListConfig[i] != null && mBankListConfig[i].equals(bankCode)) {
                    isContained = true;
                    break;
                }
            }
        }
        return isContained;
    }

    /**
     * Returns the account entry when it is a valid mobile number. Otherwise it walks the tickets
     * of the uncompleted order and returns the first valid saved number whose passenger name
     * matches, or null if none does. The saved passenger list is queried again for each ticket.
     */
    public String getOneMobileNoForUserConfirm() {
        String mobile = ActionHelper.mDataSource.getDataItemString("res_account_user_info");
        if (null == mobile || !StringUtils.isValidMobile(mobile)) {
            List<TFTicketInfoItem> ticInfoList = CacheUtils.getUncompleteOrderTicketsInfoForIkaPay();
            if (null != ticInfoList && ticInfoList.size() > 0) {
                for (TFTicketInfoItem itcItem : ticInfoList) {
                    if (null != itcItem && itcItem.passengerName != null) {
                        String savedMobile = getPhoneNoFromSavedList(itcItem.passengerName, getPassengerInfoFromSave());
                        if (null != savedMobile && StringUtils.isValidMobile(savedMobile)) {
                            mobile = savedMobile;
                            return mobile;
                        }
                    }
                }
            }
            mobile = null;
        }
        return mobile;
    }

    /**
     * Null or invalid numbers are ignored. A valid one overwrites res_account_user_info, which
     * getOneMobileNoForUserConfirm reads first.
     */
    public void setMobileNoUserConfirmed(String mobileNo) {
        if (null != mobileNo && StringUtils.isValidMobile(mobileNo)) {
            ActionHelper.mDataSource.putDataItem("res_account_user_info",
                    DataItem.getStringDataItem(mobileNo));
        }
    }

    public boolean isConfirmMobile() {
        // True only when the config flag is exactly "Y".
        String isConfirm = ActionHelper.mConfigStorage.getConfigItem("pay_ika_is_confirm_user_mobile_correct_for_insurence");
        return (isConfirm != null && "Y".equals(isConfirm));
    }

    private List<TFPassengerItem> getPassengerInfoFromSave() {
        ContentResolver cr = ContextSaveUtils.getAppContext().getContentResolver();
        // Queries every row with no projection or selection and reads columns by name. An empty or
        // null cursor yields an empty list, never null, and the cursor is closed after reading.
        Cursor cur = cr.query(FavoritesTrainsProvider.URI_PASSENGER_TICKET_INFO_FOR_IKA_USING, null, null, null, null);
        List<TFPassengerItem> passengerList = new ArrayList<TFPassengerItem>();
        if (null != cur && cur.getCount() > 0) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                TFPassengerItem p = new TFPassengerItem();
                p.passenger_name = cur.getString(cur.getColumnIndex("passenger_name"));
                p.passenger_id_no = cur.getString(cur.getColumnIndex("card_id"));
                p.passenger_id_type_code = cur.getString(cur.getColumnIndex("card_type"));
                p.mobile_no = cur.getString(cur.getColumnIndex("phone_number"));
                passengerList.add(p);
            }
        }
        if (null != cur) {
            cur.close();
        }
        return passengerList;
    }

    /**
     * Exact name match and the first match wins, even if its mobile_no is null or invalid. The
     * caller then moves on to the next ticket rather than to later rows with the same name.
     */
    private String getPhoneNoFromSavedList(String passengerName, List<TFPassengerItem> list) {
        if (null != passengerName && null != list && list.size() > 0) {
            Iterator<TFPassengerItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                TFPassengerItem p = iterator.next();
                if (null != p && null != p.passenger_name && p.passenger_name.equals(passengerName)) {
                    return p.mobile_no;
                }
            }
        }
        return null;
    }

    /**
     * Removes both server bank arrays, so a later getBankListData call would fail its guard and
     * send no list.
     */
    private void notUsedInPage() {
        ActionHelper.mDataSource.removeByKey("res_submit_success_bank_list_name");
        ActionHelper.mDataSource.removeByKey("res_submit_success_bank_list_code");
    }
}
