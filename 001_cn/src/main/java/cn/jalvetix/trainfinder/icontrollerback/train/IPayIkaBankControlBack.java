/*
 * Reports Ika payment events: completion, tips before paying, and insurance options with a reason
 * and a long insuranceTime value.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;

import java.util.List;

public interface IPayIkaBankControlBack extends IControlBack {

	// 支付完成；
	public void payIkaDone(boolean resume);

	// 支付之前提示的信息；
	public void ikaPayTipsShowMsg(boolean resume, String tips);

	// 获得保险的信息；
	public void getInsurancesBack(boolean resume,
			List<TFPayIkaInsuranceItem> insurance, String reason,
			long insuranceTime);
}
