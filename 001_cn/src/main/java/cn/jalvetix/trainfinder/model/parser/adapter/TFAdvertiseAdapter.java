/*
 * Collects AdvertiseItem objects and also keeps the banner count string and a show flag, both as
 * set by callers.
 */
package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.AdvertiseItem;

public class TFAdvertiseAdapter extends ItemAdapter<AdvertiseItem> {

	private String mCount;
    private boolean mIsShow =false;
	
    public boolean getIsShow(){
    	return this.mIsShow;
    }
    
    /**
     * Only the exact string "Y" turns the flag on; "y", "N", null or anything else turns it off.
     */
    public void setIsShow(String flag){
    	if( (flag != null) && (flag.equals("Y")) ){
    		this.mIsShow =true;
    	}else{
    		this.mIsShow =false;
    	}
    }
    
    @Override
    public void setCount(String count){
    	this.mCount =count;
    }
    
    @Override
    public String getCount(){
    	return this.mCount;
    }
	
}
