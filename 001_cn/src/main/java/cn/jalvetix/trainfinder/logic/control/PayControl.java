package cn.jalvetix.trainfinder.logic.control;

import cn.jalvetix.trainfinder.control.BasePresenter;

/**
 * What the app's own pay screen asks of its presenter (ControlFactory id 9): the contact mobile
 * and whether it must be confirmed, and the insurance reminder's title and text.
 */
public interface PayControl extends BasePresenter {

	public String getMobile();

	public boolean isMobileConfirmRequired();

	/** Keeps the mobile and address the user confirmed as the order's contact. */
	public void saveMobile(String mobile, String address);

	public String getRemindTitle();

	public String getRemindContent();
}
