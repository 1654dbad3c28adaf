/*
 * Builds a login request parameter from a fixed HTML value, keyed and encrypted by the parameter
 * name. The steps run in a chain. encrypt packs the value into 32-bit words with a trailing length
 * word and mixes them in rounds under a four-word key taken from the name. bin216 turns the result
 * into lowercase hex, and encode32 URL-encodes that text and maps each three characters to four
 * from a 64-character alphabet, using '=' for padding. findParams runs this chain and returns a
 * single-entry map.
 */
package cn.jalvetix.commen.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TFLoginEncryptUtils {
	@SuppressWarnings("unused")
	private static final String tag = "TFLoginEncryptUtils";
	private String mHtmlValue = "1111";
	
	public TFLoginEncryptUtils(String htmlValue){
		mHtmlValue = htmlValue;
	}
	
	public Map<String, String> findParams(String httpParamName, Map<String, String> additionalParams){
		Map<String, String> params = new HashMap<String, String>();
		// The parameter name is also the cipher key. additionalParams is not read, so the map
		// always holds this one entry.
		params.put(httpParamName, encode32(bin216(encrypt(mHtmlValue, httpParamName))));
		return params;
	}
	
	private static String encode32(String text){
		// Hex digits are letters and digits, which URL encoding leaves unchanged, so for
		// findParams' input this step passes the text through as is.
		String str1 = URLEncoder.encode(text);
	    StringBuilder encoded = new StringBuilder();
	    int i = str1.length();
	    // Pads with '\0' up to a multiple of three. The loop still stops at the original length i,
	    // so each partial last group is read with zero fillers.
	    if (i % 3 != 0){
	      int k = 3 - i % 3;
	      for (int m = 0; m < k; m++)
	        str1 = str1 + '\0';
	    }
	    
	    int s = 0;
	    while (s < i){
	    	int j = s + 1;
	      int str1_char1 = str1.charAt(s);
	      int str1_char2 = str1.charAt(j);
	      s = j + 2;
	      int str1_char3 = str1.charAt(j + 1);
	      int m1 = str1_char1 >> 2;
	      int m2 = (str1_char1 & 0x3) << 4 | str1_char2 >> 4;
	      int m3 = (str1_char2 & 0xF) << 2 | str1_char3 >> 6;
	      int m4 = str1_char3 & 0x3F;
	      // Index 64 is '=': a zero second byte gives "xx==" and a zero third byte gives "xxx=".
	      // For example, a 4-character input ends in one group padded with two '\0', so its output
	      // ends in "==".
	      if (str1_char2 == 0){
	        m4 = 64;
	        m3 = m4;
	      }else if (str1_char3 == 0)
	    	  m4 = 64;
	      encoded.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".charAt(m1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".charAt(m2)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".charAt(m3)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".charAt(m4));
	    }
	    return encoded.toString();
	}
	  
	private static String bin216(String stringText){
		StringBuilder stringBuilder = new StringBuilder();
		int n = stringText.length();
		for (int i = 0; i < n; i++){
			// Each char becomes at least two hex digits, for example 'A' (65) as "41" and '\n' as
			// "0a"; chars above 0xFF give more than two.
			String str2 = Integer.toHexString(stringText.charAt(i));
			if (str2.length() < 2)
				str2 = "0" + str2;
			stringBuilder.append(str2);
		}
		return stringBuilder.toString();
	}
	 
	private static String encrypt(String str, String key){
		// A null or empty value yields "" with no mixing, so the hex and base-64 stages then
		// produce empty strings too.
		if ((str == null) || (str.length() == 0))
		      return "";
		int[] v = stringToLongArray(str, true);
		int[] k = stringToLongArray(key, false);
	    // Short keys are zero-filled to four words. The index p & 3 ^ e only ever reaches 0 to 3,
	    // so words past the fourth are never used.
	    if (k.length < 4){
	      int[] k2 = new int[4];
	      System.arraycopy(k, 0, k2, 0, k.length);
	      k = k2;
	    }
	    int n = v.length - 1, z = v[n], sum = 0, DELTA = 0x9E3779B8;
	    // Rounds are 6 + 52 / (n + 1) in integer division; for example, a 5-character value packs
	    // into 3 words (n = 2), giving 6 + 17 = 23 rounds.
	    for (int q_q = (int)Math.floor(52 / (n + 1) + 6); q_q-- > 0;){
	      // The mask has every bit set, so it changes nothing; the sum simply wraps on int
	      // overflow.
	      sum = sum + DELTA & 0xFFFFFFFF;
	      int e1 = sum >>> 2 & 0x3, p1;
	      // Updates words 0 to n-1, each mixed with its right neighbour and the last updated word
	      // z. The step after the loop then updates the final word from v[0], closing the ring.
	      for (p1 = 0;p1 < n; p1++){
	    	  int y1 = v[(p1 + 1)];
	    	  int mx1 = (z >>> 5 ^ y1 << 2) + (y1 >>> 3 ^ z << 4) ^ (sum ^ y1) + (k[(p1 & 0x3 ^ e1)] ^ z);
	        z = v[p1] += mx1;
	      }
	      int y = v[0];
	      int mx = (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[(p1 & 0x3 ^ e1)] ^ z);
	      z = v[n] += mx;
	    }
	    // Unpacks without a length check, so the output is always four chars per word, including
	    // the packed length word.
	    return longArrayToString(v, false);
	}
	  
	private static String longArrayToString(int[] arr, boolean withLength){
		int i = arr.length;
	    // m is four times the number of data words, the largest text length they can hold. A
	    // stored length below m - 3 or above m is rejected with null.
	    int m = i - 1 << 2;
	    if (withLength){
	      int n = arr[(i - 1)];
	      if (n < m - 3 || n > m)
	        return null;
	      m = n;
	    }
	    StringBuilder stringBuilder = new StringBuilder();
	    for (int j = 0; j < i; j++)
	      stringBuilder.append(new StringBuilder(String.valueOf((char)(arr[j] & 0xFF))).append((char)(arr[j] >>> 8 & 0xFF)).append((char)(arr[j] >>> 16 & 0xFF)).append((char)(arr[j] >>> 24 & 0xFF)).toString());
	    if (withLength)
	      return stringBuilder.toString().substring(0, m);
	    return stringBuilder.toString();
	}
	 
	private static int[] stringToLongArray(String str, boolean withLength) {
		int j = str.length();
	    int k;
	    if (withLength)
	      k = 1;
	    else
	      k = 0;
	    // Needs ceil(j / 4) words, plus one for the length; for example, "abcde" with withLength
	    // gives 1 + 2 = 3 words, the last holding 5.
	    int[] words = new int[k + (j + 3) / 4];
	    int m = 0;
	    while (m < j){
	      // Packs four chars per word, low byte first. Only values up to 0xFF fit in their byte
	      // without mixing into the next char's bits.
	      words[(m >> 2)] = (str.charAt(m) | charAtOrZero(str, m + 1) << 8 | charAtOrZero(str, m + 2) << 16 | charAtOrZero(str, m + 3) << 24);
	      m += 4;
	    }
	    if (withLength)
	      words[(-1 + words.length)] = j;
	    
	    return words;
	 }
	
	private static int charAtOrZero(String str, int index) {
		return index < str.length() ? str.charAt(index) : 0;
	}
	
	@SuppressWarnings("unused")
	private static String fileGetContents(String fileName) throws Exception {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
		do {
			String line = reader.readLine();
			if (line == null) {
				reader.close();
				return builder.toString();
			}
			builder.append(line);
		}while(true);
	}
}
