/*
 * Returns bank entries as TFParamItem with a flag, the pay type once paying is done, and a flag
 * with info text for bank tips.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFParamItem;

import java.util.List;

public interface IPayBankListControlBack extends IControlBack {
	public void getBankListDataDone(List<TFParamItem> banks, boolean flag);
	public void payDone(String payType);
	public void initBankTipsShowBack(boolean flag,String info);
}
