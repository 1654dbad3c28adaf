package cn.jalvetix.trainfinder.control;

import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;

import java.util.List;

/**
 * What the passenger screens ask of PassengersContactControl (ControlFactory id 86): the railway
 * account's passengers when logged in, else the agent platform's contacts.
 */
public interface PassengerAddPresenter extends BasePresenter {

	/** Loads the list; the answer comes back through PassengerView.onPassengersLoaded. */
	void queryPassengers();

	/** The usual passengers saved on this phone for the purchase user (or temp user), or null. */
	List<PassengerInfo> getUsualPassengers();

	/** Sends the ID types and passenger types to PassengerView.setTicketOptions. */
	void loadTicketItems();

	String getPassengerTypeName(String code);

	String getCertTypeName(String code, String idNumber);

	/** True when the form does not check the length of the ID number itself. */
	boolean isCertNumCheckSkipped();

	/** True when a student cannot stand as the adult a child travels with. */
	boolean excludesStudentAsAdult();

	void addPassenger(String passengerName, String passengerTypeCode, String idTypeCode,
			String idTypeName, String idNumber, String mobilePhone, String email, String sexCode,
			String validDateEnd, String borDate, String countryCode, boolean isPassedAuth);

	void editPassenger(String id, String oldPassengerName, String oldPassengerTypeCode, String oldIdTypeCode,
			String oldIdNumber, String passengerName, String passengerTypeCode, String idTypeCode, String idTypeName,
			String idNumber, String mobilePhone, String email, String sexCode, String validDateEnd,
			String borDate, String countryCode, String allEncStr, boolean isPassedAuth);
}
