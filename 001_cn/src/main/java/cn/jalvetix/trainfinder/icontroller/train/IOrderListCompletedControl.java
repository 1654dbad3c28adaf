/*
 * Loads completed orders and requests a refund or resign for one, given its order number.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IOrderListCompletedControl extends IControl {

	public void getCompletedOrders();
	public void refundCompletedOrder(String orderNumber);
	public void resignCompletedOrder(String orderNumber);
}
