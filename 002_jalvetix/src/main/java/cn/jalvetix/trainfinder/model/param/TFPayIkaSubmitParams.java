/*
 * Builds request parameters for submitting a purchase order; the constructor copies each of its
 * sixteen string arguments unchanged under a same-named key, then adds fixed market, request
 * source, client name and version values.
 */
package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.trainfinder.TrainFinderApplication;

/**
 * 提交代购订单参数
 */

public class TFPayIkaSubmitParams extends TFHttpParams {

	/**
	 * Arguments are passed through as strings with no checks, so formatting of price, dates, times
	 * and station codes is left to the caller.
	 */
	public TFPayIkaSubmitParams(String user_name, String pass_word,
			String mobile, String order_no, String price,
			String departure_date, String departure_time, String train_no,
			String from, String from_code, String to, String to_code,
			String place_time, String tickets, String push_channel_id,
			String push_user_id) {
		// Service base and endpoint path travel as ordinary parameters under new_main and uri,
		// alongside the form fields.
		setParam("new_main", "http://main.example/v2");
		setParam("uri", "/biz/payment/submit.xml");
	
		/** 账号用户名 **/
		setParam("user_name", user_name);
		/** 账号密码 **/
		setParam("pass_word", pass_word);
		/** 手机号码 **/
		setParam("mobile", mobile);
		/** 订单号 **/
		setParam("order_no", order_no);
		/** 订单总金额 **/
		setParam("price", price);
		/** 出发日期 **/
		setParam("departure_date", departure_date);
		/** 出发时间 **/
		setParam("departure_time", departure_time);
		/** 车次编号 **/
		setParam("train_no", train_no);
		/** 出发站 **/
		setParam("from", from);
		/** 出发站编号 **/
		setParam("from_code", from_code);
		/** 到达站 **/
		setParam("to", to);
		/** 到达站编号 **/
		setParam("to_code", to_code);
		/** 预约取票时间 **/
		setParam("place_time", place_time);

		/**添加字段：tickets，提交所有车票**/
		setParam("tickets", tickets);

		/** 推送：channel_id，user_id **/
		setParam("push_channel_id", push_channel_id);
		setParam("push_user_id", push_user_id);

		/**添加常量market**/
		setParam("market", TrainFinderApplication.MARKET);
		
		/**添加常量渠道来源**/
		setParam("req_source", "TrainFinder");
		
		/**添加常量客户端名称及版本**/
		setParam("client_agent", "Android");
		setParam("client_version", TrainFinderApplication.VERSION);
	}

}
