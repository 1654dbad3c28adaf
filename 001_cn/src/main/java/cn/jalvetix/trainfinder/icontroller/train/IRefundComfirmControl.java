/*
 * Loads the order data for a refund, then confirms it.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IRefundComfirmControl extends IControl {

	public void getOrderData();
	public void comfirmRefund();
}
