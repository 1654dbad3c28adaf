/*
 * Single action, getPriceList, with the same signature ITicketListControl also declares.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface ITicketPriceListControl extends IControl {
	
	public void getPriceList();
}
