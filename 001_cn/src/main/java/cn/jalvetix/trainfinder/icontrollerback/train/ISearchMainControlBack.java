/*
 * Reports an order flag and a ticket-date result of two flags and a string.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

public interface ISearchMainControlBack extends IControlBack {

	// 获得单据信息
	public void getOrder(boolean b);

	// 车票相关信息
	public void setTicketDateBack(boolean b, boolean l,String string);
}
