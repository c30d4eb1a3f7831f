/*
 * Conversion and formatting helpers: null-tolerant parsing to boolean, int, long, float and
 * double, DecimalFormat patterns built from digit counts, and a hand-written UTF-16 to UTF-8
 * encoder. Also here: charset round-trip checks, URL query parsing, and copying a JSON object into
 * a map.
 */
package com.velritec.fgsdk.utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LibSysUtils {

	public static boolean toBoolean(Object obj){
		// Only the text "true", in any case, gives true.
		return obj == null ? false : Boolean.parseBoolean(obj.toString());
	}
	
	public static boolean isEmpty(Object obj) {
		// toString turns null into "", so whitespace-only or null input counts as empty.
		String str = toString(obj);
		if( str == null  ) return true;
		if(str.trim().length() <= 0) return true;
		if(str.isEmpty()) return true;
		return false;
	}
	
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static int toInt(String obj) {
		// Empty or whitespace text gives 0, but "12a" or " 5" throws NumberFormatException.
		return isEmpty(obj) ? 0 : Integer.parseInt(obj.toString());
	}

	public static int toInt(Object obj) {
		return obj == null ? 0 : Integer.parseInt(obj.toString());
	}

	public static long toLong(String str) {
		// Only "" maps to 0; null goes to parseLong, which throws NumberFormatException.
		if ("".equals(str))
			return 0;
		else
			return Long.parseLong(str);
	}

	public static long toLong(Object obj) {
		if (obj == null)
			return 0;
		else {
			// "NaN" in any case gives 0; other non-integers such as "1.5" throw.
			if (obj.toString().toUpperCase().equals("NAN"))
				return 0;
			else
				return Long.parseLong(obj.toString());
		}
	}

	public static float toFloat(Object obj) {
		return obj == null ? 0.0f : Float.parseFloat(obj.toString());
	}

	public static double toDouble(Object obj) {
		return obj == null ? 0 : Double.parseDouble(obj.toString());
	}

	private static String repeat(char ch, int count) {
		String result = "";
		for (int i = 0; i < count; i++) {
			// ch is not used: the result is count zeros, and "" when count is 0 or less.
			result += "0";
		}
		return result;
	}

	public static String formatValue(float value, int decimalLen) {
		String decimalPlace = repeat('0', decimalLen);
		// decimalLen 2 gives pattern "0.00", so 3.14159 becomes "3.14"; 0 gives "0", which rounds
		// half-even, so 2.5 becomes "2".
		String formatValueExpression = LibSysUtils.isEmpty(decimalPlace) ? "0" : "0." + decimalPlace;
		DecimalFormat decimalFormat = new DecimalFormat(formatValueExpression);
		return decimalFormat.format(value);
	}

	public static String formatValue(double value, int decimalLen) {
		String decimalPlace = repeat('0', decimalLen);
		String formatValueExpression = LibSysUtils.isEmpty(decimalPlace) ? "0" : "0." + decimalPlace;
		DecimalFormat decimalFormat = new DecimalFormat(formatValueExpression);
		return decimalFormat.format(value);
	}

	public static String formatValue(float value, int integerLen, int decimalLen) {
		String integerPlace = repeat('0', integerLen);
		String decimalPlace = repeat('0', decimalLen);

		// integerLen 3 and decimalLen 1 give "000.0", so 5.25f becomes "005.2" under half-even
		// rounding; decimalLen 0 drops the point.
		integerPlace = LibSysUtils.isEmpty(integerPlace) ? "0" : integerPlace;
		String decimalPoint = LibSysUtils.isEmpty(decimalPlace) ? "" : ".";

		String formatValueExpression = integerPlace + decimalPoint + decimalPlace;
		DecimalFormat decimalFormat = new DecimalFormat(formatValueExpression);
		return decimalFormat.format(value);
	}

	public static String getResourceValue(String key) {
		// The "Resource" bundle is looked up on every call; a missing bundle or key throws
		// MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle("Resource");
		return rb.getString(key);
	}

	public static synchronized String getInternalKey() {
		// Gives 32 hex characters, a random UUID without its hyphens.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public static String FormatString(String source, Object... args) {

		if (args.length == 0)
			return source;
		// "{1}" becomes "%1$s", so "{1} of {2}" with "a", "b" gives "a of b"; placeholders are
		// 1-based, and every brace in the text is rewritten.
		source = source.replace("{", "%");
		source = source.replace("}", "$s");
		return String.format(source, args);
	}

	public static boolean isNumber(String str) {
		// "[0-9]*" also matches "", so an empty string counts as a number; signs and decimal
		// points do not, and null throws.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public static byte[] getUTF8BytesFromGBKString(String gbkStr) {
		int n = gbkStr.length();
		// Sized for the worst case of 3 bytes per char, then trimmed to k. For example, U+4E2D
		// gives E4 B8 AD, chars below 128 take one byte and chars below 2048 take two.
		byte[] utfBytes = new byte[3 * n];
		int k = 0;
		for (int i = 0; i < n; i++) {
			// Works on UTF-16 code units, so each half of a surrogate pair gets its own three
			// bytes.
			int m = gbkStr.charAt(i);
			if (m < 128 && m >= 0) {
				utfBytes[k++] = (byte) m;
				continue;
			}
			if (m < 0x800) {
				utfBytes[k++] = (byte) (0xc0 | (m >> 6));
				utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
				continue;
			}
			utfBytes[k++] = (byte) (0xe0 | (m >> 12));
			utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
			utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
		}
		if (k < utfBytes.length) {
			byte[] tmp = new byte[k];
			System.arraycopy(utfBytes, 0, tmp, 0, k);
			return tmp;
		}
		return utfBytes;
	}

	public static String encodeString(String str, String toCharset) {
		String strEncode = str;
		try {
			// Each branch checks whether str survives a round trip through a charset, meaning
			// every character fits; the first match wins, so pure Latin-1 text always takes the
			// first branch.
			if (str.equals(new String(str.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
				// 判断是不是ISO-8859-1
				strEncode = new String(str.getBytes("ISO-8859-1"), toCharset);
			} else if (str.equals(new String(str.getBytes("GBK"), "GBK"))) {
				// 判断是不是GBK
				strEncode = new String(getUTF8BytesFromGBKString(str), toCharset);
			} else if (str.equals(new String(str.getBytes("GB2312"), "GB2312"))) {
				// 判断是不是GB2312
				strEncode = new String(str.getBytes("GB2312"), toCharset);
			} else if (str.equals(new String(str.getBytes("UTF-16BE"), "UTF-16BE"))) {
				// 判断是不是UTF-16BE
				strEncode = new String(str.getBytes("UTF-16BE"), toCharset);
			}
		} catch (UnsupportedEncodingException e) {
		}
		return strEncode;
	}

	private static Map<String, String> urlParamsToMap(String url) {
		Map<String, String> map = null;
		if (url != null && url.indexOf("?") > -1) {

			map = new HashMap<String, String>();

			String[] tempArray = url.split("\\?");
			// Only the text between the first and second '?' is parsed; "a?x=1&y" gives x "1" and
			// y "", "k=b=c" keeps only "b", and a repeated key keeps its last value.
			String params = tempArray.length > 1 ? tempArray[1] : "";

			if (params.indexOf("=") > -1) {
				tempArray = params.split("&");
				for (String s : tempArray) {
					String[] ss = s.split("=");
					map.put(ss[0], ss.length > 1 ? ss[1] : "");
				}
			}
		}
		return map;
	}

	public static String getQueryString(String url, String key) {
		// A URL without '?' leaves the map null, so this throws NullPointerException; an absent
		// key gives null.
		return urlParamsToMap(url).get(key);
	}
	
	public static String toSignMoney(Object obj) {
		String str = obj.toString();
		// "12.00" gives "12", since the fraction parses to 0, while "12.50" stays "12.50".
		String[] result =  str.split("[.]");
		if( result.length > 1) {
			if(toInt(result[1]) == 0) return result[0];
		}
		return str;
	}
	
	public static Map jsonToMap(JSONObject json) {

		if (json == null) return null;

		Map params = new HashMap();
		Iterator<String> it = json.keys();
		String key;
		while (it.hasNext()) {
			key = String.valueOf(it.next());
			// optString turns each value into text, so nested objects and arrays become their JSON
			// strings.
			params.put(key, json.optString(key));
		}
		return params;
	}

}
