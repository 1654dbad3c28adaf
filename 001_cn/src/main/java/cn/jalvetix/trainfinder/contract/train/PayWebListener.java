package cn.jalvetix.trainfinder.contract.train;

import cn.jalvetix.trainfinder.control.BasePresenter;

public interface PayWebListener extends BasePresenter {

	/**
	 * The order list page of the completed orders, or else of the uncompleted ones.
	 */
	public String getOrderListUrl(boolean isCompleted);
}
