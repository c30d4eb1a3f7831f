/*
 * Static facade shared by the whole SDK. onCreate, onResume and onRestart record the foreground
 * activity and give it a fresh FGCustomDialogUtils, and config reads, login, the order lookup and
 * the open-service check use that activity. The two server calls send a JSON body built by
 * signedParams. Each turns every reply, good or bad, into a RetRecord through readRecord before
 * branching on errno. RunMThread moves listener callbacks onto the main thread. onCreate has to
 * run before any other call here, since runActivity and dialogUtils start as null.
 */
package com.velritec.fgsdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import okhttp3.Response;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.actmanage.UIActivityManager;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.gamerole.GameRoleApi;
import com.velritec.fgsdk.module.gamerole.LoadRoleListener;
import com.velritec.fgsdk.module.openservice.OpenServiceListener;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibReadConfFile;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：配置、页面登记、登录、订单与对话框
 */
public class FGSDKApi {

    public static eOption option; // 当前操作

    public static final RunMThread runMThread = new RunMThread(); // 主线程回调

    private static Activity runActivity; // 当前运行的Activity

    private static FGCustomDialogUtils dialogUtils; // 当前Activity的对话框

    /**
     * Registers the activity and points Constants.DOMAIN_URL at the DOMAIN_URL entry of
     * fgsdkconf.ini, before any class that builds a URL from it loads.
     */
    public static void onCreate(Activity activity) {
        setRunActivity(activity);
        UIActivityManager.put(activity);
        // Must follow setRunActivity, because getConfig reads the file through runActivity.
        Constants.setDomainUrl(getConfig("DOMAIN_URL"));
    }

    public static void onResume(Activity activity) {
        setRunActivity(activity);
    }

    public static void onRestart(Activity activity) {
        setRunActivity(activity);
    }

    /**
     * Compares by identity, so resuming the same activity keeps its dialog helper and the message
     * dialog it tracks; only a different activity gets a new one.
     */
    private static void setRunActivity(Activity activity) {
        if (runActivity != activity) {
            runActivity = activity;
            dialogUtils = new FGCustomDialogUtils(activity);
        }
    }

    public static Activity getRunActivity() {
        return runActivity;
    }

    public static FGCustomDialogUtils getDialogUtils() {
        return dialogUtils;
    }

    /**
     * 读取assets/fgsdkconf.ini中的配置
     */
    public static String getConfig(String key) {
        // runActivity is the context the file is read through, so this needs onCreate to have run
        // first.
        return LibReadConfFile.getInstance(runActivity).get(key);
    }

    public static String getConfig(String key, String defaultValue) {
        return LibReadConfFile.getInstance(runActivity).get(key, defaultValue);
    }

    public static void login(eLogin loginType, LoginBean loginBean, UserListener userListener) {
        UserApi.login(loginType, runActivity, loginBean, userListener);
    }

    public static void loadGameUserInfo(String uid, String url, LoadRoleListener listener) {
        new GameRoleApi().loadRoleInfo(uid, url, listener);
    }

    /**
     * Looks the order up on the FG server. errno 1001 goes to payListener with the order as data;
     * any other answer, and a failed request, go to failListener. Both run on the request thread.
     */
    public static void getFGOrder(String orderNo, ePay payType, final PayListener payListener, final PayListener failListener) {
        // The pay type goes out as the enum's ordinal, so reordering ePay changes what the server
        // receives; for example, the pairs ("order_no", "A1", "paytype", 2) become fields between
        // sdkappid and api_token.
        String params = signedParams("order_no", orderNo, "paytype", payType.ordinal());
        // DOMAIN_URL is the value onCreate loaded from the config file.
        LibHttpUtils.httpPostResponse(Constants.DOMAIN_URL + "/api/appsdk/orderinfo", params, new LibHttpUtils.OnRequestListener() {
            @Override
            public void beforeRequest(Object url) {
            }

            @Override
            public void afterRequestSuccess(Response result) {
                RetRecord r = readRecord(result);
                // readRecord never returns null, so a missing or unreadable reply reaches
                // failListener as its built fallback record.
                if (r.getErrno() == 1001) {
                    payListener.onPay(r);
                } else {
                    failListener.onPay(r);
                }
            }

            @Override
            public void afterRequestFailed(RetRecord result) {
                failListener.onPay(result);
            }
        });
    }

    /**
     * Asks the FG server whether the game is open for the logged-in user. errno 1001 hands its data
     * to the listener on the request thread; otherwise the server's message is shown.
     */
    public static void checkOpenService(String url, eLogin loginType, final OpenServiceListener listener) {
        // The login type is sent as its ordinal, so eLogin's declaration order is part of the
        // request.
        String params = signedParams("type", loginType.ordinal());
        LibHttpUtils.httpPostResponse(url, params, new LibHttpUtils.OnRequestListener() {
            @Override
            public void beforeRequest(Object url) {
            }

            @Override
            public void afterRequestSuccess(Response result) {
                RetRecord r = readRecord(result);
                if (r.getErrno() == 1001) {
                    listener.entrySuccess(r.getData());
                } else {
                    // Dialog calls hop to the UI thread themselves, so calling from the request
                    // thread is allowed.
                    dialogUtils.showRunMThreadMessageDialogIncludeClose(runActivity, r.getMessage());
                }
            }

            @Override
            public void afterRequestFailed(RetRecord result) {
                dialogUtils.showRunMThreadMessageDialogIncludeClose(runActivity, result.getMessage());
            }
        });
    }

    /**
     * sdkappid, the given pairs and api_token, signed as the other SDK calls sign.
     */
    private static String signedParams(Object... pairs) {
        // Keys sit at even indexes and must be Strings; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        JSONObject params = new JSONObject();
        try {
            params.put("sdkappid", getConfig("SDK_APP_ID"));
            for (int i = 0; i < pairs.length; i += 2) {
                params.put((String) pairs[i], pairs[i + 1]);
            }
            params.put("api_token", UserApi.getApi_token());
            // sign is added last so every other field is already present when buildSignStr reads
            // params; sign is never part of its own input.
            params.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params) + "&key=" + getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            // On a JSON error the fields put so far are still returned, without a sign if the
            // error came earlier.
            e.printStackTrace();
        }
        return params.toString();
    }

    private static RetRecord readRecord(Response result) {
        RetRecord r = null;
        // Only HTTP 200 is parsed; a null response, any other code, an IOException, or a parser
        // result of null all fall through to the fallback record.
        if (result != null && result.code() == 200) {
            try {
                // An OkHttp body can be read only once, so nothing else may consume it before
                // this.
                r = LibDataUtils.JsonStr2RetRecord(result.body().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return r != null ? r : LibDataUtils.buildRetRecord(0, "服务器返回数据异常请稍后再试", 302, null);
    }

    public static void showTwoButtonDialog(String msg, String leftBtn, String rightBtn, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Uses the helper of the last registered activity, so onCreate must have run.
        dialogUtils.showTwoButtonDialog(msg, leftBtn, rightBtn, leftListener, rightListener);
    }

    public static void dialogDismiss() {
        dialogUtils.closeMessageDialog();
    }

    /**
     * Hands a record to a listener on the main thread.
     */
    public static class RunMThread {

        /**
         * The overload is chosen by listener type, and each one calls exactly one listener method
         * on the main thread.
         */
        public void execute(final RetRecord record, final UserListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.afterAuth(record);
                }
            });
        }

        public void execute(final RetRecord record, final QueryUserListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInfo(record);
                }
            });
        }

        public void execute(final RetRecord record, final RealNameListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRealName(record);
                }
            });
        }

        private void post(Runnable runnable) {
            // A Handler on the main looper is built for each post; the runnable runs later, so the
            // record must not be changed after execute returns.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
