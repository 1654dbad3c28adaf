package cn.jalvetix.trainfinder.presenter.purchasing;

import java.util.List;

import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

/**
 * The agent-order presenter (ControlFactory id 84): the payment options and paying the order.
 */
public interface ActionRequest extends BasePresenter {

	public List<TFParamItem> getBankList();

	public void payOrder();
}
