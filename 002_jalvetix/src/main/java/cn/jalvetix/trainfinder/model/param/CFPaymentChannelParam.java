package cn.jalvetix.trainfinder.model.param;

/**
 * 查询可用的支付渠道。
 */
public class CFPaymentChannelParam extends TFHttpParams {

	public CFPaymentChannelParam(String uid) {
		setParam("new_main", "http://pay.example");
		setParam("uri", "/payment/PaymentSystem.php");

		setParam("type", "payment_channel");
		setParam("uid", uid);
	}
}
