/*
 * Shows the confirmation screen for a grabbed-ticket order and submits it. onCreate puts the
 * auto-submit order response into TrainOrderSession, using the launching item's JSON when one is
 * passed. It then fills in the train details and one read-only row per passenger, and requests a
 * verify-code image. describeSeat, submitOrder and reportTrainNumber all read that session
 * response again later. The start and end station codes are saved as the first and second request
 * ids, and they name the stations on the submitted tickets. A successful submit updates the stored
 * order row, caches the order and opens the success screen.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.DictUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.page.ConfirmPresenter;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.provider.ProviderHelper;
import cn.jalvetix.trainfinder.ui.page.VerifyCodeListener;
import cn.jalvetix.trainfinder.widget.TFTicketDetailTrainInfoView;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

import com.jalvetix.common.JsonUtils;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.AutoSubmitOrderResponse;
import com.jalvetix.train12306.response.MobileVerifyCodeResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.train12306.response.SubmitOrderResponse.OrderTicket;
import com.jalvetix.train12306.response.VerifyCodeResponse;
import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * 抢票提交订单界面
 */
public class TFGrabTicketsConfirmActivity extends BaseActivity<BasePresenter> implements VerifyCodeListener {

    private TFVerifyCodeView verifyCodeView;
    private EditText verifyCodeInput;
    private TextView titleView;
    private List<PassengerInfo> passengers;
    private ViewGroup passengerFormsContainer;
    /**
     * Obtained from ControlFactory in onCreate, because createPresenter returns null for this
     * screen.
     */
    private ConfirmPresenter presenter2;

    /**
     * Code of the selected train's start station, which is also stored in the session as the first
     * request id.
     */
    private String startStationCode;

    private Button submitButton;

    /**
     * Item read from the "order" extra. It may be null, and then the session's existing response
     * is used and no database row is updated on submit.
     */
    private AutoSubmitOrderItem orderItem;

    /**
     * Passes the order under the "order" extra, which onCreate reads back with getParcelableExtra.
     */
    public static void launch(android.content.Context context, AutoSubmitOrderItem order) {
        Intent intent = new Intent(context, TFGrabTicketsConfirmActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_grab_tickets_confirm_activity);
        orderItem = getIntent().getParcelableExtra("order");
        if (orderItem != null) {
            // ticketDetails wins when it is set. orderDetails is used only when ticketDetails is
            // null, and the chosen JSON replaces the session's auto-submit response.
            String data = orderItem.ticketDetails == null ? orderItem.orderDetails
                    : orderItem.ticketDetails;
            TrainOrderSession.setAutoSubmitOrderResponse(JsonUtils.fromJson(data, AutoSubmitOrderResponse.class));
        }
        // Without an order item, this is whatever response the session already holds. The lines
        // below use response.data without a null check, so the session must already hold a
        // response by now.
        AutoSubmitOrderResponse response = TrainOrderSession.getAutoSubmitOrderResponse();
        TrainOrderSession.setOutboundQueryData(response.data.selectTrain);
        startStationCode = response.data.selectTrain.startStation.code;
        // Both station codes go into the session so that submitOrder can look them up later and
        // name each ticket's start and end stations.
        TrainOrderSession.setFirstRequestId(startStationCode);
        TrainOrderSession.setSecondRequestId(response.data.selectTrain.endStation.code);
        TFTicketDetailTrainInfoView trainInfo = (TFTicketDetailTrainInfoView) findViewById(R.id.grab_tic_detail_sel_passengers_train_info);
        trainInfo.setTicketItem(response.data.selectTrain);
        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText(AppUtil.getAppTitle(this));
        LogUtil.d("TFGrabTicketsConfirmActivity", "response.data=", response.data);
        passengerFormsContainer = (ViewGroup) findViewById(R.id.grab_tickets_passenger_forms);
        passengers = response.data.passengerInfo;
        showPassengers(passengers);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        submitButton = (Button) findViewById(R.id.submit_ticket_detail);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        verifyCodeView = (TFVerifyCodeView) findViewById(R.id.tf_ticket_detail_verify_code);
        verifyCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 清空验证码输入
                verifyCodeInput.setText("");
                verifyCodeView.showLoading();
                // 获取验证码
                refreshVerifyCode();
            }
        });
        presenter2 = (ConfirmPresenter) ControlFactory.create(this).getControl(98, this);
        // The first verify-code image is requested as soon as the screen is built. Until a
        // callback arrives, the submit button keeps the state the layout gives it.
        refreshVerifyCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new verify code is fetched only for RESULT_OK with request code 1. Every other result
        // is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                refreshVerifyCode();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 获取验证码
     */
    private void refreshVerifyCode() {
        ResponseCallback callback;
        // Two fetch paths. The mobile path decodes response.data from Base64 before use,
        // while the other path receives the image bytes directly. Both paths disable submit on
        // failure and re-enable it on success.
        if (TrainOrderSession.isJsUseMobile(this)) {
            callback = new ResponseCallback<MobileVerifyCodeResponse>() {

                @Override
                public void succeed(MobileVerifyCodeResponse response) {
                    handleSucceed(response);
                }

                @Override
                public void occurException(Exception e) {
                    submitButton.setEnabled(false);
                    verifyCodeView.showLoadFailed();
                    verifyCodeInput.setText("");
                }

                @Override
                public void fail(MobileVerifyCodeResponse response) {
                    handleFail(response);
                }

                public void handleSucceed(MobileVerifyCodeResponse response) {
                    submitButton.setEnabled(true);
                    // The image arrives as Base64 text and is decoded with flag 0, the default
                    // Base64 mode, before its type is checked and it is shown as a stream.
                    byte[] source = android.util.Base64.decode(response.data, 0);
                    // Each successful load overwrites the session flag, so the flag always
                    // describes the most recently loaded image.
                    if (isGifData(source)) {
                        TrainOrderSession.setUseGifRandCodeImg(true);
                    } else {
                        TrainOrderSession.setUseGifRandCodeImg(false);
                    }
                    verifyCodeView.setImageStream(new ByteArrayInputStream(source));
                    // The input is cleared after the new image appears, so any answer typed for
                    // the previous image is discarded.
                    verifyCodeInput.setText("");
                }

                public void handleFail(MobileVerifyCodeResponse response) {
                    submitButton.setEnabled(false);
                    verifyCodeView.showLoadFailed();
                    verifyCodeInput.setText("");
                }

            };
            // Runs the engine action with an empty argument array. The callback fires when the
            // engine replies, and the image view shows loading meanwhile only when the user tapped
            // it.
            TrainJsEngine.getInstance().runAsync("GetOrderVerifyCodeAction", callback, new Object[0]);
        } else {
            callback = new ResponseCallback<VerifyCodeResponse>() {

                @Override
                public void succeed(VerifyCodeResponse response) {
                    handleSucceed(response);
                }

                @Override
                public void occurException(Exception e) {
                    submitButton.setEnabled(false);
                    verifyCodeView.showLoadFailed();
                    verifyCodeInput.setText("");
                }

                @Override
                public void fail(VerifyCodeResponse response) {
                    handleFail(response);
                }

                public void handleSucceed(VerifyCodeResponse response) {
                    submitButton.setEnabled(true);
                    byte[] data = response.data;
                    if (isGifData(data)) {
                        TrainOrderSession.setUseGifRandCodeImg(true);
                    } else {
                        TrainOrderSession.setUseGifRandCodeImg(false);
                    }
                    // Unlike the mobile path, the raw bytes are handed to the view directly, with
                    // no decoding step.
                    verifyCodeView.setImageBytes(response.data);
                    verifyCodeInput.setText("");
                }

                public void handleFail(VerifyCodeResponse response) {
                    submitButton.setEnabled(false);
                    verifyCodeView.showLoadFailed();
                    verifyCodeInput.setText("");
                }

            };
            // Runs the non-mobile action with no extra arguments, and the callback above handles
            // its reply.
            TrainJsEngine.getInstance().runAsync("getQiangVerifyCode", callback);
        }
    }

    /**
     * Returns true only for an array longer than three bytes whose first three bytes equal the
     * fixed values. A null array, or one of three bytes or fewer, gives false, so a 3-byte array
     * fails even when its bytes match.
     */
    private boolean isGifData(byte[] source) {
        return source != null && source.length > 3 && source[0] == 71 && source[1] == 73 && source[2] == 70;
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // The dialog is dismissed in each outcome: exception, fail and success. That keeps it from
        // staying on screen whichever callback runs.
        showLoadingDialog2();
        AutoSubmitOrderResponse response = TrainOrderSession.getAutoSubmitOrderResponse();
        ResponseCallback callback = new ResponseCallback<SubmitOrderResponse>() {

            @Override
            public void succeed(SubmitOrderResponse response) {
                handleSucceed(response);
            }

            @Override
            public void occurException(Exception e) {
                e.printStackTrace();
                dismissLoadingDialog2();
                ToastUtil.show(TFGrabTicketsConfirmActivity.this, "提交订单失败，请重试");
            }

            @Override
            public void fail(SubmitOrderResponse response) {
                handleFailed(response);
            }

            public void handleSucceed(SubmitOrderResponse response) {
                TrainOrderSession.setLatestSubmitOrderResponse(response);
                // Each returned ticket gets its station names from the session's request ids, so
                // every ticket in one order shows the same start and end pair.
                List<OrderTicket> tickets = response.data.tickets;
                for (OrderTicket ticket : tickets) {
                    ticket.startStationName = StationUtil.findStation(TrainOrderSession.getFirstRequestId()).getName();
                    ticket.endStationName = StationUtil.findStation(TrainOrderSession.getSecondRequestId()).getName();
                }
                response.data.tickets = tickets;
                // The stored row gets the sequence number and the full response JSON only when the
                // screen was launched with an order item. A SQLException is printed, and the flow
                // still goes on to the success screen.
                if (orderItem != null) {
                    Dao dao = ProviderHelper.getHelper(TFGrabTicketsConfirmActivity.this)
                            .getOrderDao();
                    if (dao != null) {
                        orderItem.orderNo = response.data.sequenceNo;
                        orderItem.orderDetails = JsonUtils.toJson(response);
                        try {
                            dao.update(orderItem);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The response is cached whether or not a database row was updated.
                OrderCacheUtil.saveOrder(response);
                dismissLoadingDialog2();
                Intent intent = new Intent(TFGrabTicketsConfirmActivity.this, TFSubmitSuccessActivity.class);
                // The same order item, possibly null, is passed on to the success screen under the
                // "order" extra.
                intent.putExtra("order", orderItem);
                startActivity(intent);
                LogUtil.i("confirmOrder", "succeed SubmitOrderResponse" + JsonUtils.toJson(response));
                // finish removes this confirm screen from the back stack once the success screen
                // has started.
                finish();
            }

            public void handleFailed(SubmitOrderResponse response) {
                LogUtil.i("confirmOrder", "fail SubmitOrderResponse" + JsonUtils.toJson(response));
                dismissLoadingDialog2();
                // The server's own message is shown. The typed code and the button state are left
                // as they are, so the user can submit again.
                ToastUtil.show(TFGrabTicketsConfirmActivity.this, response.message);
            }

        };
        // The arguments are the typed code (as the input's Editable), the order info from the
        // response and the train's start date, in that order.
        TrainJsEngine.getInstance().runAsync("ConfirmAutoSumbit",
                callback,
                verifyCodeInput.getText(),
                response.data.tickerOrderInfo,
                response.data.selectTrain.startDate);
        // The report is sent right after the submit request is queued, without waiting for the
        // submit result.
        reportTrainNumber();
    }

    /**
     * Sends the selected train's id. All three callbacks are empty, so the outcome never changes
     * the screen, and nothing is sent when the session holds no response.
     */
    private void reportTrainNumber() {
        AutoSubmitOrderResponse response = TrainOrderSession.getAutoSubmitOrderResponse();
        if (response != null) {
            TrainJsEngine.getInstance().runAsync("ReportTrainNumberAction", new ResponseCallback<Response>() {

                @Override
                public void succeed(Response response) {

                }

                @Override
                public void occurException(Exception e) {

                }

                @Override
                public void fail(Response response) {

                }
            }, response.data.selectTrain.trainId);
        }
    }

    /**
     * Removing all views first keeps repeated calls from duplicating rows. One row is added per
     * passenger, in list order.
     */
    private void showPassengers(List<PassengerInfo> passengers) {
        passengerFormsContainer.removeAllViews();
        for (PassengerInfo passenger : passengers) {
            PassengerFormView formView = new PassengerFormView(passenger);
            passengerFormsContainer.addView(formView.getView());
        }

    }

    /**
     * Builds one read-only passenger row. The delete button is hidden, and the row object is
     * stored as the tag of its container.
     */
    private class PassengerFormView {

        private ViewGroup container;
        private PassengerInfo passenger;

        private TextView nameView;
        private TextView certView;

        public PassengerFormView(PassengerInfo passenger) {
            this.passenger = passenger;
            container = (ViewGroup) LayoutInflater.from(TFGrabTicketsConfirmActivity.this)
                    .inflate(R.layout.tf_grab_confirm_passengers_passenger_info_layout, null);
            container.setTag(this);
            nameView = (TextView) container.findViewById(R.id.grab_passenger_info_passenger_name);
            certView = (TextView) container.findViewById(R.id.grab_passenger_info_cert_no);
            View deleteBtn = container.findViewById(R.id.grab_passenger_info_delete_btn);
            deleteBtn.setVisibility(View.GONE);
            if (passenger != null) {
                // Shows the name followed by the passenger-type label looked up by type code, for
                // example "Name(label)".
                nameView.setText(passenger.name + "("
                        + DictUtil.getPassengerTypes().get(passenger.passengerTypeCode) + ")");
                // The seat text contains a font tag, so it is parsed as HTML to show the price in
                // color.
                certView.setText(Html.fromHtml(describeSeat(passenger.name, passenger.passengerIdNo)));
            }
        }

        public ViewGroup getView() {
            return container;
        }

    }

    /**
     * 描述座位信息，格式如下： XXX(¥xx)，如： 硬卧(¥348)
     */
    private String describeSeat(String name, String passengerIdNo) {
        // passengerTicketStr is split on "_" into entries, and each entry is split on ",". Field 0
        // is the seat code, field 3 the name and field 5 the id number. The first entry whose name
        // and id both match picks the seat with that code. For example, an entry with seat code
        // "3" and a seat with code "3", name 硬卧 and price "348元" gives 硬卧(¥348), with the price in
        // the colored font tag.
        try {
            AutoSubmitOrderResponse response = TrainOrderSession.getAutoSubmitOrderResponse();
            // A missing response, name or id returns the empty string, so the row shows no seat
            // text.
            if (response == null || name == null || passengerIdNo == null)
                return "";
            List<SeatInfo> seats = response.data.selectTrain.seatArray;
            String passengerTickets = response.data.confirmData.get("passengerTicketStr");
            for (String passengerTicket : passengerTickets.split("_")) {
                if (passengerTicket == null)
                    continue;
                String[] passengerTicketArr = passengerTicket.split(",");
                if (!(name.equals(passengerTicketArr[3]) && passengerIdNo.equals(passengerTicketArr[5])))
                    continue;
                String seatCode = passengerTicketArr[0];
                if (seats == null || seatCode == null)
                    continue;
                for (SeatInfo seat : seats) {
                    if (seat != null && seat.code != null && seat.code.equals(seatCode)) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(seat.name)
                                .append("(")
                                .append(String.format("<font color=\"#EE4D1E\">%s</font>",
                                        "\uffe5" + String.valueOf(seat.price).replace("\u5143", "")))
                                .append(")");
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the method returns the empty string. Examples are a
            // missing passengerTicketStr key or an entry with fewer than six fields.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A code delivered through VerifyCodeListener is filled in only when the input is empty, so it
     * never overwrites what the user typed.
     */
    @Override
    public void onVerifyCode(String code) {
        // input verify code
        if (TextUtils.isEmpty(verifyCodeInput.getText())) {
            verifyCodeInput.setText(code);
        }
    }
}
