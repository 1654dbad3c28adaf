package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The add/edit passenger form's choice dialogs: passenger (ticket) type, ID type, and the adult a
 * child travels with. A choice goes to the listener; the screen dismisses the dialog.
 */
public class PassengerDialogHelper {

	public interface PassengerDialogListener {
		void onPassengerTypeSelected(String typeId, String typeName);

		void onCertTypeSelected(String typeId, String typeName);

		void onTypeSelectionIgnored(String typeId, String typeName);

		void onAdultSelected(QueryPassengersResponse.PassengerInfo adult);

		void onItemSelected(GetTicketDetailResponse.Item selectedItem);
	}

	private Activity activity;
	private List<GetTicketDetailResponse.Item> passengerTypes;
	private List<GetTicketDetailResponse.Item> certTypes;
	private List<QueryPassengersResponse.PassengerInfo> adults = new ArrayList<QueryPassengersResponse.PassengerInfo>();
	private PassengerDialogListener listener;

	private AlertDialog certTypeDialog;
	private AlertDialog ticketTypeDialog;
	private AlertDialog adultDialog;

	/**
	 * Adults are the checked passengers whose ticket type is not child ("2").
	 */
	public PassengerDialogHelper(Activity activity, List<GetTicketDetailResponse.Item> passengerTypes,
			List<GetTicketDetailResponse.Item> certTypes, List<QueryPassengersResponse.PassengerInfo> checkedPassengers,
			PassengerDialogListener listener) {
		this.activity = activity;
		this.passengerTypes = passengerTypes != null ? passengerTypes : new ArrayList<GetTicketDetailResponse.Item>();
		this.certTypes = certTypes != null ? certTypes : new ArrayList<GetTicketDetailResponse.Item>();
		if (checkedPassengers != null) {
			for (QueryPassengersResponse.PassengerInfo p : checkedPassengers) {
				if (p != null && !"2".equals(p.getUsedPassengerTypeCode())) {
					adults.add(p);
				}
			}
		}
		this.listener = listener;
	}

	public String getDefaultPassengerTypeCode() {
		return passengerTypes.isEmpty() ? "1" : passengerTypes.get(0).code;
	}

	public String getDefaultCertTypeCode() {
		return certTypes.isEmpty() ? "1" : certTypes.get(0).code;
	}

	public Dialog createTicketTypeDialog(String passengerTypeCode) {
		ticketTypeDialog = new AlertDialog.Builder(activity)
				.setSingleChoiceItems(names(passengerTypes), indexOf(passengerTypes, passengerTypeCode, null),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GetTicketDetailResponse.Item item = passengerTypes.get(which);
								listener.onPassengerTypeSelected(item.code, item.name);
							}
						}).create();
		return ticketTypeDialog;
	}

	public Dialog createCertTypeDialog(String certTypeCode) {
		certTypeDialog = new AlertDialog.Builder(activity)
				.setSingleChoiceItems(names(certTypes), indexOf(certTypes, certTypeCode, null),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GetTicketDetailResponse.Item item = certTypes.get(which);
								listener.onCertTypeSelected(item.code, item.name);
							}
						}).create();
		return certTypeDialog;
	}

	public Dialog createAdultDialog(QueryPassengersResponse.PassengerInfo selectedAdult) {
		String[] names = new String[adults.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = adults.get(i).name;
		}
		adultDialog = new AlertDialog.Builder(activity)
				.setSingleChoiceItems(names, adults.indexOf(selectedAdult), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onAdultSelected(adults.get(which));
					}
				}).create();
		return adultDialog;
	}

	public void prepareTicketTypeDialog(String passengerTypeCode) {
		check(ticketTypeDialog, indexOf(passengerTypes, passengerTypeCode, null));
	}

	/** Two ID types share code "1"; the name tells them apart. */
	public void prepareCertTypeDialog(String certTypeCode, String certTypeName) {
		check(certTypeDialog, indexOf(certTypes, certTypeCode, certTypeName));
	}

	public void prepareAdultDialog(QueryPassengersResponse.PassengerInfo selectedAdult) {
		check(adultDialog, adults.indexOf(selectedAdult));
	}

	private static void check(AlertDialog dialog, int index) {
		if (dialog != null && dialog.getListView() != null && index >= 0) {
			dialog.getListView().setItemChecked(index, true);
		}
	}

	private static String[] names(List<GetTicketDetailResponse.Item> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).name;
		}
		return names;
	}

	private static int indexOf(List<GetTicketDetailResponse.Item> items, String code, String name) {
		int found = -1;
		for (int i = 0; i < items.size(); i++) {
			GetTicketDetailResponse.Item item = items.get(i);
			if (item.code != null && item.code.equals(code)) {
				if (name == null || name.equals(item.name)) {
					return i;
				}
				if (found < 0) {
					found = i;
				}
			}
		}
		return found;
	}

	/**
	 * The price items whose seat class the ticket type ("1" adult, "2" child, "4" disabled soldier;
	 * any other type as an adult) may take on this train, in their order; null when the train gives
	 * the type no seats, the items unchanged when an input is missing.
	 */
	public static List<GetTicketDetailResponse.PriceItem> filterPriceItems(String type,
			List<GetTicketDetailResponse.PriceItem> items, GetTicketDetailResponse.SeatMap seatMap) {
		if (items == null || type == null || seatMap == null) {
			return items;
		}
		List<GetTicketDetailResponse.Item> seats = "2".equals(type) ? seatMap.seatsForTicketTwo
				: "4".equals(type) ? seatMap.seatsForTicketFour : seatMap.seatsForTicketOne;
		if (seats == null) {
			return null;
		}
		List<GetTicketDetailResponse.PriceItem> list = new ArrayList<GetTicketDetailResponse.PriceItem>();
		for (GetTicketDetailResponse.PriceItem price : items) {
			for (GetTicketDetailResponse.Item seat : seats) {
				if (seat != null && price != null && price.code != null && price.code.equals(seat.code)) {
					list.add(price);
					break;
				}
			}
		}
		return list;
	}
}
