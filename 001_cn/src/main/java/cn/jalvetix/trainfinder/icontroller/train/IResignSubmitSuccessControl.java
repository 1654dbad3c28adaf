/*
 * Shows order data, with a flag for non-initial calls, and confirms or pays.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IResignSubmitSuccessControl extends IControl {

	public void showOrderData(boolean isNotInit);
	public void confirmResignOrPay();
}
