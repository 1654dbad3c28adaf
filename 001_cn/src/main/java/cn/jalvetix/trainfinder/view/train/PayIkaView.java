package cn.jalvetix.trainfinder.view.train;

import cn.jalvetix.trainfinder.model.item.TFPayIkaInsuranceItem;
import cn.jalvetix.trainfinder.ui.view.PayView;

import java.util.List;

/**
 * The app's own pay screen as PayIkaBankControl calls it back: the insurances offered and the
 * loading state, besides what it shows as a PayView.
 */
public interface PayIkaView extends PayView {

	public void setLoading(boolean loading);

	default void showInsurance(boolean success, List<TFPayIkaInsuranceItem> insuranceList, String message,
			long remainingMillis) {
		onInsurancesLoaded(success, insuranceList, message, remainingMillis);
	}
}
