/*
 * Holds a name and value parameter with an optional key, an id and a string flag read by
 * getIsEncrypt.
 */
package cn.jalvetix.trainfinder.model.item;

public class TFParamItem extends Item {
	
	public int     id               = 0;
	public String  name;
	public String  value;
	public String  key;
	public String httpNameKey = null;
	private String mIsEncrypt       = null;                                // 是否需要加密
	
	public TFParamItem() {
		super();
	}
	
	public TFParamItem(String pName, String pValue) {
		super();
		name = pName;		
		value = pValue;
	}
	
	public TFParamItem(String pKey, String pName, String pValue) {
		super();				
		key = pKey;
		name = pName;
		value = pValue;
	}
	
	public void setIsEncrypt(String pStr) {
		mIsEncrypt = pStr;
	}
	
	public boolean getIsEncrypt() {
		// Only the exact string "Y" gives true; null, "y" or any other value gives false.
		return mIsEncrypt != null && "Y".equals(mIsEncrypt);
	}
}
