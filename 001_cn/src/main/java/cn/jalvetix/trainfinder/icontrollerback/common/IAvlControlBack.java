/*
 * Hands a single AvailabilityItem to the implementer through getAvlDone, under the shared
 * IControlBack base type.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.item.AvailabilityItem;

public interface IAvlControlBack extends IControlBack {
	public void getAvlDone(AvailabilityItem availabilityItem);
}
