package cn.jalvetix.trainfinder.icontroller.train;

public interface IPayCOMMBankControl extends IControl {

	public void commInit();
	public void payCOMMgetSMScode();
	
	/***
	 * 首次短信支付
	 * @param userCardNo
	 * @param userCardPwd
	 * @param userIdNo
	 * @param userMobileNo
	 * @param smsCode
	 * @param cardType
	 */
	public void payCOMMfirstNetPay(String userCardNo, String userCardPwd,
			String userIdNo, String userMobileNo, String smsCode, String cardType);
	
	/**
	 * 二次支付
	 * @param userCardNo
	 * @param userMobileNo
	 * @param smsCode
	 */
	public void payCOMMcommonNetPay(String userCardNo, String userMobileNo,
			String smsCode);
	
	/***
	 * 首次支付提交卡号
	 * @param userCardNo
	 */
	public void payCOMMsubmitCardNo(String userCardNo);
	
	
}
