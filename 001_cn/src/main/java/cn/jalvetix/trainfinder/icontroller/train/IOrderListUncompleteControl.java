/*
 * Loads unfinished orders, returns a payment tip string, and pays or cancels, each with an
 * isCallLibConfirmOrder flag.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IOrderListUncompleteControl extends IControl {

	public void getUncompleteOrders();
	public String getTipsPayInUncomplete();
	public void payUncompleteOrder(boolean isCallLibConfirmOrder);
	public void cancelUncompleteOrder(boolean isCallLibConfirmOrder);

}
