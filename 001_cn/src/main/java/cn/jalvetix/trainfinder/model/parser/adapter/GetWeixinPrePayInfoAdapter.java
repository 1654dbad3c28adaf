package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * The WeChat prepay reply, mapped from JSON {"code":"0","msg":..,"data":{"appid","partnerid",
 * "prepayid","packageValue","noncestr","timestamp","sign"}}. Code "0" means data holds the pay
 * request; otherwise msg tells why not.
 */
public class GetWeixinPrePayInfoAdapter {
	private String code;
	private String msg;
	private WeixinPrePayInfo data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public WeixinPrePayInfo getData() {
		return data;
	}

	public void setData(WeixinPrePayInfo data) {
		this.data = data;
	}

	/**
	 * The platform's prepay fields, read through getters.
	 */
	public static class WeixinPrePayInfo extends com.jalvetix.trainPlatform.domain.WeixinPrePayInfo {

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getPackageStr() {
			return packageValue;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}
	}
}
