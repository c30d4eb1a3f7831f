/*
 * Sends a signed quick-login request and hands the resulting record to the caller's UserListener
 * through FGSDKApi.runMThread. On errno 1001 it stores the returned api token and queries the
 * user, and the query's record is what reaches the listener. getInstance must run first, because
 * it fills the static Activity, preferences and head-icon directory that the instance methods
 * read. A second path, request, fetches a URL on a background thread and posts the body to
 * mhandle. mhandle then calls the OnCompleteRequestListener kept in the listener field, choosing
 * the method by message code.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Response;

import com.velritec.bean.UserInfoBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibFormatTools;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUserQuickLogin
{
    private final static String TAG = "QUICK LOGIN";
    private final static String QUICK_LOGIN_URL = Constants.DOMAIN_URL + "/api/appsdk/quickLogin";
    /**
     * Message codes for mhandle: 1001 dispatches to onSuccess and 0 to onFailed, and handleMessage
     * ignores any other code.
     */
    private final int  QUICK_LOIGN_SUCCESS_CODE = 1001;
    private final int  QUICK_LOIGN_FIAL_CODE = 0;
    /**
     * These statics are shared by every instance, and each getInstance call overwrites them, so
     * the most recent Activity wins.
     */
    private static Activity context;
    private static LibSharedPreferencesUtils sharedUtils;
    private String key = "userInfo";
    private OnCompleteRequestListener listener;
    private static String head_icon_path;


    public interface OnCompleteRequestListener
    {
        void onSuccess(String str);
        void onFailed(String str);
    }

    public static LibSharedPreferencesUtils getSharedPreferences(){
        return sharedUtils;
    }

    /**
     * Instantiates a new platform user.
     */
    public PlatformUserQuickLogin()
    {
        super();
    }

    /**
     * Re-runs init on every call and returns a fresh instance, while all instances keep sharing
     * the statics set here.
     */
    public static PlatformUserQuickLogin getInstance(Activity _context)
    {
        init(_context);
        return new PlatformUserQuickLogin();
    }

    private static void init(Activity _context)
    {
        context = _context;
        sharedUtils = LibSharedPreferencesUtils.getInstance(context);
        // The directory sits under the app's internal files directory, and mkdirs runs only when
        // it does not exist yet.
        head_icon_path = context.getFilesDir().getAbsolutePath() + "/headicon";
        File f = new File(head_icon_path);
        if(!f.exists()){
            f.mkdirs();
            LibFormatTools.getInstance();
        }
    }

    private boolean isLogin()
    {
        UserInfoBean u = getUserInfoFromStorage();

        return u != null;
    }

    /**
     * 获取操作
     *
     * @return the user info from storage
     */
    private UserInfoBean getUserInfoFromStorage()
    {
        // Reads the entry that writeStorage saves under key "userInfo"; a null or empty string
        // returns null.
        String str = sharedUtils.getInfo(key);
        UserInfoBean u = null;
        if (str != null && !"".equals(str))
        {
        }
        else
        {
            return null;
        }
        return u;
    }

    private boolean writeStorage(UserInfoBean u)
    {
        // Serialises the bean and overwrites the stored "userInfo" entry; the result is true
        // whatever putInfo does.
        String json = u.bean2String();
        sharedUtils.putInfo(key, json);
        return true;
    }

    private void runMainThread(final RetRecord record, final UserListener listener)
    {
        // Posts the callback to the UI thread of the Activity given to init.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.afterAuth(record);
            }
        });
    }

    /**
     * The Handler is built with the instance, so it is tied to the looper of the thread that
     * called getInstance; it reads the text under "response_str".
     */
    private Handler mhandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String response_str = data.getString("response_str");
            switch(msg.what){
                case QUICK_LOIGN_FIAL_CODE:
                    // On the IOException path the message carries no Bundle, so response_str is
                    // null here.
                    listener.onFailed(response_str);
                    break;
                case QUICK_LOIGN_SUCCESS_CODE:
                    listener.onSuccess(response_str);
                    break;
                default:
                    break;
            }
        }
    };

    private Response request(final String url, final OnCompleteRequestListener listener){
        final Response[] response = {null};
        // Kept in a field so handleMessage can reach it; a second request started before the first
        // answers replaces the listener for both replies.
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response resp = LibHttpUtils.httpGetResponse(url);
                Message msg = new Message();
                Bundle data = new Bundle();
                try {
                    // A null response is reported as a failure with a fixed network-error text.
                    if(resp == null){
                        data.putString("response_str","网络异常");
                        msg.what = QUICK_LOIGN_FIAL_CODE;
                        msg.setData(data);
                        mhandle.sendMessage(msg);
                        return;
                    }
                    // The body is read before the status check, so the body of a non-200 response
                    // still reaches onFailed. Reading it is also where the IOException can arise.
                    data.putString("response_str",resp.body().string());
                    msg.setData(data);
                    // Only HTTP 200 counts as success; for example, a 404 sends its error body to
                    // onFailed.
                    if(resp.code() == 200){
                        msg.what = QUICK_LOIGN_SUCCESS_CODE;
                    }else{
                        msg.what = QUICK_LOIGN_FIAL_CODE;
                    }
                    mhandle.sendMessage(msg);
                } catch (IOException e) {
                    mhandle.sendEmptyMessage(QUICK_LOIGN_FIAL_CODE);
                    e.printStackTrace();
                }
            }
        }).start();
        return response[0];
    }

    public void quickLogin(final UserListener listener) {
        JSONObject param = new JSONObject();
        try {
            // regtime is the current time in milliseconds, as a decimal string.
            param.put("regtime",System.currentTimeMillis()+"");
            param.put("sdkappid",FGSDKApi.getConfig("SDK_APP_ID"));
            param.put("channel_id",FGSDKApi.getConfig("CHANNEL_ID"));
            // The signature is taken over the three fields already in param, with "&key=" and the
            // app key appended. sign is put last, so it is not part of its own input.
            param.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(param) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
            param.toString();
        } catch (JSONException e) {
            // The request is still posted with whatever fields were set before the exception.
            Log.e(TAG, "快速登陆参数异常 : " + e.getMessage());
            e.printStackTrace();
        }
        String returnStr = HttpConnectionUtil.getHttp().postRequest(QUICK_LOGIN_URL, param);

        try {
            RetRecord record = LibDataUtils.JsonStr2RetRecord(returnStr);
            // Only errno 1001 stores the token and refreshes the user. Every other errno, and an
            // unreadable answer as a null record, goes straight to the listener.
            if(record != null && record.getErrno() == 1001){
                FGDialogManagerUtils.clearDialog();
                //执行快速登陆
                UserApi.setApi_token(record.getData().getString("api_token"));
                //执行查询接口,获取到最新的用户数据
                UserApi.queryUser(UserApi.getApi_token(), new QueryUserListener() {
                    @Override
                    public void onUserInfo(RetRecord record) {
                        // The listener receives the record from the user query, not the
                        // quick-login record.
                        FGSDKApi.runMThread.execute(record, listener);
                    }
                });
            }else{
                FGSDKApi.runMThread.execute(record, listener);
            }
        } catch (JSONException e) {
            // A JSONException from parsing or from reading api_token ends here, and the listener
            // is not called.
            e.printStackTrace();
        }

    }


}
