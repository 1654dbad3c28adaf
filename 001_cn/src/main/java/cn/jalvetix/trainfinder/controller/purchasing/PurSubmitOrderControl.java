/*
 * Prepares a train ticket order on the client: it decides whether a student ticket may be offered,
 * fetches a temporary user id for buyers without a purchase user name, and turns confirmed
 * passengers plus seat prices into ticket rows kept in TrainOrderSession. onPassengersConfirmed
 * drives the main path: it prices and numbers each passenger, rejects a child-only group, then
 * calls fillTicketInfos and reports to the host through SubmitOrderCallback. Network replies
 * arrive in two steps, onDataParse then onHttpDownLoadDone, matched against request ids held in
 * fields. The adapter stored by the first step is read by the second, so both must run in that
 * order for one request.
 */
package cn.jalvetix.trainfinder.controller.purchasing;

import android.util.Xml;

import cn.jalvetix.common.util.CalendarStore;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.IdTypeUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.callback.purchasing.SubmitOrderCallback;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.control.purchasing.SubmitOrderView;
import cn.jalvetix.trainfinder.controller.train.AppConfig;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.PurSeatQtyPriceItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.model.param.PurUserGetTempUserIdParams;
import cn.jalvetix.trainfinder.model.parser.SubmitOrderHandler;
import cn.jalvetix.trainfinder.model.parser.UserIdParser;
import cn.jalvetix.trainfinder.model.parser.adapter.PurSubmitOrderAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurUserGetTempUserIdAdapter;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;

import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xml.sax.SAXException;

public class PurSubmitOrderControl extends BaseControl implements SubmitOrderView, ControlEvents.ActivityListener, ControlEvents.RequestListener {
    private PurSubmitOrderAdapter submitOrderAdapter;
    /**
     * Starts at -1; onDataParse and onHttpDownLoadDone compare incoming request ids against it to
     * pick the submit branch.
     */
    private int submitOrderRequestId = -1;
    private SubmitOrderCallback submitOrderCallback;
    private BulletinService requestService;
    /**
     * Set from the service's return value in requestTempUserId and -1 until then; replies are
     * routed by comparing against it.
     */
    private int tempUserRequestId = -1;
    /**
     * Saved by onPassengersConfirmed before fillTicketInfos runs, which reads it to choose
     * grab-ticket wording when it equals "qiangpiao".
     */
    private String purchaseChannel;
    /**
     * Ignores every result; it exists only so callbackWrapper can be created, and this class reads
     * the stored date from the wrapper directly.
     */
    private CalendarStore.ResultListener noOpCallback =  new CalendarStore.ResultListener() {
        @Override
        public void onResult(boolean date, boolean time, String title) {
        }
    };

    private CalendarStore callbackWrapper = CalendarStore.create(noOpCallback);
    private PurUserGetTempUserIdAdapter tempUserAdapter;


    /**
     * The host must implement SubmitOrderCallback, since the constructor casts it.
     */
    public PurSubmitOrderControl(ControlHost controlHost) {
        this.submitOrderCallback = (SubmitOrderCallback) controlHost;
        // Service slot 9 is cast to BulletinService; requests made here pass this object as both
        // listeners.
        requestService = (BulletinService) (ServiceLocator.getInstance().getService(9));

        // Clears the last query data held in TrainOrderSession each time the control is created.
        TrainOrderSession.setLastQueryData((QueryTicketNewResponse.QueryTicketData) null);
    }

    /**
     * True only when the stored date is valid, the remote flag is exactly "Y", sale is open, and
     * the ticket date lies inside the sale window. The checks short-circuit left to right, so the
     * window is read only when the first three pass.
     */
    @Override
    public boolean isStudentTicketAvailable() {
        boolean  hasStudentTicket = false;
        if (CalendarUtil.isDateValid(callbackWrapper.getStoredDate(context))
                && "Y".equals(AppConfig.configManager.getValue("is_show_ticket_group_is_students"))
                && CalendarUtil.isSaleOpen()) {
            if (isWithinSalePeriod()) {
                hasStudentTicket = true;
            }

        }
        return hasStudentTicket;
    }

    /**
     * Both bounds are exclusive because Calendar.before and after are strict: a ticket date equal
     * to the window start or end gives false.
     */
    private boolean isWithinSalePeriod() {
        Calendar now = CalendarUtil.getWindowStart();
        Calendar end = CalendarUtil.getWindowEnd();
        if (TrainOrderSession.getTicketCalendar(context).before(end)
                && TrainOrderSession.getTicketCalendar(context).after(now)) {
            return  true;
        } else {
            return false;
        }
    }

    /**
     * Requests an id only when the session has neither a purchase user name nor a stored id. A
     * second call before the reply arrives sends another request and overwrites tempUserRequestId,
     * so only the latest reply is matched.
     */
    @Override
    public void requestTempUserId() {
        LogUtil.debug("PurSubmitOrderControl", "getTempUserId():" + TrainOrderSession.hasPurchaseUserName() + TrainOrderSession.getTempUserId());
        if (!TrainOrderSession.hasPurchaseUserName() && TrainOrderSession.getTempUserId() == null) {
            tempUserRequestId = requestService.request(new PurUserGetTempUserIdParams(), this, this);
        }
    }

    /**
     * Reads the flag on every call; anything other than exactly "Y", including a missing value,
     * gives false.
     */
    @Override
    public boolean isStrictCertNumRequired() {
        return "Y".equals(AppConfig.configManager.getValue("pur_is_user_strict_user_cert_num"));
    }

    /**
     * Each non-null passenger gets a seat price and a 1-based insurance index: three entries with
     * a null in the middle get "1" and "2". Type "1" marks an adult and "2" a child; a child with
     * no adult is rejected with a message that children cannot travel alone. Otherwise rows are
     * built, the passengers cached, and the host told to confirm the payment method. When userList
     * or the outbound data is null, nothing is reported.
     */
    @Override
    public void onPassengersConfirmed(List<QueryPassengersResponse.PassengerInfo> userList, List<PurSeatQtyPriceItem> seatTypeList, String purchaseChannel, boolean isForSelf) {
        boolean containAdult = false;
        boolean containChd = false;
        int indexForInsurance = 1;
        this.purchaseChannel = purchaseChannel;
        QueryTicketNewResponse.QueryTicketData data = TrainOrderSession.getOutboundQueryData();
        // Any exception while pricing or building rows becomes a failed-submit report to the host
        // instead of propagating.
        try {
            if (userList != null && data != null) {
                for(QueryPassengersResponse.PassengerInfo p : userList) {
                    if (p != null) {

                        p.selectedSeatPrice = getPriceBySeatCode2(seatTypeList, p.seatTypeCode);
                        p.indexForInsurance = String.valueOf(indexForInsurance++);

                        if ("2".equals(p.getUsedPassengerTypeCode())) {
                            containChd = true;
                        }
                        if ("1".equals(p.getUsedPassengerTypeCode())) {
                            containAdult = true;
                        }
                    }
                }

                if (containChd && !containAdult) {
                    submitOrderCallback.onSubmitResult(false, "儿童不能单独旅行，请与成人票一同购买！");

                } else {
                    fillTicketInfos(userList, data, seatTypeList, isForSelf);
                    TrainOrderSession.setPassengerCache(userList);
                    submitOrderCallback.onSubmitResult(true, "请先确认支付方式");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            submitOrderCallback.onSubmitResult(false, "提交订单失败");
        }

    }

    /**
     * Returns the price of the first entry whose code equals the given code; a null list, null
     * code or no match gives an empty string, so selectedSeatPrice can be empty.
     */
    public static String getPriceBySeatCode2(List<PurSeatQtyPriceItem> seatList, String code) {
        LogUtil.debug("PurSubmitOrderControl", "getPriceBySeatCode():code="+code);
        if (seatList != null && code != null) {
            for (PurSeatQtyPriceItem item : seatList) {
                if (item != null) {
                    if (code.equals(item.code)) {
                        return item.price;

                    }
                }

            }
        }
        return "";
    }

    /**
     * Builds one row per non-null passenger and replaces the session's ticket list with it, even
     * when the list is empty. Train fields come from the outbound query data, the seat number is
     * left empty, and ticketKey counts 1, 2, 3 over non-null passengers, in step with
     * indexForInsurance.
     */
    private void fillTicketInfos(List<QueryPassengersResponse.PassengerInfo> passengerList,
                                 QueryTicketNewResponse.QueryTicketData data, List<PurSeatQtyPriceItem> seatTypeList, boolean isForSelf) {
        int keyIndex = 1;
        List<TFTicketInfoItem> infoList = new ArrayList<TFTicketInfoItem>();
        if (passengerList != null && data != null) {
            for (QueryPassengersResponse.PassengerInfo p : passengerList) {
                if (p != null) {
                    TFTicketInfoItem ticketInfo = new TFTicketInfoItem();
                    ticketInfo.trainNo = data.trainNumber;
                    ticketInfo.fromStationName = data.startStation.name;
                    ticketInfo.fromStationTime = data.startTime;
                    ticketInfo.toStationName = data.endStation.name;
                    ticketInfo.toStationTime = data.arriveTime;
                    ticketInfo.passengerName = p.name;
                    ticketInfo.cardType = IdTypeUtil.getCardTypeName(p.passengerIdTypeCode, p.passengerIdNo);
                    ticketInfo.cardTypeCode = p.passengerIdTypeCode;
                    // The "qiangpiao" channel uses grab-ticket type names and a placeholder that a
                    // grab is in progress; other channels say purchase or proxy purchase depending
                    // on isForSelf.
                    if (purchaseChannel != null && purchaseChannel.equals("qiangpiao")) {
                        ticketInfo.ticketType = IdTypeUtil.getGrabTicketTypeName(p.getUsedPassengerTypeCode());
                    } else {
                        ticketInfo.ticketType = IdTypeUtil.getTicketTypeName(p.getUsedPassengerTypeCode());
                    }
                    ticketInfo.carriageNumber =  purchaseChannel != null && purchaseChannel.equals("qiangpiao") ? "抢票中，暂无座位信息" :
                            ( isForSelf ? "购票中，暂无座位信息" : "代购中，暂无座位信息");
                    ticketInfo.mobile = p.mobile;
                    ticketInfo.seatNumber = "";
                    ticketInfo.cardId = p.passengerIdNo;
                    ticketInfo.seatTypeName = getSeatNameBySeatCode(p.seatTypeCode, seatTypeList);
                    ticketInfo.price = p.selectedSeatPrice;
                    ticketInfo.indexForInsurance = p.indexForInsurance;
		            ticketInfo.ticketKey = Integer.toString(keyIndex++);
                    infoList.add(ticketInfo);
                }
            }
        }
        TrainOrderSession.setTicketInfoList(infoList);
    }


    /**
     * Same first-match search as getPriceBySeatCode2 but returns the seat name; a null code or no
     * match gives an empty string.
     */
    private String getSeatNameBySeatCode(String code, List<PurSeatQtyPriceItem> seatList) {
        if (code != null) {
            for (PurSeatQtyPriceItem item : seatList) {
                if (item != null) {
                    if (code.equals(item.code)) {
                        return item.name;
                    }
                }

            }
        }
        return "";
    }



    /**
     * Runs after onDataParse for the same request. For the submit request, adapter code "0" sends
     * and stores the sequence number, any other code sends the adapter's error text, and a failed
     * parse sends a generic failure. For the temp-user request only code "0" stores the id and
     * failures are silent. finishRequest runs for every request id.
     */
    @Override
    public void onHttpDownLoadDone(int requestId, String response) {
        if (requestId == submitOrderRequestId) {
            if ("Success".equals(response) ) {
                if ("0".equals(submitOrderAdapter.getCode())) {
                    submitOrderCallback.onSubmitResult(true, submitOrderAdapter.getSeqNo());
                    TrainOrderSession.setSubmitOrderSeqNo(submitOrderAdapter.getSeqNo());
                } else {
                    submitOrderCallback.onSubmitResult(false, submitOrderAdapter.getErrorDescription());
                }
            } else {
                submitOrderCallback.onSubmitResult(false, "提交订单失败");
            }
        } else if (requestId == tempUserRequestId) {
            if ("Success".equals(response) ) {
                if ("0".equals(this.tempUserAdapter.getCode())) {
                    TrainOrderSession.setTempUserId(this.tempUserAdapter.getUserId());
                }
            }
        } else if (mActionHelper.getCurrentRunningAction() != null) {
            String action = mActionHelper.getCurrentRunningAction().actionKey;
            if (action != null) {
                if ("action_get_one_ticket_price".equals(action)) {
                    ;
                }
            }

        }

        finishRequest();

    }

    /**
     * Parses the XML body into a new adapter and returns "Success"; an IO or SAX error, or an
     * unmatched request id, returns null, which onHttpDownLoadDone treats as failure. A fresh
     * adapter per reply keeps fields from an earlier reply out.
     */
    @Override
    public String onDataParse(int requestId, InputStream contentStream) {
        if (submitOrderRequestId == requestId) {
            // Parse xml response;
            submitOrderAdapter = new PurSubmitOrderAdapter();
            try {
                Xml.parse(contentStream, Xml.Encoding.UTF_8, new SubmitOrderHandler(submitOrderAdapter));
                return "Success";

            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } else if (requestId == tempUserRequestId) {
            tempUserAdapter = new PurUserGetTempUserIdAdapter();
            try {

                Xml.parse(contentStream, Xml.Encoding.UTF_8, new UserIdParser(tempUserAdapter));

                return "Success";

            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Names the action list the base class's action helper uses.
     */
    @Override
    protected String initActionHelperActionListKey() {
        return "list_action_get_one_ticket_price";
    }

    /**
     * Hands this control to the base class as the action helper's download listener.
     */
    @Override
    protected ControlEvents.RequestListener initActionHelperOnHttpDownloadListener() {
        return this;
    }





}
