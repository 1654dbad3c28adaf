/*
 * Reports resign confirmation: an error string, order data as an id plus result, and an order
 * attempt result of two flags and a time string.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

public interface IResignConfirmControlBack extends IControlBack {

	// 出现异常情况错误信息的返回；
	public void confirmResignError(String s);

	// 订单数据返回；
	public void confirmResignData(String orderId, String result);

	// 改签尝试下单后的结果返回；
	public void setTicketDateBack(boolean resume, boolean leave, String timeBack);
}
