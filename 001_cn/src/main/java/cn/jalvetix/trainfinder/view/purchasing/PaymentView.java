package cn.jalvetix.trainfinder.view.purchasing;

import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

import java.io.InputStream;
import java.util.List;

/**
 * The pay screen under the name PurPayOrderControl calls; its members are in
 * {@link cn.jalvetix.trainfinder.view.pay.PaymentView}, here under the control's names.
 */
public interface PaymentView extends cn.jalvetix.trainfinder.view.pay.PaymentView {

	default void showSubmitResult(boolean result, String bankPayData, List<TFParamItem> banks, int ticketLeftCount,
			String errorCode) {
		submitOrderBack(result, bankPayData, banks, ticketLeftCount, errorCode);
	}

	default void showPayResult(boolean result, String msg) {
		payOrderBack(result, msg);
	}

	default void showPayError(String message) {
		showErrorDialog(message);
	}

	default void showInsuranceInfo(boolean result, List<PurInsuranceItem> insurances, String freeInsuranceName,
			String freeInsuranceDesc, String vipInsuranceName, String vipInsuranceDesc) {
		insuranceBack(result, insurances, freeInsuranceName, freeInsuranceDesc, vipInsuranceName, vipInsuranceDesc);
	}

	default void showWaitNum(boolean result, String waitNum) {
		payTypeBack(result, waitNum);
	}

	default void showCaptcha(boolean result, InputStream captcha) {
		signBack(result, captcha);
	}

	default void dismissPayDialog() {
		goToOrderList();
	}
}
