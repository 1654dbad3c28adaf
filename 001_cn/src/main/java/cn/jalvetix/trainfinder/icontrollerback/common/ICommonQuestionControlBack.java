/*
 * Passes common-question results, a list of TFParamItem entries, to whichever implementer is
 * registered under IControlBack.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

import java.util.List;

public interface ICommonQuestionControlBack extends IControlBack {
	public void getCommonQuestionDone(List<TFParamItem> items);
}
