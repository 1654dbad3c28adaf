package cn.jalvetix.trainfinder.control.presenter;

import cn.jalvetix.trainfinder.icontroller.train.IPayCCBBankControl;

/**
 * The CCB card form's presenter (PayCCBBankControl, ControlFactory id 8) under the names the form
 * calls, one a step; its members are in {@link IPayCCBBankControl}.
 */
public interface CcbPresenter extends IPayCCBBankControl {

	default void loadPayInfo() {
		ccbInit();
	}

	default void refreshVerifyCode() {
		getVerifyCode();
	}

	default void submitCardInfo(String cardNo, String verifyCode) {
		payCCBStep1(cardNo, verifyCode);
	}

	default void submitPhone(String last4Phone) {
		payCCBStep2(last4Phone);
	}

	default void submitSmsCode(String smsCode) {
		payCCBStep3(smsCode);
	}
}
