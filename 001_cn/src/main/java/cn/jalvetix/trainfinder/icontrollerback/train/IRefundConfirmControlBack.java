/*
 * Reports refund confirmation steps: order data with a reason description, an argument-free fetch
 * failure, and a string result.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFResignOldTicketItem;

public interface IRefundConfirmControlBack extends IControlBack {

	// 收到订单数据之后回调；
	public void getOrderDataBack(TFResignOldTicketItem oldTicketItem,
			String reasonDesc);
	public void getOrderDatafail();
	public void comfirmRefundBack(String s);
}
