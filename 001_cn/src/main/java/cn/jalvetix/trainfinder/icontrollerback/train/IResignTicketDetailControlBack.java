/*
 * Serves the resign ticket-detail screen. Initialisation reports in three separate calls: choice
 * lists with login code data, the old train's parameters, and the passengers. An argument-free
 * call reports a system failure during init. Later calls cover verification-code refresh and three
 * submit outcomes: success, a wait-time string, or an error string.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import android.graphics.Bitmap;

import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFResignOldTicketItem;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;

import java.util.List;

/**
 * The card, discount and seat lists share TFTicketCardSeatTypeItem and differ only by position.
 * isIKATicket comes first, ahead of them.
 */
public interface IResignTicketDetailControlBack extends IControlBack {

	// 获得初始化数据
	public void initBackTypes(boolean isIKATicket,
			List<TFTicketCardSeatTypeItem> passengersCardType,
			List<TFTicketCardSeatTypeItem> discountType,
			List<TFTicketCardSeatTypeItem> passengerSeatType,
			String[] loginCodeId, String loginVerifyCode);

	// 待改签车次信息
	public void initBackOldTicketInfo(List<TFParamItem> paramItems);

	// 乘车人信息
	public void initBackPassengerInfo(List<TFResignOldTicketItem> results);

	// 初始化时，出现系统异常的信息回传；
	public void initBackTimeout();

	// 刷新验证码时的反馈
	public void refreshVerifyCodeBack(Bitmap bitmap);

	// 提交订单成功；
	public void submitOrderBackSuccess();

	// 如果提交改签后仍然无票，则返回等待时间信息
	public void submitOrderBackWaitTime(String result);

	// 提交订单时出现异常；
	public void submitOrderBackError(String result);
}
