/*
 * Delivers a list of AdvertiseItem results to an implementer through one method, under the shared
 * IControlBack type.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.item.AdvertiseItem;

import java.util.List;

public interface IAdvIkaControlBack extends IControlBack {
	public void getAdvDone(List<AdvertiseItem> items);
}
