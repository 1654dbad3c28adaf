package cn.jalvetix.trainfinder.ui.view;

import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.List;

/**
 * The app's own pay screen (ControlFactory id 9) as its presenter calls it back: the tips about
 * the order, the insurances offered, and the end of the payment.
 */
public interface PayView extends ControlHost {

	public void showTips(boolean anyTips, String tips);

	public void onInsurancesLoaded(boolean success, List<TFPayIkaInsuranceItem> insuranceList, String errorMsg,
			long loseTimeMillis);

	public void onPaymentFinished(boolean success);
}
