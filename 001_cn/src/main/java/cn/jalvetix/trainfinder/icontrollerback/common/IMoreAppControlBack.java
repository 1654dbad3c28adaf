/*
 * Delivers a list of AppItem entries to the implementer through getMoreAppDone, under the
 * IControlBack base.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.item.AppItem;

import java.util.List;

public interface IMoreAppControlBack extends IControlBack {
	public void getMoreAppDone(List<AppItem> items);
}
