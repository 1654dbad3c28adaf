/*
 * Initializes with an order id and returns a URL string to open.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IPaySPDBankControl extends IControl {

	public void initSPD(String orderId);
	public String getAlipayWebOpenUrl();
}
