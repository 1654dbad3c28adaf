/*
 * Null-tolerant string checks. null counts as empty, and trimToEmpty maps null to "". isNumeric
 * accepts only non-empty runs of Character.isDigit digits, so "-1", "1.5" and "" all return false.
 */
package com.jalvetix.util;

public class StringUtils {

	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}
	
	public static boolean isEmpty(String str){
		return (str == null || str.length() == 0);
	}
	
	public static String trimToEmpty(String str){
		return str == null ? "" : str.trim();
	}
	
	public static boolean isNumeric(CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return false;
        }
        int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(cs.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }
	
}
