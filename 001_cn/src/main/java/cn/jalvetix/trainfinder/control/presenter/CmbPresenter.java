package cn.jalvetix.trainfinder.control.presenter;

import cn.jalvetix.trainfinder.icontroller.train.IPayCMBBankControl;

/**
 * The CMB card form's presenter (PayCMBBankControl, ControlFactory id 7) under the names the form
 * calls; its members are in {@link IPayCMBBankControl}.
 */
public interface CmbPresenter extends IPayCMBBankControl {

	default void loadPayInfo() {
		initCmb();
	}

	default void refreshVerifyCode() {
		getVerifyCode();
	}

	default void submitPayInfo(boolean isCreditCard, String mobile, String last4CardNo, String verifyCode) {
		payCMB(isCreditCard, mobile, last4CardNo, verifyCode);
	}
}
