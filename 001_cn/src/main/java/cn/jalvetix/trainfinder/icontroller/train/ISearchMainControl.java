/*
 * Search-page state and actions: ticket date, from and to stations set directly or by code, the
 * account's mobile number, pending orders, and logout.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFStationItem;

import java.util.Calendar;

public interface ISearchMainControl extends IControl {

	/**
	 * Takes day, month, year, the reverse of ITicketListControl.setTicketDate.
	 */
	public void setTicketDate(int day, int month, int year);
	public Calendar getTicketDate();
	public TFStationItem getFromCity();
	public TFStationItem getToCity();
	public void setFromCity(TFStationItem city);
	public void setToCity(TFStationItem city);
	public void setFromToCity();
	public void getAccountMobileNo();
	public void setFromCityByCode(String code);
	public void setToCityByCode(String code);
	public void getUncompletedOrder();
	public void logoutClearCookie();
}
