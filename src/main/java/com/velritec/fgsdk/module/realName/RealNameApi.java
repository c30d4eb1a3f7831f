/*
 * Posts a signed real-name check of a name and ID number and hands each reply or request failure,
 * as a RetRecord, to FGSDKApi.runMThread together with the caller's RealNameListener. Unparseable
 * bodies, read errors and non-200 replies become a record with errno 302, and an errno of 1001
 * from the server also finishes the given Activity.
 */
package com.velritec.fgsdk.module.realName;

import android.app.Activity;

import okhttp3.Response;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameApi {
	
	public final static int REAL_NAME_ACTIVITY_REQUEST_CODE = 2000;
	
	private static final String REAL_NAME_VERIFY_URL = Constants.DOMAIN_URL + "/api/appsdk/realname";
	
	public static void requestIDCardVerify(final Activity act, String name, String idcard, final RealNameListener realNameListener){
		JSONObject obj = new JSONObject();
        try {
        	obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
        	obj.put("name", name);
        	obj.put("idcode", idcard);
			obj.put("api_token", UserApi.getApi_token());
			// The sign is the MD5 of LibMD5Utils.buildSignStr over the fields put so far, followed
			// by "&key=" and the FG_APP_KEY config; sign itself is added afterwards, so it is not
			// part of the signed string.
			String str = LibMD5Utils.buildSignStr(obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY");
            String sign = LibMD5Utils.getMD5(str);
            obj.put("sign", sign);
            LibHttpUtils.httpPostResponse(REAL_NAME_VERIFY_URL, obj.toString(), new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object requestTag) {
                }

                @Override
                public void afterRequestSuccess(Response resp) {
                    if (resp != null && resp.code() == 200) {
                    	try {
							String body_str = resp.body().string();
							RetRecord retRecord = LibDataUtils.JsonStr2RetRecord(body_str);
							if (retRecord == null){
								retRecord = LibDataUtils.buildRetRecord(0,"实名认证失败请稍后在试",302,null);
							}
							// Errno 1001 closes act before the record is delivered, so the
							// listener runs after finish has been requested.
							if (retRecord.getErrno() == 1001){
								act.finish();
							}
                    		FGSDKApi.runMThread.execute(retRecord,realNameListener);
                    	} catch (IOException e) {
							e.printStackTrace();
							FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,"实名认证失败请稍后在试",302,null),realNameListener);
						}
                    } else {
                    	FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0,"实名认证失败请稍后在试",302,null),realNameListener);
                    }
                }

                @Override
                public void afterRequestFailed(RetRecord retRecord) {
                	// The request layer's own failure record is passed through unchanged.
                	FGSDKApi.runMThread.execute(retRecord,realNameListener);
                }
            });
        } catch (JSONException e) {
            // If building the JSON throws, no request is sent and the listener is not called.
            e.printStackTrace();
        }
	}
	
	
	
}
