/*
 * Sends notices to the implementer, each as a TFNoticeTicketItem with a Calendar and a type
 * string. A separate argument-free call marks the end of one cycle.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.item.TFNoticeTicketItem;

import java.util.Calendar;

public interface ITicketNoticeControlBack extends IControlBack {
	public void oneNoticeCycleDone();
	public void showNotice(TFNoticeTicketItem item, Calendar calendar, String type);
}
