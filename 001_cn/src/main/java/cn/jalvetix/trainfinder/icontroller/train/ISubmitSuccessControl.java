/*
 * Loads order info for a submitted order and cancels or pays it.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface ISubmitSuccessControl extends IControl {

	public void getOrderInfo();
	public void cancelOrder();
	public void payOrder();
}
