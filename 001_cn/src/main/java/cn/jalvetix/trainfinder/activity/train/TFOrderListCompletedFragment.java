/*
 * Shows the orders returned by the fragment's own controller as cards, one card per order with one
 * row per ticket, and lets the user refund a ticket, change several tickets, or open insurance
 * details. onCreateView builds the layout, sets up a second controller for order status and asks
 * mControl for the completed orders. getCompletedOrdersDone builds the cards, then sends the first
 * ticket of each order to the status controller. When getOrderStatusBack returns, it finds cards
 * by their displayed order number and rows by passenger name and seat text, and reveals insurance
 * lines. Button tags carry ticket keys, ticket lists or insurance items that onClick turns into
 * dialogs or new screens.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListCompletedControl;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListCompletedControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import com.jalvetix.train12306.response.GetOrderListCompletedResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives two sets of callbacks: order results from the controller built in initController, and
 * status results from the controller built in onCreateView.
 */
public class TFOrderListCompletedFragment extends BaseFragment<IOrderListCompletedControl>
        implements View.OnClickListener, IOrderListCompletedControlBack, IOrderListIkaControlBack {

    /**
     * @启动此界面的方法
     * @param Context c
     * 
     */
    public static void launch(Context c) {
        // Starts TFOrderListFragActivity with false as its second argument instead of creating
        // this fragment directly.
        TFOrderListFragActivity.launch(c, false);
    }

    /**
     * Log tag, used only by the log call in showSureRefundDlg.
     */
    private static final String tag = "TFOrderListCompletedFragment";

    // 没有内容或是错误的提示
    private TextView mNoContentOrErrors;

    // 订单信息列表的父视图
    private LinearLayout mOrderParent;

    // 列表内容的Scrollview
    private ScrollView mContentScroll;

    /**
     * @得到已经出过票的订单信息
     * @note TFOrderListCompletedFragment的fragment发送到自己的托管界面上时会调用这个方法
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against
        // container; the view is attached when it is returned from this method.
        View baseView = inflater.inflate(R.layout.tf_order_completed_list, null);
        mOrderParent = (LinearLayout) baseView.findViewById(R.id.order_completed_list_order_info_parent);
        mNoContentOrErrors = (TextView) baseView.findViewById(R.id.order_completed_list_no_content_or_errors_text);
        mContentScroll =
                (ScrollView) baseView.findViewById(R.id.order_completed_list_content_scroll);

        // 从南站服务器请求数据
        mIOrderListIkaControl =
                (IOrderListIkaControl) ControlLoader.getInstance(mParentActivity).getController(
                        36, this);
        // The status controller gets the activity as its context here because
        // showCompleteOrderListData calls getOrderStatus on it as soon as orders arrive.
        mIOrderListIkaControl.setContextToControl(mParentActivity);

        // 重置
        mOrderParent.removeAllViews();
        // Both result areas start hidden, so nothing shows until a callback runs:
        // showCompleteOrderListData reveals the scroll view, and getCompletedOrdersDoneNoOrder
        // reveals the text.
        mNoContentOrErrors.setVisibility(View.GONE);
        mContentScroll.setVisibility(View.GONE);

        // 从三方服务器请求数据
        mControl.getCompletedOrders();

        return baseView;
    }

    @Override
    public void getCompletedOrdersDone(List<List<TFTicketInfoItem>> orderList) {
        // Each inner list holds the tickets of one order, and its first ticket stands for the
        // whole order.
        showCompleteOrderListData(orderList);
    }

    @Override
    public void getCompletedOrdersDoneNoOrder(String msg) {
        // Only the message text is shown; the scroll view stays hidden. A null msg falls back to
        // the string resource.
        mNoContentOrErrors.setVisibility(View.VISIBLE);
        if (msg != null) {
            mNoContentOrErrors.setText(msg);
        } else {
            mNoContentOrErrors.setText(getString(R.string.trainfinder2_tips_get_ticket_complete_order_info_fail));
        }
    }

    @Override
    public void resignOrderDone() {
        // Runs after the controller reports that the change request is done, and opens
        // TFRefundConfirmActivity on the parent activity.
        TFRefundConfirmActivity.launch(mParentActivity);
    }

    @Override
    public void refundOrderDone() {
        // Same target screen as resignOrderDone, opened once the refund is reported done.
        TFRefundConfirmActivity.launch(mParentActivity);
    }

    /**
     * Builds a separate view with msg in its text field; the caller must add the returned view to
     * a parent.
     */
    private View getNoOrderView(String msg) {
        // 填写没有订单信息界面的内容
        View parent =
                LayoutInflater.from(mParentActivity)
                        .inflate(R.layout.f_flight_train_order_list_no_order, null);

        TextView content = (TextView) parent.findViewById(R.id.no_content_or_errors_text);
        content.setText(msg);

        return parent;
    }

    /**
     * Each inner list must have at least one ticket, because get(0) below would throw on an empty
     * order.
     */
    private void showCompleteOrderListData(List<List<TFTicketInfoItem>> orderListList) {
        mOrderParent.removeAllViews();

        mOrderListList = orderListList;
        // The status request is sent before the cards exist. getOrderStatusBack does nothing while
        // mOrderParent has no children, so a reply that arrives before the loop below finishes is
        // ignored.
        mIOrderListIkaControl.getOrderStatus(getOrderStatusFromIkaServer(orderListList));

        LayoutInflater li = LayoutInflater.from(mParentActivity);

        for (List<TFTicketInfoItem> orderList : orderListList) {
            // 主父订单
            TFTicketInfoItem orderItem = orderList.get(0);

            ViewGroup orderarent =
                    (ViewGroup) li.inflate(R.layout.tf_order_completed_list_item, null);

            // 填入订单编号
            TextView tempView = (TextView) orderarent.findViewById(R.id.order_completed_list_train_order_number);
            // This text is the key that getOrderStatusBack later compares with each status item's
            // order number.
            tempView.setText(orderItem.orderNumber);

            Button resignMultiBtn = (Button) orderarent.findViewById(R.id.order_complete_list_item_resign_muti_btn);

            // Collects the tickets of this order that allow a change; the list becomes the tag of
            // the order-level change button.
            List<TFTicketInfoItem> orderListForResign = new ArrayList<TFTicketInfoItem>();
            ViewGroup itemItemParent =
                    (ViewGroup) orderarent.findViewById(R.id.order_completed_list_item_item_parent);
            for (int i = 0; i < orderList.size(); i++) {

                TFTicketInfoItem item = orderList.get(i);

                ViewGroup itemItemView =
                        (ViewGroup) li.inflate(R.layout.tf_order_completed_list_item_item, null);

                // 车次号
                TextView tempView1 =
                        (TextView) itemItemView.findViewById(R.id.order_completed_list_item_train_no);
                tempView1.setText(item.trainNo);

                // 始发及到达站
                TextView tempView2 =
                        (TextView) itemItemView.findViewById(R.id.order_completed_list_item_from_to_station);
                tempView2.setText(item.fromStationName + " - " + item.toStationName);

                // 乘车日期和时间
                TextView tempView3 =
                        (TextView) itemItemView.findViewById(R.id.order_completed_list_item_train_date_and_start_time);
                tempView3.setText(item.trainStartDate + " " + item.fromStationTime);

                // 乘车人姓名
                TextView tempView4 =
                        (TextView) itemItemView.findViewById(R.id.order_completed_list_item_passenger_name);
                tempView4.setText(item.passengerName);

                // 车厢号、座位号
                TextView tempView5 =
                        (TextView) itemItemView.findViewById(R.id.order_completed_list_item_carriage_no_and_seat_no_type);
                // Carriage and seat are joined with no separator, e.g. "05" and "12A" with type
                // "Y" give "0512A Y". The insurance lookup later checks that this text contains
                // the ticket's seat number.
                tempView5.setText(item.carriageNumber + item.seatNumber + " " + item.seatType);

                // 票价
                TextView tempView6 =
                        (TextView) itemItemView.findViewById(R.id.order_completed_list_item_ticket_price);
                // The price is shown after a label from string resources.
                tempView6.setText(mParentActivity.getString(R.string.trainfinder2_title_pay_ika_bank_ticket_price)
                        + item.price);

                // 车票状态
                TextView tempView7 =
                        (TextView) itemItemView.findViewById(R.id.order_completed_list_item_order_status);
                tempView7.setText(item.orderStatus);

                Button btnRefund =
                        (Button) itemItemView.findViewById(R.id.order_list_refund_order);
                Button btnResign =
                        (Button) itemItemView.findViewById(R.id.order_list_resign_order);
                
                // The order button becomes visible once any ticket qualifies. It is never hidden
                // here, so when no ticket qualifies it keeps its visibility from the layout.
                if(item.isCanResignInCompleted) {
                    resignMultiBtn.setVisibility(View.VISIBLE);
                    orderListForResign.add(item);
                }
                
                if (item.isCanRefundInCompleted) {
                    btnRefund.setVisibility(View.VISIBLE);
                    btnRefund.setFocusable(true);
                } else {
                    btnRefund.setVisibility(View.GONE);
                }

                // The listener is set even when the button is hidden. The tag is the ticket key,
                // which onClick casts to String for the refund dialog.
                btnRefund.setOnClickListener(this);
                btnRefund.setTag(item.ticketKey);

                itemItemParent.addView(itemItemView);
            }//for end
            
            // The button always gets a list as its tag, which may be empty.
            resignMultiBtn.setOnClickListener(this);
            resignMultiBtn.setTag(orderListForResign);

            mOrderParent.addView(orderarent);
        }
        // The scroll view is shown even when orderListList is empty and no cards were added.
        mContentScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Set in onCreateView and used to request order status for the shown orders.
     */
    private IOrderListIkaControl mIOrderListIkaControl;

    /**
     * Holds the grouped orders last passed to showCompleteOrderListData.
     */
    private List<List<TFTicketInfoItem>> mOrderListList;

    @Override
    public void getOrderStatusBack(List<TFOrderStatusIkaItem> orderStatusList) {
        // Works only on the views already built. Cards are matched by the text of their
        // order-number view, not by mOrderListList.
        if (mOrderParent.getChildCount() > 0) {

            if (orderStatusList == null) {
                return;
            }
            // 遍历所有订单（主父）
            for (TFOrderStatusIkaItem statusItem : orderStatusList) {
                // 脏数据
                if (statusItem == null || statusItem.orderNumber == null) {
                    // A status item without an order number cannot match any card, so it is
                    // skipped.
                    continue;
                }

                for (int j = 0; j < mOrderParent.getChildCount(); j++) {
                    ViewGroup orderChildView = (ViewGroup) mOrderParent.getChildAt(j);

                    // get TextView of order number for check
                    TextView orderNumView =
                            (TextView) orderChildView.findViewById(R.id.order_completed_list_train_order_number);

                    // get child parent
                    ViewGroup orderChildChildParentLayout =
                            (ViewGroup) orderChildView.findViewById(R.id.order_completed_list_item_item_parent);

                    // 对比订单编号
                    if (orderNumView.getText().toString().equals(statusItem.orderNumber)) {
                        // For a matching card, each ticket row's passenger name and seat text are
                        // used to look up insurance in the status item's ticket list.
                        if (orderChildChildParentLayout.getChildCount() > 0) {

                            // 遍历上面订单下面的明细
                            for (int h = 0; h < orderChildChildParentLayout.getChildCount(); h++) {

                                ViewGroup orderChildChildView =
                                        (ViewGroup) orderChildChildParentLayout.getChildAt(h);

                                TextView passngerNameView =
                                        (TextView) orderChildChildView.findViewById(R.id.order_completed_list_item_passenger_name);
                                // 车厢号、座位号
                                TextView carriageNoSeatNoView =
                                        (TextView) orderChildChildView.findViewById(R.id.order_completed_list_item_carriage_no_and_seat_no_type);

                                // Both texts are trimmed before the lookup, so surrounding spaces
                                // do not affect name or seat matching.
                                String passengerNameString =
                                        passngerNameView.getText().toString().trim();
                                // 车厢号、座位号
                                String carriageNoSeatNoString =
                                        carriageNoSeatNoView.getText().toString().trim();

                                // 显示保险内容
                                TFTicketInfoItem insuranceInfo =
                                        getInsuranceNoByPassengerNameAndSeatNo(passengerNameString,
                                                carriageNoSeatNoString, statusItem.getTicketList());

                                // The insurance line is shown only when the matched ticket has
                                // both a name and a price; otherwise it keeps its layout default.
                                if (insuranceInfo != null && insuranceInfo.insurenceName != null
                                        && insuranceInfo.insurencePrice != null) {// 有保险
                                    View insuranceNoLayout =
                                            orderChildChildView.findViewById(R.id.order_completed_list_item_insurence_no_layout);

                                    TextView insurrencePriceinsurrenceView =
                                            (TextView) orderChildChildView.findViewById(R.id.order_completed_list_item_ticket_insurence);
                                    // E.g. a name "A" and price "20" give "A 20" followed by the
                                    // currency suffix string.
                                    insurrencePriceinsurrenceView.setText(insuranceInfo.insurenceName
                                            + " "
                                            + insuranceInfo.insurencePrice
                                            + mParentActivity.getString(R.string.trainfinder2_title_single_price_yuan));

                                    View insurrenceGotoInsDetailView =
                                            orderChildChildView.findViewById(R.id.order_completed_list_item_goto_insurence_detail_info);
                                    // 有保险单号才显示查看保险单按钮
                                    if (insuranceInfo.insurenceNo != null
                                            && insuranceInfo.insurenceNo.trim().length() > 0) {
                                        // The detail button carries the matched item in its tag,
                                        // so onClick can read the insurance number, passenger name
                                        // and URL.
                                        insurrenceGotoInsDetailView.setVisibility(View.VISIBLE);
                                        insurrenceGotoInsDetailView.setOnClickListener(this);
                                        // 查看详情的时候需要使用
                                        insurrenceGotoInsDetailView.setTag(insuranceInfo);
                                    } else {
                                        insurrenceGotoInsDetailView.setVisibility(View.GONE);
                                    }

                                    // Revealed after its content is filled. Rows that had no match
                                    // keep their previous state.
                                    insuranceNoLayout.setVisibility(View.VISIBLE);
                                }// 有保险结束

                            }// 孩子（明细）遍历

                        }// 如果有孩子

                    }// 订单Id匹配

                }// 所有父遍历、
            }// 便利从南站服务器取得的数据

        }// 是否有子视图
    }

    /**
     * @业务 根据乘车人和座位号获取该乘车人的保险编号
     * @param passengerName
     * @param seatNo
     * @return
     */
    private TFTicketInfoItem getInsuranceNoByPassengerNameAndSeatNo(String passengerName,
            String seatNo, List<TFTicketInfoItem> ticketList) {
        // 空
        if (ticketList == null || passengerName == null || seatNo == null) {
            return null;
        }

        // Returns the first ticket with exactly the same passenger name, whose seat number is
        // contained in seatNo, and whose insurance number is longer than 5 characters. E.g. seat
        // "12A" matches the row text "0512A Y".
        for (TFTicketInfoItem item : ticketList) {
            if (item != null && item.passengerName != null && item.seatNumber != null
                    && item.passengerName.equals(passengerName) && seatNo.contains(item.seatNumber)
                    && item.insurenceNo != null && item.insurenceNo.length() > 5) {
                // 到这步就拿到了保险编号了
                return item;
            }
        }

        // Null means no ticket met every condition; getOrderStatusBack then leaves that row
        // unchanged.
        return null;
    }

    private List<TFTicketInfoItem> getOrderStatusFromIkaServer(
            List<List<TFTicketInfoItem>> orderListList) {
        // Takes the first ticket of each non-empty order and skips null or empty lists, e.g.
        // [[a1,a2],[],[b1]] gives [a1,b1]. A null input gives an empty list.
        List<TFTicketInfoItem> orderListForParams = new ArrayList<TFTicketInfoItem>();

        if (orderListList != null) {
            for (List<TFTicketInfoItem> list : orderListList) {
                if (list != null && list.size() > 0) {
                    orderListForParams.add(list.get(0));
                }
            }
        }

        return orderListForParams;
    }

    @Override
    public void onClick(View v) {
        // Each case reads the tag that was set on that view when the list was built.
        switch (v.getId()) {
        case R.id.order_complete_list_item_resign_muti_btn:
        {
            // Unchecked cast of the tag set in showCompleteOrderListData; the list may be empty.
            List<TFTicketInfoItem> orderListForResign = (List<TFTicketInfoItem>) v.getTag();
            
            // Both stores are filled before TFResignMultiSelectPassengersAcitivity starts: one
            // with the original items, the other with converted ticket items.
            CacheUtils.setSelectedOrderNeededResign(orderListForResign);
            TrainOrderSession.setCompletedTickets(toTicketItems(orderListForResign));
                
            TFResignMultiSelectPassengersAcitivity.launch(mParentActivity);
            
            break;
        }
        case R.id.order_completed_list_item_goto_insurence_detail_info: {
            TFTicketInfoItem insrInfo = (TFTicketInfoItem) v.getTag();
            // Only the detail button carries this tag, and only when an insurance number was
            // present.
            if (insrInfo != null) {
                // 进入查看保险详情界面
                TFInsuranceDetailInfoAcitivity.launch(mParentActivity, insrInfo.insurenceNo,
                        insrInfo.passengerName, insrInfo.insurenceUrl);
            }
            break;
        }
        // 显示是否确定改签的dialog
        case R.id.order_list_resign_order: {
            // Reads the ticket key from the tag and asks for confirmation before anything is sent.
            String ticketKey2 = (String) v.getTag();
            showSureResignlDlg(ticketKey2);
            break;
        }

        // 显示是否确定退票的dialog
        case R.id.order_list_refund_order: {
            String ticketKey = (String) v.getTag();
            showSureRefundDlg(ticketKey);
        }
            // This break is outside the case's braces but still ends the refund case.
            break;
        }// switch-case end
    }// onClick end

    /** The tickets to change as the resign screen reads them (TrainOrderSession.getCompletedTickets). */
    private static List<GetOrderListCompletedResponse.TicketItem> toTicketItems(List<TFTicketInfoItem> items) {
        // Copies each item field by field. ticketKey becomes ticketNo, orderNumber becomes
        // sequenceNo, and seatNumber fills both seatNo and seatName. A null items list would
        // throw.
        List<GetOrderListCompletedResponse.TicketItem> tickets = new ArrayList<GetOrderListCompletedResponse.TicketItem>();
        for (TFTicketInfoItem item : items) {
            GetOrderListCompletedResponse.TicketItem t = new GetOrderListCompletedResponse.TicketItem();
            t.ticketNo = item.ticketKey;
            t.sequenceNo = item.orderNumber;
            t.trainCode = item.trainNo;
            t.trainStartDate = item.trainStartDate;
            t.startTime = item.fromStationTime;
            t.fromStationName = item.fromStationName;
            t.toStationName = item.toStationName;
            t.coachName = item.carriageNumber;
            t.seatNo = item.seatNumber;
            t.seatName = item.seatNumber;
            t.seatTypeName = item.seatType;
            t.ticketTypeName = item.ticketType;
            t.passengerName = item.passengerName;
            tickets.add(t);
        }
        return tickets;
    }

    /**
     * @业务 显示确定退票提示
     * @note 用户点击退票，显示此dilog，提示用户是否确认退票
     * @param ticketKey
     */
    private void showSureRefundDlg(final String ticketKey) {
        // Logs the key at error level on every call, including a null key.
        LogUtils.e(tag,
                "showSureRefundDlg():ticketKey=" + ticketKey);

        // A null key shows no dialog.
        if (ticketKey != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);

            // 设置属性
            builder.setTitle(R.string.trainfinder2_tips_sure_to_refund_this_order_title);
            builder.setMessage(R.string.trainfinder2_tips_sure_to_refund_this_order_content);
            builder.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button sends the refund request, with the captured
                            // key, through the fragment's own controller. The negative button has
                            // no listener and just closes the dialog.
                            mControl.refundCompletedOrder(ticketKey);
                        }
                    });
            builder.setNegativeButton(getString(android.R.string.cancel), null);
            // 显示
            builder.create().show();
        }
    }

    /**
     * @业务 显示确定改签对话框
     * @note 选择要改签的订单后，显示消息对话框来确认是否进行改签操作
     */
    private void showSureResignlDlg(final String ticketKey) {
        // A null key shows no dialog, as in showSureRefundDlg.
        if (ticketKey != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
            // 设置属性
            builder.setTitle(R.string.trainfinder2_title_dialog_title);
            builder.setMessage(R.string.trainfinder2_tips_sure_to_resign_this_order_sure);
            builder.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming sends the captured key to the controller's change
                            // request; cancelling sends nothing.
                            mControl.resignCompletedOrder(ticketKey);
                        }
                    });
            builder.setNegativeButton(getString(android.R.string.cancel), null);
            // 显示
            builder.create().show();
        }
    }

    @Override
    protected IOrderListCompletedControl initController() {
        // Returns the fragment's main controller, registered with this fragment as its callback
        // target. The type parameter of BaseFragment gives mControl this interface.
        return (IOrderListCompletedControl) ControlLoader.getInstance(mParentActivity)
                .getController(17, this);
    }
}
