/*
 * Initializes details, refreshes the verify code, and submits the order for the selected
 * passengers with that code.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFPassengerItem;

import java.util.List;

public interface IResignTicketDetailControl extends IControl {

	public abstract void refreshVerifyCode();

	public abstract void initDetail();

	public abstract void submitOrder(List<TFPassengerItem> selectedList,
			String verificationCode);

}
