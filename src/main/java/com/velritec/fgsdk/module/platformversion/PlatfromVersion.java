/*
 * Asks the server which content version applies to the configured game type and reports the answer
 * as an eContentVersion ordinal through CheckPlatformListener. A successful reply also stores the
 * matching enum in a static field that getCVersion reads, so later callers see the last successful
 * result.
 */
package com.velritec.fgsdk.module.platformversion;

import android.util.Log;

import okhttp3.Response;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eContentVersion;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibSysUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatfromVersion {
	
	/**
	 * Null until a 200 response is parsed; failed or non-200 requests leave the previous value in
	 * place.
	 */
	private static eContentVersion cversion;

	public static eContentVersion getCVersion(){
		return cversion;
	}
	
	void PlatfromVersion(){}
	
	/**
	 * Reports an eContentVersion ordinal to listener. It sends THIRDPARTY's ordinal when
	 * FG_GAME_TYPE is unset, the request fails, the status is not 200, or the body cannot be read.
	 */
	public static void checkPlatformVersion(final CheckPlatformListener listener){
		String fgGameType = FGSDKApi.getConfig("FG_GAME_TYPE");
		if (fgGameType != null) {
			String url = Constants.DOMAIN_URL + "/api/app/gametype";
			// The request body carries the SDK app id and the game type number, both read from
			// FGSDKApi configuration.
			JSONObject obj = new JSONObject();
			try {
				obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
				obj.put("number", FGSDKApi.getConfig("FG_GAME_TYPE"));
				LibHttpUtils.httpPostResponse(url, obj.toString(), new LibHttpUtils.OnRequestListener() {
					@Override
					public void beforeRequest(Object requestTag) {
					}

					@Override
					public void afterRequestSuccess(Response resp) {
						if (resp != null && resp.code() == 200) {
							try {
								String body_str = resp.body().string();
								// The body is read once and converted to an int that indexes
								// eContentVersion.values(); the field is assigned before onCheck,
								// so getCVersion already returns the new value inside the
								// callback, and a number outside the enum's range throws before
								// the listener runs.
								cversion = eContentVersion.values()[LibSysUtils.toInt(body_str)];
								listener.onCheck(LibSysUtils.toInt(body_str));
								Log.e("body_str", body_str);
							} catch (IOException e) {
								listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
								e.printStackTrace();
							}
						} else {
							listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
						}
					}

					@Override
					public void afterRequestFailed(RetRecord retRecord) {
						listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
					}
				});
			} catch (JSONException e) {
				// On this path onCheck is not called.
				e.printStackTrace();
			}
		}else{
			listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
		}
	}
	
	
	
	public interface CheckPlatformListener {
		void onCheck(int ordinal);
	}
}
