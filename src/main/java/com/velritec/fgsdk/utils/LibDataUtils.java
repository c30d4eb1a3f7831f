/*
 * Wraps call results in a JSON envelope string, and turns JSON response text into RetRecord
 * objects or builds them from separate fields. Both formatData overloads convert dataInfo to a
 * JSONObject and pass it to _formatData. JsonStr2RetRecord and str2RetRecord both read errno,
 * message, statusCode and data. They return null when the input is null or a required field is
 * missing or has the wrong type.
 */
package com.velritec.fgsdk.utils;

import com.velritec.fgsdk.module.user.bean.RetRecord;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LibDataUtils {
	
	/**
	 * If dataInfo is not valid JSON object text, the envelope is still built with a null dataInfo,
	 * and org.json's put with a null value leaves the "dataInfo" key out of the output.
	 */
	public static String formatData(boolean status, String message,String dataInfo,String params) {
		try {
			JSONObject object = new JSONObject(dataInfo);
			return _formatData(status, message, object, params);
		} catch (JSONException e) {
			return _formatData(status, message, null, params);
		}
	}
	
	/***
	 * 格式化传回的数据
	 * @param status
	 * @param message
	 * @param dataInfo
	 * @param params
	 * @return
	 */
	private static String  _formatData(boolean status, String message,JSONObject dataInfo,String params) {
		JSONObject object = new JSONObject();
		try {
			object.put("status", status);
			object.put("message", message);
			object.put("dataInfo", dataInfo);
			// params must be JSON object text; if it does not parse, the exception is caught after
			// the first three keys were set, so the returned string simply has no "params" key.
			object.put("params", new JSONObject(params));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	

	/***
	 * 格式化回掉数据
	 * @param status
	 * @param message
	 * @param dataInfo
	 * @param params
	 * @return
	 */
	public static String formatData(boolean status, String message,Map<Object, Object> dataInfo,String params) {
		return  _formatData(status, message, new JSONObject(dataInfo), params);
	}
	
	public static RetRecord JsonStr2RetRecord(String jsonString) {
		RetRecord requestInfo = null;
		if(jsonString!=null) {
			try {
				JSONObject retJson = new JSONObject(jsonString);
				RetRecord record = new RetRecord();
				record.setErrno(retJson.getInt("errno"));
				record.setMessage(retJson.getString("message"));
				record.setStatusCode(retJson.getInt("statusCode"));
				// get throws when "data" is missing, so the whole record becomes null; a JSON null
				// reads as JSONObject.NULL with text "null" and gets an empty object, as does
				// non-object data such as an array via the inner catch.
				if(retJson.get("data")!=null && !"null".equals(retJson.get("data").toString())) {
					try {
						JSONObject dJson = retJson.getJSONObject("data");
						record.setData(dJson);
					}catch(JSONException e) {
						record.setData(new JSONObject());
					}
					
				}else {
					record.setData(new JSONObject());
				}
				// only hand out the record once every field was parsed
				requestInfo = record;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return requestInfo;
	}
	
	/***
	 * 重构返回的json字符串信息
	 * @param errno
	 * @param message
	 * @param statusCode
	 * @param data
	 * @return
	 */
	public static RetRecord buildRetRecord(int errno,String message,int statusCode,JSONObject data) {
		RetRecord record = new RetRecord();
		record.setErrno(errno);
		record.setMessage(message);
		record.setStatusCode(statusCode);
		record.setData(data);
		return record;
		
	}
	
	
	/***
	 * json字符串转化为RetRecord
	 * @param jsonString json字符串
	 * @return
	 */
	public static RetRecord str2RetRecord(String jsonString){
		
		// Unlike JsonStr2RetRecord, an empty string returns null at once, and a missing "data" key
		// is tolerated and becomes an empty object; a missing errno, statusCode or message still
		// makes the result null.
		if(jsonString != null && !"".equals(jsonString)){
			try {
				RetRecord requestInfo = new RetRecord();
				JSONObject retJson = new JSONObject(jsonString);
				requestInfo.setErrno(retJson.getInt("errno"));
				try {
					JSONObject dJson = retJson.getJSONObject("data");
					requestInfo.setData(dJson);
				} catch (Exception e) {
					requestInfo.setData(new JSONObject());
				}
				requestInfo.setStatusCode(retJson.getInt("statusCode"));
				requestInfo.setMessage(retJson.getString("message"));
				return requestInfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return null;
	}
	
	
}
