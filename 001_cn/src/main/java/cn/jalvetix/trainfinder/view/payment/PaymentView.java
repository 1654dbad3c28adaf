package cn.jalvetix.trainfinder.view.payment;

import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

import java.io.InputStream;
import java.util.List;

/**
 * A pay screen under the names the connecting-order pay screen implements; the calls of
 * {@link cn.jalvetix.trainfinder.view.pay.PaymentView} come here.
 */
public interface PaymentView extends cn.jalvetix.trainfinder.view.purchasing.PaymentView {

	public void onBankListLoaded(boolean isSuccess, String orderId, List<TFParamItem> paymentBankList,
			int remainNumber, String errorCode);

	public void onPayResult(boolean isSuccess, String message);

	public void onError(String errorMsg);

	public void onInsurancesLoaded(boolean isSuccess, List<PurInsuranceItem> insurances, String insuranceFee,
			String interiorFee, String total, String tips);

	public void onRequestResult(boolean isSuccess, String errorMessage);

	public void onStreamLoaded(boolean isSuccess, InputStream data);

	public void gotoOrderList();

	@Override
	default void submitOrderBack(boolean result, String bankPayData, List<TFParamItem> banks, int ticketLeftCount,
			String errorCode) {
		onBankListLoaded(result, bankPayData, banks, ticketLeftCount, errorCode);
	}

	@Override
	default void payOrderBack(boolean result, String msg) {
		onPayResult(result, msg);
	}

	@Override
	default void showErrorDialog(String message) {
		onError(message);
	}

	@Override
	default void insuranceBack(boolean result, List<PurInsuranceItem> insurances, String freeInsuranceName,
			String freeInsuranceDesc, String vipInsuranceName, String vipInsuranceDesc) {
		onInsurancesLoaded(result, insurances, freeInsuranceName, freeInsuranceDesc, vipInsuranceName,
				vipInsuranceDesc);
	}

	@Override
	default void payTypeBack(boolean result, String payTypeDesc) {
		onRequestResult(result, payTypeDesc);
	}

	@Override
	default void signBack(boolean result, InputStream sign) {
		onStreamLoaded(result, sign);
	}

	@Override
	default void goToOrderList() {
		gotoOrderList();
	}
}
