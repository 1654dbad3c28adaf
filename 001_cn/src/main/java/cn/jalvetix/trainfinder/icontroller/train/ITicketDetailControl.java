/*
 * Loads init info, refreshes the verify code and token, and submits an order for selected
 * passengers with a verify code.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFPassengerItem;

import java.util.List;

public interface ITicketDetailControl extends IControl {

	public void refreshVerifyCodeAndToken();
	public void getInitInfo();
	public void submitTicketOrder(List<TFPassengerItem> selectedList, String verificationCode);
}
