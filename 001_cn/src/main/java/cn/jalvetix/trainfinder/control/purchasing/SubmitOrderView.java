package cn.jalvetix.trainfinder.control.purchasing;

import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.PurSeatQtyPriceItem;

import com.jalvetix.train12306.response.QueryPassengersResponse;

import java.util.List;

/**
 * PurSubmitOrderControl (ControlFactory id 82) as its hosts see it.
 */
public interface SubmitOrderView extends BasePresenter {

	public boolean isStudentTicketAvailable();

	/** Asks the server for a temporary user id when there is no purchase user and none is stored. */
	public void requestTempUserId();

	public boolean isStrictCertNumRequired();

	public void onPassengersConfirmed(List<QueryPassengersResponse.PassengerInfo> userList,
			List<PurSeatQtyPriceItem> seatTypeList, String purchaseChannel, boolean isForSelf);
}
