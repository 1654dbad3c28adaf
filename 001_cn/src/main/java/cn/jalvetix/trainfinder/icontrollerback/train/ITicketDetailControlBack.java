/*
 * Feeds the ticket-detail screen: initial passengers and choice lists, a refreshed verification
 * Bitmap, the submit result, and a wait-time string.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import android.graphics.Bitmap;

import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;

import java.util.List;

public interface ITicketDetailControlBack extends IControlBack {
	/**
	 * Card, discount and seat lists share TFTicketCardSeatTypeItem and differ only by position.
	 * loginCodeId and loginVerifyCode arrive in the same call.
	 */
	public void getInitInfoDone(boolean isForward, List<TFPassengerItem> passengers,
								List<TFTicketCardSeatTypeItem> passengersCardType,
								List<TFTicketCardSeatTypeItem> discountType,
								List<TFTicketCardSeatTypeItem> passengerSeatType,
								String[] loginCodeId, String loginVerifyCode);
	
	public void refreshVerifyCodeAndTokenDone(Bitmap bitmap);
	/**
	 * The submit outcome is the isForward flag paired with forwardString.
	 */
	public void submitTicketOrderDone(boolean isForward, String forwardString);
	public void submitTicketWaitTime(String waitTime);
}
