/*
 * Carries COMM bank payment events: an init result, tips before init, the card-number submission
 * result, an SMS-code send result and two payment results. Only the card submission returns an
 * appVersion flag, a user name and a string array.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

public interface IPayCOMMBankControlBack extends IControlBack {

	// 初始化返回判断数据；
	public void commInitBack(boolean netWorkHas, String desc);

	// 初始化前展示信息；
	public void ccbPayTipsShowContent(boolean resume, String tips);

	// 提交卡号后的返回；
	public void payCOMMsubmitCardNoBack(boolean appVersion, boolean resume,
			String userName, String value[]);

	// 第一次网络支付
	public void payCOMMfirstNetPayBack(boolean resume, String result);

	// 发送短信验证码；
	public void sendSmsCodeBack(boolean resume, String result);

	// 普通网络支付
	public void payCOMMcommonNetPayBack(boolean resume, String result);

}
