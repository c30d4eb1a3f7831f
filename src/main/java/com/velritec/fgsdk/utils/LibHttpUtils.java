/*
 * Shares one client object for blocking POST and GET calls and for a POST run on a new thread that
 * reports through OnRequestListener. The class itself extends OkHttpClient. The nested holder
 * creates the single instance when getInstance first touches it. The blocking methods return null
 * for an empty URL or an IOException. The threaded POST turns timeouts and refused connections
 * into status 600 and other IO errors into 601 through LibDataUtils.buildRetRecord.
 */
package com.velritec.fgsdk.utils;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.velritec.fgsdk.module.user.bean.RetRecord;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/***
 * http请求工具类
 */
public class LibHttpUtils extends OkHttpClient{

	private static final String TAG = "HttpUtils";
	private static LibHttpUtils httputils=null;
	
	/**
	 * Every POST body is sent with this JSON UTF-8 content type.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	

	/***
	 * 获取实例
	 * @return
	 */
	private static synchronized LibHttpUtils getInstance() {
		 // The holder's static field is created once under class-loading rules; the method only
		 // copies it into httputils.
		 httputils=LibHttpUtilsHolder.utils;
		return httputils;
	}

	
	/**
	 * beforeRequest runs on the caller's thread, while afterRequestSuccess and afterRequestFailed
	 * run on the worker thread, so UI work in them must be posted to the main thread.
	 */
	public interface OnRequestListener {
		/***
		 * 请求前的方法
		 * @param url
		 */
		public void beforeRequest(Object url);
		
		/***
		 * 请求成功回调
		 * @param result
		 */
		public void afterRequestSuccess(Response result);
		
		/***
		 * 请求失败回调
		 * @param result
		 */
		public void afterRequestFailed(RetRecord result);
		
	}
	
	/***
	 * 静态内部类单例
	 */
	private static class LibHttpUtilsHolder {
		final static private LibHttpUtils utils = new LibHttpUtils();
	}
	
	/***
	 * 发送请求
	 * @param url
	 * @param body
	 * @return
	 */
	public static Response httpPostResponse(String url,String body) {
		Response result = null;
		if(url!=null && !"".equals(url)) {
			// A null body is sent as a zero-length JSON body.
			if(body==null) {
				body = "";
			}
			RequestBody reqBody = RequestBody.create(JSON, body);
			Request req = new Request.Builder().url(url).post(reqBody).build();
			try {
				// execute blocks, so this must not run on Android's main thread, and the caller
				// owns the Response and must close it.
				result = getInstance().newCall(req).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else {
			Log.e(TAG, "无http请求地址");
		}
		
		return result;
	}
	
	
	/***
	 * 发送请求（异步）
	 * @param url
	 * @param body
	 * @param listener
	 */
	public static void httpPostResponse(final String url,final String body,final OnRequestListener listener) {
		// With an empty URL only a log line is written and the listener is never called; otherwise
		// listener must be non-null.
		if(url!=null && !"".equals(url)) {
			listener.beforeRequest(url);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String mbody = null==body?"":body;
					RequestBody reqBody = RequestBody.create(JSON, mbody);
					Request req = new Request.Builder().url(url).post(reqBody).build();
					try {
						Response result = getInstance().newCall(req).execute();
						//请求成功获取返回参数
						listener.afterRequestSuccess(result);
					} catch(SocketTimeoutException se) {
						Log.e(TAG, "网络连接超时"+" message ："+se.getMessage());
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0, "网络连接超时", 600, new JSONObject()));
						se.printStackTrace();
					} catch (ConnectException ce) {
						Log.e(TAG, "网络连接超时"+" message ："+ce.getMessage());
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0, "网络连接超时", 600, new JSONObject()));
						ce.printStackTrace();
					}catch (IOException e) {
						listener.afterRequestFailed(LibDataUtils.buildRetRecord(0, "服务器数据加载异常", 601, new JSONObject()));
						Log.e(TAG, "服务器数据加载异常"+" message ："+e.getMessage());
						e.printStackTrace();
					}
				}
			}).start();
		}else {
			Log.e(TAG, "无http请求地址");
		}
	}
	
	/***
	 * get请求
	 * @param url
	 * @return
	 */
	public static Response httpGetResponse(String url) {
		Response result = null;
		if(url!=null && !"".equals(url)) {
			// No method is set, so the builder sends a GET.
			Request req = new Request.Builder().url(url).build();
			try {
				result = getInstance().newCall(req).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else {
			Log.e(TAG, "无http请求地址");
		}
		return result;
	}
	

}
