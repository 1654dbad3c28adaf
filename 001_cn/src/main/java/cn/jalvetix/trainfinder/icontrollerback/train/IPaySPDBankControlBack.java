/*
 * Returns SPD init data, a free string plus a string-to-string parameter map, or an error message.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import java.util.Map;

public interface IPaySPDBankControlBack extends IControlBack {
	// 初始化参数返回；
	public void initSPDback(String free, Map<String, String> params);

	public void initSPDerror(String Msg);
}
