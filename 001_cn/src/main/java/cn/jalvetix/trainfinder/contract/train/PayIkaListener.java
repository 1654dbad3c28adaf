package cn.jalvetix.trainfinder.contract.train;

import cn.jalvetix.trainfinder.logic.control.PayControl;

/**
 * The app's own pay screen's presenter (PayIkaBankControl, ControlFactory id 9) under its own
 * names; the screen asks it as a PayControl, whose members these stand behind.
 */
public interface PayIkaListener extends PayControl {

	public String getContactPhone();

	/** The contact the user confirmed for the order, used instead of the account's. */
	public void setCustomContact(String phone, String address);

	public String getInsuranceTipsMessage();

	public String getInsurancePdfUrl();

	default String getMobile() {
		return getContactPhone();
	}

	default void saveMobile(String mobile, String address) {
		setCustomContact(mobile, address);
	}

	default String getRemindTitle() {
		return getInsuranceTipsMessage();
	}

	default String getRemindContent() {
		return getInsurancePdfUrl();
	}
}
