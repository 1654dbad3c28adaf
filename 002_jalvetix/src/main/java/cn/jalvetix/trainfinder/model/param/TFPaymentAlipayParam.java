/*
 * Builds parameters for submitting an order to the payment service: base and path, the fixed type
 * order_submit, and the caller's app, order, channel, price, expiry and description.
 */
package cn.jalvetix.trainfinder.model.param;

public class TFPaymentAlipayParam extends TFHttpParams {

	public TFPaymentAlipayParam(String app_id, String order_id,
			String payment_channel, String price, String expire_time,
			String desc) {
		setParam("new_main", "http://pay.example");
		setParam("uri", "/payment/PaymentSystem.php");
		
		setParam("type", "order_submit");
		setParam("app_id", app_id);
		setParam("order_id", order_id);
		setParam("payment_channel", payment_channel);
		setParam("price", price);
		setParam("expire_time", expire_time);
		setParam("desc", desc);
	}

}
