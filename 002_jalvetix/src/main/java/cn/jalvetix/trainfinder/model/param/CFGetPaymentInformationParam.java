package cn.jalvetix.trainfinder.model.param;

/**
 * 按订单号和支付渠道获取支付信息（token、tradeNo 等）。
 */
public class CFGetPaymentInformationParam extends TFHttpParams {

	public CFGetPaymentInformationParam(String uid, String order_id, String payment_channel) {
		setParam("new_main", "http://pay.example");
		setParam("uri", "/payment/PaymentSystem.php");

		setParam("type", "payment_information");
		setParam("uid", uid);
		setParam("order_id", order_id);
		setParam("payment_channel", payment_channel);
	}
}
