/*
 * Builds signatures: sorts a JSON object's keys and joins key=value pairs with '&', appends
 * "&key=" and the key, and hex-encodes the MD5 digest. MD5 and getMD5 reach the same lowercase
 * 32-character hex in two ways. Both hash the string's bytes in the platform default charset.
 */
package com.velritec.fgsdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * MD5工具类
 */
public class LibMD5Utils {
	
	/***
	 * 按顺序构建参数字符串
	 * @param json
	 * @return
	 */
	public static String buildSignStr(JSONObject json)  {
		String str = null;
		// A null or empty object returns null.
		if(json!=null && json.length()>0) {
			String[] names = new String[json.length()];
			int i=0;
			for(Iterator<String> iterator=json.keys();iterator.hasNext();) {
				String fieldName = iterator.next();
				names[i] = fieldName;
				i++;
			}
			// Sorts by String natural order, so sdkappid, channel, username, abc give
			// "abc=abc&channel=3&sdkappid=232&username=demo_user".
			Arrays.sort(names);
			try {
				str = names[0]+"="+json.getString(names[0]);
				for(i=1;i<names.length;i++) {
					str = str+"&"+names[i]+"="+json.getString(names[i]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return str;
	}
	
	/**
	 * MD5算法，
	 * @param str
	 * @return
	 */
	public static String MD5(String str) {
		String md5str=null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			BigInteger bigInt = new BigInteger(1, md.digest());
			// BigInteger drops leading zero bytes, so %032x pads back to 32 hex characters.
			md5str = String.format("%032x", bigInt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str;
	}
	
	/**
	 * 采用MD5加密，生成signMsg
	 * @param str
	 * @return
	 */
	public static String getMD5(String str) {
		char[] hexDigist={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		String md5Str = null;
		try {
			byte[] strTemp = str.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");                 
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char[] mdStr = new char[j*2];
			int k=0;
			for(int i=0;i<j;i++) {
				byte byte0 = md[i];
				// A byte is sign-extended when shifted, so the & 0xf mask keeps only the high
				// nibble; byte 0xAB (-85) gives 'a' then 'b'.
				mdStr[k++] = hexDigist[byte0 >>> 4 & 0xf];
				mdStr[k++] = hexDigist[byte0 & 0xf];
			}
			md5Str = new String(mdStr);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5Str;
	}

	
	/**
	 * 将带签名key的字符串进行MD5生成签名信息
	 * @param str
	 * @param key
	 * @return
	 */
    public static String getSignMD5(String str,String key){
    	// The digest input is "str&key=" followed by key.
    	StringBuilder s = new StringBuilder().append(str);
    	s = s.append("&key=").append(key);
    	return getMD5(s.toString());
    }
	
	/**
	 * Demo: prints the sorted sign string; the two digests are computed and discarded.
	 */
	public static void main(String[] args) {
		try {
			JSONObject json = new JSONObject();
			json.put("sdkappid", "232");
			json.put("channel", "3");
			json.put("username", "demo_user");
			json.put("abc", "abc");
			String str = buildSignStr(json);
			System.out.println("str : "+str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    	MD5("password");
    	getMD5("password22");
    	
	}

}
