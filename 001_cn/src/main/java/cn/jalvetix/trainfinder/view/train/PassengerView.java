package cn.jalvetix.trainfinder.view.train;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;

import java.util.List;

/**
 * The passenger screens (list and add/edit), as PassengersContactControl calls them back.
 */
public interface PassengerView extends ControlHost {

	/** The passenger list, or failReason when it could not be had. */
	void onPassengersLoaded(boolean success, List<PassengerInfo> passengers, String failReason);

	/** On failure status carries the error text; id is the new contact's id when there is one. */
	void onAddPassengerResult(boolean isSuccess, String status, String message, String id);

	void onEditPassengerResult(boolean isSuccess, String status);

	/** The ID types and the passenger (ticket) types the form offers. */
	void setTicketOptions(List<Item> idTypes, List<Item> passengerTypes);
}
