package cn.jalvetix.trainfinder.control;

import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;

/**
 * The order-status presenter (ControlFactory id 36) as the pay screen uses it: tells the maker's
 * server the result of paying a changed ticket.
 */
public interface OrderListView extends IOrderListIkaControl {

	default void notifyResign(String orderNo, String ticketKey, String result, String returnPrice, String needPayPrice) {
		notifyIkaResignTicket(orderNo, ticketKey, result, returnPrice, needPayPrice);
	}
}
