/*
 * Marker type that adds no methods beyond those of IControlBack.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;

public interface IJudgeRuleInRAMControlBack extends IControlBack {
}
