/*
 * Builds request parameters for looking up a purchase order's insurance information: service base
 * and path, the given tickets string, and client name and version.
 */
package cn.jalvetix.trainfinder.model.param;

import cn.jalvetix.trainfinder.TrainFinderApplication;

/**
 * 查询代购订单保险信息参数
 */

public class TFPayIkaGetInsurrenceInfoParams extends TFHttpParams {

	public TFPayIkaGetInsurrenceInfoParams(String tickets) {
		setParam("new_main", "http://main.example/v2");
		setParam("uri", "/biz/payment/insurance/info.xml");
	
		/**添加字段：tickets，提交所有车票**/
		setParam("tickets", tickets);
		
		/**添加常量客户端名称及版本**/
		setParam("client_agent", "Android");
		setParam("client_version", TrainFinderApplication.VERSION);
	}

}
