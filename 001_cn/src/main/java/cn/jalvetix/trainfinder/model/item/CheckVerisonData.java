package cn.jalvetix.trainfinder.model.item;

import cn.jalvetix.common.util.DateFormatUtil;

/**
 * Version-check result that holds a version, description, URL and force-update flag for the caller
 * to act on.
 */
public class CheckVerisonData extends Item {
    
    public String version;
    
    private String forceUpdateValue;
    
    public boolean forceUpdate = false;
    
    public String desc;
    
    public String url;

    /**
     * Reports an update only when compareVersion returns exactly 1. Any other result means no
     * update.
     */
    public boolean isNeedUpdate(String currentVersion){
        return DateFormatUtil.compareVersion(version, currentVersion) == 1;
    }
    
    public void setForceUpdate(String forceUpdateValue) {
		this.forceUpdateValue = forceUpdateValue;
		// Only an exact, case-sensitive "Y" forces the update. Null, "y" or any other value clears
		// the flag.
		if (forceUpdateValue != null
				&& forceUpdateValue.equals("Y")) {
			this.forceUpdate = true;
		} else {
			this.forceUpdate = false;
		}
	}

}
