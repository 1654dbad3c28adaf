/*
 * Shows the user's uncompleted train ticket orders and lets them pay for or cancel them. On view
 * creation it asks the uncomplete-order controller for orders, and the controller answers through
 * one of the callbacks: a still-submitting list of name/value rows, a no-order message, or a
 * finished list of tickets. For a finished ordinary list, the list and total are kept in fields
 * while a second controller fetches per-order status; getOrderStatusBack then marks which orders
 * may be paid or cancelled and renders them. The total is parsed as milliseconds and drives a
 * one-second Handler countdown on the pay button, which is disabled when it reaches zero.
 * mIsResign, set while rendering, is what the pay and cancel buttons pass on to the controller.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListUncompleteControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListUncompleteControlBack;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.widget.TFNameValuePairItem4Order;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;

import java.util.Iterator;
import java.util.List;

/**
 * 未完成订单列表 - Fragment
 */
public class TFOrderListUncompleteFragment extends BaseFragment<IOrderListUncompleteControl>
        implements View.OnClickListener, IOrderListUncompleteControlBack, IOrderListIkaControlBack {
    private final String tag = TFOrderListUncompleteFragment.class.getSimpleName();

    private View mBaseView;
    private LinearLayout mOrderParent;
    private Button mPayBtn;
    private Button mCancelBtn;
    /**
     * Wait-time row built by showUncompleteOrderListDataWait; stays null until then, and
     * refreshWaitTimeDone only updates it once it exists.
     */
    private TFNameValuePairItem4Order mWaitTimeNV = null;
    private boolean mIsResign = false; // 当前页面是否是退签订单
    private TextView mPayWaitTicketTipsView;
    private View mUncompletePayCancelBtnLayout;

    private IOrderListIkaControl mIOrderListIkaControl;
    /**
     * Seconds left to pay, set from the total divided by 1000 and lowered by one on each countdown
     * tick.
     */
    private long mPayLimitTimeLengthInSec;

    private ScrollView mContentScroll;
    private View mContentLayoutInScroll;
    private TextView mNoOrderErrorTextView;

    // 支付剩余时间倒计时，每秒刷新一次支付按钮文字
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled. Each tick posts the next one a second later while time
            // remains, so a single chain runs; callers remove pending 1s before starting a new
            // chain, otherwise two chains would count down twice as fast.
            switch (msg.what) {
                case 1:
                    // Decrements before formatting, so with 90 seconds left the next tick shows 89
                    // as 1 minute 29 seconds (89 / 60 = 1, 89 % 60 = 29).
                    mPayLimitTimeLengthInSec--;
                    if (mPayLimitTimeLengthInSec > 0) {
                        String limitTimeS = mParentActivity.getString(R.string.trainfinder2_value_left) + (mPayLimitTimeLengthInSec / 60)
                                + mParentActivity.getString(R.string.trainfinder2_value_minute) + (mPayLimitTimeLengthInSec % 60)
                                + mParentActivity.getString(R.string.trainfinder2_value_second);
                        mPayBtn.setText(mParentActivity.getString(R.string.trainfinder2_title_ika_pay_insurance_pay_ticket_with_insurance)
                                + " (" + limitTimeS + ")");
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        String limitTimeS = mParentActivity.getString(R.string.trainfinder2_value_left) + "0"
                                + mParentActivity.getString(R.string.trainfinder2_value_minute) + "0"
                                + mParentActivity.getString(R.string.trainfinder2_value_second);
                        mPayBtn.setText(mParentActivity.getString(R.string.trainfinder2_title_ika_pay_insurance_pay_ticket_with_insurance)
                                + " (" + limitTimeS + ")");

                        mPayBtn.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stored by getUncompleteOrdersDoneWaitComplete on the non-resign path only, then read by
     * getOrderStatusBack and by payOrderDone for the first order's number.
     */
    private List<TFTicketInfoItem> mUncompleteOrderList;
    private String mTotalPrice;

    public static void launch(Context context) {
        TFOrderListFragActivity.launch(context, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.tf_order_uncomplete_list, null);
        mBaseView = baseView;

        initView(baseView);
        // Clears old rows and hides both the content and the error text until a controller
        // callback decides what to show.
        mOrderParent.removeAllViews();
        mNoOrderErrorTextView.setVisibility(View.GONE);
        mContentScroll.setVisibility(View.GONE);
        // 请求未完成订单
        mControl.getUncompleteOrders();

        // The order-status controller is built with this fragment as its callback target;
        // getUncompleteOrdersDoneWaitComplete calls it, so it must be set before that callback
        // arrives.
        mIOrderListIkaControl = (IOrderListIkaControl) ControlLoader.getInstance(mParentActivity).getController(
                36, this);
        mIOrderListIkaControl.setContextToControl(mParentActivity);

        return baseView;
    }

    @Override
    public void onDestroyView() {
        // Drops pending countdown ticks so the handler no longer updates the pay button after the
        // view is gone.
        mHandler.removeMessages(1);
        super.onDestroyView();
    }

    /**
     * Looks up every view the callbacks use; it runs first in onCreateView, so later code can
     * assume these fields are non-null.
     */
    private void initView(View baseView) {
        // 用于展示所有未完成订单的信息
        mOrderParent = (LinearLayout) baseView.findViewById(R.id.order_list_uncomplete_order_info_parent);

        // 当前状态订单的"支付"按钮
        mPayBtn = (Button) baseView.findViewById(R.id.order_list_uncomplete_order_list_pay_order);
        mPayBtn.setOnClickListener(this);

        // 当前状态订单的"取消"按钮
        mCancelBtn = (Button) baseView.findViewById(R.id.order_list_uncomplete_order_list_cancel_order);
        mCancelBtn.setOnClickListener(this);

        mUncompletePayCancelBtnLayout = baseView.findViewById(R.id.order_list_uncomplete_button_layout);

        mContentScroll = (ScrollView) baseView.findViewById(R.id.order_list_uncomplete_content_scroll);
        mContentScroll.setVisibility(View.GONE);
        mContentLayoutInScroll = baseView.findViewById(R.id.order_list_uncomplete_content_layout_in_scroll);

        mNoOrderErrorTextView = (TextView) baseView.findViewById(R.id.order_list_uncomplete_no_content_or_errors_text);

        mPayWaitTicketTipsView = (TextView) baseView.findViewById(R.id.order_uncomplete_list_aliypay_refund_money_tips);
    }

    @Override
    protected IOrderListUncompleteControl initController() {
        // Builds this screen's order controller and registers the fragment to receive its
        // callbacks.
        return (IOrderListUncompleteControl) ControlLoader.getInstance(mParentActivity).getController(
                16, this);
    }

    @Override
    public void getOrderStatusBack(List<TFOrderStatusIkaItem> orderStatusList) {
        // 遍历订单列表， 设置挂起的订单隐藏‘支付’按钮
        if (orderStatusList != null && orderStatusList.size() > 0) {
            for (TFTicketInfoItem tic : mUncompleteOrderList) {
                // The return value is ignored; the call is made for the flag and status it writes
                // into each order.
                containsInOrderStatus(tic, orderStatusList);
            }
        }
        showUncompleteOrderListDataWaitCompleted(mUncompleteOrderList, mTotalPrice);
    }

    /**
     * Walks the status groups in order. Each usable group first sets the order's pay/cancel flag
     * (allowed when isInstead is "0" or statusCode is "N"), then searches its tickets for a
     * matching ticketKey, returning that ticket's status on a match. Because the flag is written
     * before the match check, it ends up reflecting the matching group or, with no match, the last
     * usable group. For example, groups with statusCode "N" then "P", neither matching, leave the
     * flag false and return null.
     */
    private String containsInOrderStatus(TFTicketInfoItem orderItem, List<TFOrderStatusIkaItem> orderStatusList) {
        if (orderItem == null || orderStatusList == null) {
            return null;
        } else {
            for (TFOrderStatusIkaItem s : orderStatusList) {
                if (s == null || s.isInstead == null || s.getTicketList() == null) {
                    continue;
                } else {
                    if ("0".equals(s.isInstead)) {
                        orderItem.isCanPayCancelOrderInUncomplete = true;
                    } else if ("N".equals(s.statusCode)) {
                        orderItem.isCanPayCancelOrderInUncomplete = true;
                    } else {
                        orderItem.isCanPayCancelOrderInUncomplete = false;
                    }

                    for (TFTicketInfoItem item : s.getTicketList()) {
                        if (item == null || item.ticketKey == null) {
                            continue;
                        } else {
                            if (item.ticketKey.equals(orderItem.ticketKey)) {
                                // A blank status leaves the order's current status in place,
                                // although the raw value is still returned.
                                if (item.orderStatus != null && item.orderStatus.trim().length() > 0) {
                                    orderItem.orderStatus = item.orderStatus;
                                }
                                return item.orderStatus;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 未完成订单查询成功，正在提交中
     */
    @Override
    public void getUncompleteOrdersDoneWait(List<TFParamItem> orderList, String waitTime, String total) {
        showUncompleteOrderListDataWait(orderList, waitTime, total);
    }

    /**
     * 未完成的订单查询完毕，订单提交已完成
     */
    @Override
    public void getUncompleteOrdersDoneWaitComplete(List<TFTicketInfoItem> orderList, String total) {
        // A null or empty list, or a null first item, leaves the screen as onCreateView set it,
        // with the content hidden.
        if (orderList == null) {
            return;
        }
        if (orderList.size() <= 0) {
            return;
        }

        TFTicketInfoItem firstItem = orderList.get(0);

        if (firstItem == null) {
            return;
        }

        // The first item's resign flag decides the path for the whole list: resign lists are
        // rendered at once with their flags as delivered, and ordinary ones wait for the status
        // query.
        if (firstItem.isResignOrderInUnComplete) {
            showUncompleteOrderListDataWaitCompleted(orderList, total);
        } else {
            mTotalPrice = total;
            mUncompleteOrderList = orderList;

            // 获取每个订单的状态
            mIOrderListIkaControl.getOrderStatus(orderList);
        }
    }

    /**
     * 未完成的订单查询完毕，当前没有未完成订单
     */
    @Override
    public void getUncompleteOrdersDoneNoOrder(String msg) {
        mNoOrderErrorTextView.setVisibility(View.VISIBLE);
        mContentLayoutInScroll.setVisibility(View.GONE);
        // Falls back to a generic failure string when the controller gives no message.
        if (msg != null) {
            mNoOrderErrorTextView.setText(msg);
        } else {
            mNoOrderErrorTextView.setText(getString(R.string.trainfinder2_tips_get_ticket_uncomplete_order_info_fail));
        }
    }

    /**
     * 点击支付按钮后的调用的方法， 调用此方法需立即转入网银支付
     */
    @Override
    public void payOrderDone(boolean isSuccess, String msg) {
        // On success it chains two asynchronous script actions, first the incomplete-order query
        // and then PreparePayAction with the order number and "pay", and opens the bank list only
        // when both succeed. Any failure or exception re-enters this method with false, so the
        // toast branch below reports it.
        if (isSuccess) { // 可以跳转到网银支付界面
            // As TransitManager pays an order: the order as the site lists it, which the app's own pay
            // screen reads, then its pay page, whose banks the bank list shows.
            final String sequenceNo = mUncompleteOrderList.get(0).orderNumber;
            TrainJsEngine.getInstance().runAsync("QueryIncompleteOrderAction", new ResponseCallback<GetOrderListUncompletedResponse>() {
                @Override
                public void succeed(GetOrderListUncompletedResponse response) {
                    TrainOrderSession.setUncompletedOrder(response.data);
                    TrainJsEngine.getInstance().runAsync("PreparePayAction", new ResponseCallback<QueryGotoPaymentResponse>() {
                        @Override
                        public void succeed(QueryGotoPaymentResponse response) {
                            TFPayBankListActivity.launch(mParentActivity, sequenceNo, false, false, false, "", true);
                        }

                        @Override
                        public void fail(QueryGotoPaymentResponse response) {
                            payOrderDone(false, response.message);
                        }

                        @Override
                        public void occurException(Exception e) {
                            payOrderDone(false, null);
                        }
                    }, sequenceNo, "pay");
                }

                @Override
                public void fail(GetOrderListUncompletedResponse response) {
                    payOrderDone(false, response.message);
                }

                @Override
                public void occurException(Exception e) {
                    payOrderDone(false, null);
                }
            });
        } else {
            // A controller message gets a short toast; the fallback string gets a long one.
            if (msg != null) {
                Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mParentActivity, getString(R.string.trainfinder2_tips_submit_order_success_pay_fail), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * 点击退签订单支付按钮后调用的方法
     */
    @Override
    public void payResignOrderDone(boolean isSuccess, String msg) {
        if (isSuccess) { // 跳转到退签提交成功界面
            // The cache flag is set before the success screen is launched.
            CacheUtils.setIsResign(true);
            TFResignSubmitSuccessActivity.launch(mParentActivity);
        } else {
            if (msg != null) {
                Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mParentActivity, getString(R.string.trainfinder2_tips_submit_order_success_pay_fail), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * 点击取消按钮后调用的方法
     */
    @Override
    public void cancelOrderDone(String msg) {
        // Whatever message arrives, the order list is cleared and the message replaces it, with a
        // fallback string when none is given.
        if (msg == null) {
            msg = getString(R.string.trainfinder2_tips_cancel_uncomplete_order_fail);
        }

        String s = msg;
        mOrderParent.removeAllViews();
        mContentScroll.setVisibility(View.GONE);
        mNoOrderErrorTextView.setVisibility(View.VISIBLE);
        mNoOrderErrorTextView.setText(s);
    }

    /**
     * 点击退签订单后调用的方法
     */
    @Override
    public void cancelResignOrderDone(String msg) {
        // Same handling as cancelOrderDone, with the same fallback string.
        if (msg == null) {
            msg = getString(R.string.trainfinder2_tips_cancel_uncomplete_order_fail);
        }

        String s = msg;
        mOrderParent.removeAllViews();
        mContentScroll.setVisibility(View.GONE);
        mNoOrderErrorTextView.setVisibility(View.VISIBLE);
        mNoOrderErrorTextView.setText(s);
    }

    /**
     * 刷新“等待时间：”剩余时间
     */
    @Override
    public void refreshWaitTimeDone(boolean isNeedWait, String waitTime) {
        // Ignored when no wait is needed or when the wait-time row has not been built yet.
        if (isNeedWait && mWaitTimeNV != null) {
            mWaitTimeNV.setName(waitTime);
        }
    }

    /**
     * 显示未完成的订单列表
     * 
     * @param orderList
     * @param waitTime
     * @param total
     */
    private void showUncompleteOrderListDataWait(List<TFParamItem> orderList, String waitTime, String total) {
        mOrderParent.removeAllViews();
        LayoutInflater li = LayoutInflater.from(mParentActivity);
        for (TFParamItem orderItem : orderList) {
            // This is inside the loop, so pay is disabled only when at least one row is added.
            mPayBtn.setEnabled(false);
            TFNameValuePairItem4Order nv = new TFNameValuePairItem4Order(mParentActivity);
            nv.setName(orderItem.name);
            nv.setValue(orderItem.value);
            mOrderParent.addView(nv);
            LinearLayout dividerLine1 = (LinearLayout) li.inflate(R.layout.tf_diver_line_red, null);
            mOrderParent.addView(dividerLine1);
        }
        TFNameValuePairItem4Order nv = new TFNameValuePairItem4Order(mParentActivity);
        nv.setName(waitTime);
        mOrderParent.addView(nv);
        mWaitTimeNV = nv;
        TFNameValuePairItem4Order nvTotal = new TFNameValuePairItem4Order(mParentActivity);
        nvTotal.setName(total);
        mOrderParent.addView(nvTotal);

        mContentScroll.setVisibility(View.VISIBLE);
        mUncompletePayCancelBtnLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a message view and, as a side effect, makes the content scroll visible.
     */
    private View getNoOrderView(String msg) {
        mContentScroll.setVisibility(View.VISIBLE);
        View parent = LayoutInflater.from(mParentActivity).inflate(R.layout.f_flight_train_order_list_no_order, null);
        TextView content = (TextView) parent.findViewById(R.id.no_content_or_errors_text);
        content.setText(msg);
        return parent;
    }

    /**
     * Here total is the pay time limit in milliseconds; "900000" gives 900 seconds, shown as 15
     * minutes 0 seconds, with the countdown starting a second later. A non-numeric value throws,
     * is printed, and leaves the countdown unset while the list still renders. A value of zero or
     * less changes neither the text nor the countdown.
     */
    private void showUncompleteOrderListDataWaitCompleted(List<TFTicketInfoItem> orderList, String total) {
        if (total != null) {
            try {
                mPayLimitTimeLengthInSec = Long.valueOf(total) / 1000;
                // Cancels any countdown already running before a new one may start.
                mHandler.removeMessages(1);
                if (mPayLimitTimeLengthInSec > 0) {
                    String limitTimeS = mParentActivity.getString(R.string.trainfinder2_value_left) + (mPayLimitTimeLengthInSec / 60)
                            + mParentActivity.getString(R.string.trainfinder2_value_minute) + (mPayLimitTimeLengthInSec % 60)
                            + mParentActivity.getString(R.string.trainfinder2_value_second);
                    mPayBtn.setText(mParentActivity.getString(R.string.trainfinder2_title_ika_pay_insurance_pay_ticket_with_insurance)
                            + " (" + limitTimeS + ")");
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mOrderParent.removeAllViews();
        // Both buttons are re-enabled for the finished list, which undoes the disabling from the
        // still-submitting view.
        mPayBtn.setEnabled(true);
        mCancelBtn.setEnabled(true);

        mContentScroll.setVisibility(View.VISIBLE);

        // Assumes a non-empty list; both callers pass the list already checked in
        // getUncompleteOrdersDoneWaitComplete.
        TFTicketInfoItem firstOrderItem = orderList.get(0);
        LayoutInflater li = LayoutInflater.from(mParentActivity);
        for (TFTicketInfoItem orderItem : orderList) {
            View parent = li.inflate(R.layout.tf_order_uncomplete_list_the_same_as_completed_item, null);
            // 列车号
            TextView tempText = (TextView) parent.findViewById(R.id.order_uncomplete_list_item_train_no);
            tempText.setText(orderItem.trainNo);
            // 车站
            TextView tempText1 = (TextView) parent.findViewById(R.id.order_uncomplete_list_item_from_to_station);
            tempText1.setText(orderItem.fromStationName + "-" + orderItem.toStationName);
            // 发车日期及时间
            TextView tempText2 = (TextView) parent.findViewById(R.id.order_uncomplete_list_item_train_date_and_start_time);
            tempText2.setText(orderItem.trainStartDate + " " + orderItem.fromStationTime);
            // 乘车人姓名
            TextView tempText3 = (TextView) parent.findViewById(R.id.order_uncomplete_list_item_passenger_name);
            tempText3.setText(orderItem.passengerName);
            // 车次号及座位号和座位类型
            TextView tempText4 = (TextView) parent.findViewById(R.id.order_uncomplete_list_item_carriage_no_and_seat_no_type);
            tempText4.setText(orderItem.carriageNumber + orderItem.seatNumber + " " + orderItem.seatType);

            // 票价及保险
            TextView tempText5 = (TextView) parent.findViewById(R.id.order_uncomplete_list_item_ticket_price_and_insurence);
            tempText5.setText(mParentActivity.getString(R.string.flight_ticket_detail_ticket_info_ticket_price) + orderItem.price);
            // 订单状态信息
            TextView tempText6 = (TextView) parent.findViewById(R.id.order_uncomplete_list_item_order_status);

            tempText6.setText(orderItem.orderStatus);
            tempText6.setVisibility(View.VISIBLE);

            // Rewritten on every pass, so after the loop mIsResign holds the last order's flag.
            mIsResign = orderItem.isResignOrderInUnComplete;
            mOrderParent.addView(parent);
            mOrderParent.addView(li.inflate(R.layout.tf_diver_line_gray, null));
        }
        mContentScroll.setVisibility(View.VISIBLE);
        // The first order's flag decides the button bar for the whole list. Otherwise the buttons
        // are hidden and the controller's tip is shown as HTML, unless it is null or "N".
        if (firstOrderItem != null && firstOrderItem.isCanPayCancelOrderInUncomplete) {
            mUncompletePayCancelBtnLayout.setVisibility(View.VISIBLE);

            mPayWaitTicketTipsView.setVisibility(View.GONE);
        } else {
            mUncompletePayCancelBtnLayout.setVisibility(View.GONE);
            mPayWaitTicketTipsView.setVisibility(View.VISIBLE);
            // 显示支付宝总结果通知
            String tips = mControl.getTipsPayInUncomplete();
            if (tips != null && !"N".equals(tips)) {
                mPayWaitTicketTipsView.setText(Html.fromHtml(tips));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_list_uncomplete_order_list_pay_order:
                // Passes mIsResign so the controller can tell resign orders from ordinary ones.
                mControl.payUncompleteOrder(mIsResign);
                break;
            case R.id.order_list_uncomplete_order_list_cancel_order:
                showSureCancelDlg();
                break;
        }
    }

    /**
     * Asks for confirmation, with wording chosen by mIsResign. Only the positive button cancels;
     * the negative button has no listener and just dismisses the dialog.
     */
    private void showSureCancelDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
        builder.setTitle(R.string.trainfinder2_title_dialog_title);

        if (mIsResign) {
            builder.setMessage(R.string.trainfinder2_tips_sure_to_resign_this_order);
        } else {
            builder.setMessage(R.string.trainfinder2_tips_sure_to_cancel_this_order);
        }

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mControl.cancelUncompleteOrder(mIsResign);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.create().show();
    }

}
