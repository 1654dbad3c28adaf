package cn.jalvetix.trainfinder.presenter.impl;

import android.app.Activity;

import cn.jalvetix.trainfinder.control.BasePresenter;

/**
 * PurPayOrderControl (ControlFactory id 83) as its hosts see it. The pay screens call some of its
 * members under other names; those are the default methods at the end.
 */
public interface PayPresenter extends BasePresenter {

	public boolean isFreeOrder();

	public void setFreeOrder(boolean freeOrder);

	public String getConfirmedMobile();

	public void setConfirmedMobile(String number);

	public void submit(String trainCode, boolean isPreSell, boolean refoundTicketInsurance, String chooseSeats);

	/** Tells the maker's server that the order is paid. */
	public void notifyServerPaid();

	/** Goes on to pay with the last pay answer after the user has confirmed its message. */
	public void redirectToPay();

	public String getInsuranceTips();

	public String getReturnInsuranceTips();

	public String getPrizeDrawTips();

	public String getInsurancePdfUrl();

	default void setView(Activity activity) {
		setContextToControl(activity);
	}

	default boolean isPayFree() {
		return isFreeOrder();
	}

	default void setPayFree(boolean payFree) {
		setFreeOrder(payFree);
	}

	default String getDefaultMobile() {
		return getConfirmedMobile();
	}

	default void setMobile(String mobile) {
		setConfirmedMobile(mobile);
	}

	default void submitOrder(String trainCode, boolean isPreSell, boolean refundTicketInsurance, String chooseSeats) {
		submit(trainCode, isPreSell, refundTicketInsurance, chooseSeats);
	}

	default void handlePaySuccess() {
		notifyServerPaid();
	}

	default void handleErrorConfirmed() {
		redirectToPay();
	}

	default String getInsuranceNotice() {
		return getInsuranceTips();
	}

	default String getInsuranceNoticeExtra() {
		return getInsurancePdfUrl();
	}

	default String getReturnInsuranceNotice() {
		return getReturnInsuranceTips();
	}

	default String getPrizeDrawNotice() {
		return getPrizeDrawTips();
	}
}
