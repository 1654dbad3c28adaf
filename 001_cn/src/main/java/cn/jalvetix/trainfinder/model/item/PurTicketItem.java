/*
 * Describes one train leg between two stations with its seat quantity and price entries. The entry
 * list is created lazily on the first add or get.
 */
package cn.jalvetix.trainfinder.model.item;

import java.util.ArrayList;
import java.util.List;

public class PurTicketItem extends Item {
	public String trainNo;
	public String lishi;
	public String from_station_name;
	public String to_station_name;
	public String start_time;
	public String arrive_time;

	
	private List<PurSeatQtyPriceItem> mPriceList = null;
	
	public boolean isFirstStation = false;
	public boolean isLastStation = false;
	public boolean isHasTicket = true;
	
	public void setSeaTPriceList(List<PurSeatQtyPriceItem> pPriceList){
		mPriceList = pPriceList;
	}
	
	/**
	 * 获取线路价格明细列表
	 * 
	 * @return
	 */
	public List<PurSeatQtyPriceItem> getSeatPriceList() {
		// Because of the lazy creation this getter never returns null; isWithPrices reads the
		// field directly and stays false until an entry is added.
		if (mPriceList == null){
			mPriceList =  new ArrayList<PurSeatQtyPriceItem>(); 
		}
		return mPriceList;
	}
	
	/**
	 * 添加线路明细项
	 */
	public void addSeatPriceItem(String seatName, String quantity, String price, String priceDiscount) {
		if (mPriceList == null) {
			mPriceList = new ArrayList<PurSeatQtyPriceItem>();
		}
		mPriceList.add(new PurSeatQtyPriceItem(seatName, quantity, price, priceDiscount));
	}


	public boolean isWithPrices() {
		return ((mPriceList !=null && mPriceList.size() > 0));
	}
	
	/**
	 * True only when at least one non-null entry has isHasTicket set; an empty list gives false.
	 */
	public boolean  isSeatPriceListOk(){
		if(getSeatPriceList().size() > 0 ){
			for(PurSeatQtyPriceItem item:getSeatPriceList()){
				if(item != null){
					if(item.isHasTicket){
				   return true;
				 }
				}
			}
		}
		 return false;
	}
	

}
