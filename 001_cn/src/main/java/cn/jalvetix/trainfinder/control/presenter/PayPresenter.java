package cn.jalvetix.trainfinder.control.presenter;

import android.app.Activity;

/**
 * The pay presenter (PurPayOrderControl, ControlFactory id 83) under the names the connecting-order
 * pay screen calls; its members are in {@link cn.jalvetix.trainfinder.presenter.impl.PayPresenter}.
 */
public interface PayPresenter extends cn.jalvetix.trainfinder.presenter.impl.PayPresenter {

	default void attachView(Activity activity) {
		setView(activity);
	}

	default String getInsuranceTerms() {
		return getInsuranceNoticeExtra();
	}

	/** After the pay page returns: as handlePaySuccess. */
	default void handlePayFailed() {
		handlePaySuccess();
	}
}
