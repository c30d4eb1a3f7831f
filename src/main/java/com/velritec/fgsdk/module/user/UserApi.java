/*
 * Static entry points for the SDK's account handling: login by several methods, reuse of a cached
 * session, member lookup, logout and exit confirmation. Login calls go through _doLogin to a
 * quick-login helper, a QQ helper or _doPlatformLogin. _doPlatformLogin posts a signed JSON body
 * and, on success, calls queryUser with the returned token. queryUser stores the token, the
 * username and the whole member JSON in shared preferences under one key, then hands the record to
 * the listener. All state is static, so the listener from the latest login call (ulistener)
 * receives platform login results, and spUtils stays null until queryUser succeeds or getUserCache
 * runs.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import okhttp3.Response;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserExitGameListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.ui.dialog.FGDialogManagerUtils;
import com.velritec.fgsdk.ui.dialog.MainLoginDialog;
import com.velritec.fgsdk.ui.dialog.ThirdPartyLoginDialog;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;
import com.velritec.fgsdk.utils.LibSysUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Set by each login overload and used by _doPlatformLogin and its dialogs to deliver results,
     * so a later login call replaces the receiver of an earlier pending one.
     */
    private static UserListener ulistener; // 用户回调

    /**
     * Written only by the login overloads; the other entry points leave it unchanged.
     */
    private static eLogin loginType; // 用户登录类型

    /**
     * In-memory copy, filled from the member query response, sent as "username" in every platform
     * login request and cleared on logout.
     */
    private static String username;//用户名称

    /**
     * getApi_token prefers the cached JSON over this field and uses it only as a fallback when no
     * cache entry is reachable.
     */
    private static String api_token;// 用户Token

    /**
     * Stays null until queryUser succeeds or getUserCache runs; until then the cache-reading
     * methods behave as if nothing is stored.
     */
    private static LibSharedPreferencesUtils spUtils; // 用户登录缓存类

    /**
     * The member JSON returned by the query endpoint is stored as one string under this key, so
     * api_token and usertype are read back as fields of it.
     */
    private static final String FG_USER_INFO_KEY = "fg_user_info"; // 缓存会员信息Key

    /**
     * Receives both normal platform logins and the switch-account retry, which differs only by the
     * logbind and token fields.
     */
    private static final String SWITCH_ACCOUNT_PHONE_BIND_URL = Constants.DOMAIN_URL + "/api/appsdk/login"; // 第三方登陆/管理接口

    /**
     * Exchanges a login token, sent as "code", for the full member record.
     */
    private static final String QUERY_USERINFO_URL = Constants.DOMAIN_URL + "/api/sdklogin"; // 第三方登陆回调查询地址

    /**
     * 获取用户登陆方式
     *
     * @return 当前用户登陆方式
     */
    public static eLogin getLoginType() {
        return UserApi.loginType;
    }

    /**
     * 用户用户名称
     *
     * @return 当前用户用户名
     */
    public static String getUsername() {
        return UserApi.username;
    }

    /**
     * 用户Token
     *
     * @return 当前用户Token
     */
    public static String getApi_token() {
        // The cache wins over the field: a stored {"api_token":"t1"} returns "t1" and also copies
        // it into the field, whatever the field held before.
        if (spUtils != null && spUtils.getInfo(FG_USER_INFO_KEY) != null) {
            try {
                // getString throws when the key is absent, so a cached entry without api_token, or
                // one that fails to parse, ends at the final return null rather than falling back
                // to the field.
                UserApi.api_token = LibDataUtils.buildRetRecord(1001, "\u4f1a\u5458\u4fe1\u606f", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY))).getData().getString("api_token");
                return UserApi.api_token;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!LibSysUtils.isEmpty(UserApi.api_token)) {
            return UserApi.api_token;
        }
        return null;
    }

    /**
     * 判断是不是游客
     *
     * @return true 游客 false 非游客
     */
    private static boolean isGuest() {
        // The default is guest. A missing entry, a parse failure and a missing or empty
        // "usertype" all count as guest.
        boolean flag = true;
        if (spUtils == null || spUtils.getInfo(FG_USER_INFO_KEY) == null) return flag;
        try {
            JSONObject temp = new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY));
            // optString gives "" for a missing key, so any non-empty usertype value marks a
            // registered user; no particular value is checked.
            if (!LibSysUtils.isEmpty(temp.optString("usertype")))
                flag = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * setToken
     * <p/>
     * 设置用户token 同时写入缓存
     */
    public static void setApi_token(String api_token) {
        // The field is set first, so the new token is kept in memory even when the cache can't be
        // updated.
        UserApi.api_token = api_token;
        // Only an existing entry is updated and none is created here, so before the first member
        // query the token lives only in memory.
        if (spUtils != null && spUtils.getInfo(FG_USER_INFO_KEY) != null) {
            JSONObject temp;
            try {
                // Read-modify-write of the stored JSON: the other fields are kept and only
                // api_token is replaced.
                temp = new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY));
                temp.put("api_token", UserApi.api_token);
                spUtils.putInfo(FG_USER_INFO_KEY, temp.toString());
            } catch (JSONException e) {
            }
        }

    }

    /**
     * setUsername
     *
     * @param username 设置用户名称
     */
    public static void setUsername(String username) {
        UserApi.username = username;
    }

    /**
     * _doNewLogin
     *
     * @param _aty         当前Activity
     *                     <p/>
     *                     主动调用用户登陆
     */
    public static void _doNewLogin(Activity _aty, UserListener userListener) {
        // Opens the login chooser dialog every time, whatever session is cached.
        new MainLoginDialog(_aty, userListener).showDialog();
    }

    /**
     * newLogin
     *
     * @param activity     当前Activity
     * @param userListener 接口回调
     *                     <p/>
     *                     自动用户登陆
     */
    public static void newLogin(Activity activity, UserListener userListener) {
        // The session is reused only when a token is found and the cached member is not a guest; a
        // guest or a user without a token always sees the login dialog instead.
        if (getApi_token() != null) {
            if (isGuest() == false) {
                try {
                    // Safe to read here: a non-null token together with isGuest returning false
                    // implies that spUtils and the cache entry both exist.
                    JSONObject temp = new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY));
                    // The cached JSON goes straight to afterAuth as a 1001/200 record, with no
                    // network check.
                    userListener.afterAuth(LibDataUtils.buildRetRecord(1001, "\u767b\u9646\u6210\u529f", 200, temp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                _doNewLogin(activity, userListener);
            }
        } else {
            _doNewLogin(activity, userListener);
        }
    }


    /**
     * login
     *
     * @param _aty         activity
     * @param userListener userListener
     *                     <p/>
     *                     <p/>
     *                     登录
     */
    public static void login(eLogin _loginType, Activity _aty, UserListener userListener) {
        // Both overloads store the type and listener before dispatch, because _doPlatformLogin
        // reports through ulistener rather than through its own listener parameter.
        loginType = _loginType;
        UserApi.ulistener = userListener;
        _doLogin(_loginType, _aty, ulistener, null);
    }

    /**
     * login
     *
     * @param _aty activity
     */
    public static void login(eLogin _loginType, Activity _aty, LoginBean loginBean, UserListener userListener) {
        loginType = _loginType;
        UserApi.ulistener = userListener;
        _doLogin(_loginType, _aty, ulistener, loginBean);
    }

    /**
     * loginPhone
     *
     * @param _loginType   登录方式
     * @param _aty         activity
     * @param userListener 用户数据回调
     * @param phoneNo      手机号
     * @param code         验证码
     *                     <p/>
     *                     手机登录
     */
    public static void loginPhone(eLogin _loginType, Activity _aty, UserListener userListener, String phoneNo, String code) {
        // Phone number and code travel through static fields, not parameters; a PHONE login that
        // doesn't come through this method reuses whatever values were set last.
        PhoneParams.phoneNo = phoneNo;
        PhoneParams.code = code;
        login(_loginType, _aty, userListener);
    }

    /**
     * _doLogin
     *
     * @param _loginType 登录方式
     * @param _aty       activity
     * @param    listener 用户数据回调
     *                   <p/>
     *                   此方法是用户登录的统一入口
     */
    private static void _doLogin(eLogin _loginType, Activity _aty, UserListener listener, LoginBean loginBean) {
        // Guest and QQ logins use their own helpers with the listener; every other type goes to
        // _doPlatformLogin with eOption.LOGIN, whose results reach the static ulistener.
        switch (_loginType) {
            case GUEST:
                PlatformUserQuickLogin.getInstance(_aty).quickLogin(listener);
                break;
            case QQ:
                QQAuthorization qq = new QQAuthorization(_aty, FGSDKApi.getConfig("QQ_APP_ID", null));
                qq.setUserListener(listener);
                qq.QQAuth();
                break;
            case PHONE:
                if (loginBean == null) {
                    // Any openid already in a caller-supplied bean is overwritten by the stored
                    // phone number.
                    loginBean = new LoginBean();
                }
                loginBean.setOpenid(PhoneParams.phoneNo);
                loginBean.setCode(PhoneParams.code);
                // Both callbacks are empty here; the outcome arrives through ulistener.
                _doPlatformLogin(_loginType, loginBean, new PlatformLoginResultListener() {
                    @Override
                    public void onSuccess(String s) {
                        ;
                    }

                    @Override
                    public void onFailed() {
                        ;
                    }
                }, eOption.LOGIN);
                break;
            default:
                // A missing bean is replaced by an empty one so the request can still be built.
                if (loginBean == null) {
                    loginBean = new LoginBean();
                }
                _doPlatformLogin(_loginType, loginBean, new PlatformLoginResultListener() {
                    @Override
                    public void onSuccess(String s) {
                        ;
                    }

                    @Override
                    public void onFailed() {
                        ;
                    }
                }, eOption.LOGIN);
                break;
        }
    }

    /**
     * queryUser
     *
     * @param token
     * @param listener
     *                 <p/>
     *                 会员查询
     */
    public static void queryUser(String token, final QueryUserListener listener) {
        // A null or empty token is rejected with only a log line; the listener is never called, so
        // a caller waiting on it gets no result.
        if (!"".equals(token) && token != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                params.put("code", token);
                // The sign covers only sdkappid and code, the two keys put before it, with "&key="
                // and the app key appended to the sign string before hashing.
                params.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
                Log.i("FG queryUser", "params: sdkappid=" + params.optString("sdkappid"));
                LibHttpUtils.httpPostResponse(QUERY_USERINFO_URL, params.toString(), new LibHttpUtils.OnRequestListener() {
                    @Override
                    public void beforeRequest(Object postParams) {
                    }

                    @Override
                    public void afterRequestSuccess(Response response) {
                        // Only HTTP 200 is read; any other status reaches the listener as a 0/302
                        // failure record.
                        if (response != null && response.code() == 200) {
                            try {
                                String body_str = response.body().string();
                                Log.i("queryUser", "result received");
                                RetRecord r = LibDataUtils.JsonStr2RetRecord(body_str);
                                // The cache and fields are updated only when errno is 1001; other
                                // records pass on unchanged.
                                if (r != null && r.getErrno() == 1001) {
                                    try {
                                        // If username is missing, getString throws after the token
                                        // field has already changed, so the cache is not written,
                                        // yet the record still goes to the listener.
                                        api_token = r.getData().getString("api_token");
                                        username = r.getData().getString("username");
                                        // This is where login first creates spUtils, using the
                                        // SDK's running activity.
                                        if (spUtils == null) {
                                            spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
                                        }
                                        // The whole data object is stored; getApi_token, isGuest,
                                        // newLogin and getUserCache read it back later.
                                        spUtils.putInfo(FG_USER_INFO_KEY, r.getData().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached for both success and server-side errors; r is passed on
                                // as it is, even when null.
                                FGSDKApi.runMThread.execute(r, listener);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failure to read the body yields a 302 failure record.
                                FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "\u672a\u67e5\u8be2\u5230\u6b64\u4f1a\u5458\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", 302, new JSONObject()), listener);
                            }
                        } else {
                            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "\u672a\u67e5\u8be2\u5230\u6b64\u4f1a\u5458\u4fe1\u606f\uff0c\u8bf7\u91cd\u65b0\u767b\u9646\uff01", 302, new JSONObject()), listener);
                        }
                    }

                    // A transport failure reaches the listener with the failure record.
                    @Override
                    public void afterRequestFailed(RetRecord result) {
                        FGSDKApi.runMThread.execute(result, listener);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("query User ERROR", "token is null");
        }
    }

    /**
     * switchAccount
     *
     * @param activity activity
     *                 <p/>
     *                 切换帐号
     */
    public static void switchAccount(Activity activity, UserListener userListener) {
        // Behaves like a forced new login: the chooser dialog opens and the cache is not cleared
        // first.
        _doNewLogin(activity, userListener);
    }

    /**
     * loginOut
     *
     * @param activity activity
     *                 <p/>
     *                 注销
     */
    public static void loginOut(Activity activity, final UserLoginOutListener userLoginOutListener) {
        // With a cached entry, logout needs confirmation in a two-button dialog; without one, the
        // in-memory user is cleared at once and a 302 record goes to the listener.
        if (spUtils != null && spUtils.getInfo(FG_USER_INFO_KEY) != null) {
            final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(activity);
            ldUtils.showTwoButtonDialog("\u6ce8\u9500\u8d26\u53f7\u5c06\u4f1a\u6e05\u7a7a\u6570\u636e\uff0c\u786e\u5b9a\u8981\u6ce8\u9500\u5417\uff1f", "\u4e0d\uff0c\u70b9\u9519\u4e86", "\u575a\u51b3\u6e05\u7a7a", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ldUtils.closeMessageDialog();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only this button clears data; the other just closes the dialog and never
                    // calls the listener.
                    sureLoginOut(userLoginOutListener);
                    ldUtils.closeMessageDialog();
                }
            });
        } else {
            RetRecord r = LibDataUtils.buildRetRecord(0, "\u5c1a\u672a\u767b\u9646\uff01", 302, new JSONObject());
            username = null;
            api_token = null;
            userLoginOutListener.onLoginOut(r);
        }
    }

    /**
     * exitGame
     *
     * @param activity activity
     *                 <p/>
     *                 退出游戏
     */
    public static void exitGame(Activity activity, final UserExitGameListener userExitGameListener) {
        // The listener fires only on the confirming button; cancelling just closes the dialog.
        final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(activity);
        ldUtils.showTwoButtonDialog("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f", "\u4e0d\uff0c\u518d\u7b49\u7b49", "\u6211\u610f\u5df2\u51b3", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ldUtils.closeMessageDialog();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userExitGameListener.onExitGame();
                ldUtils.closeMessageDialog();
            }
        });
    }

    /**
     * sureLoginOut
     *
     * @param listener 用户动作回调
     *                 <p/>
     *                 确定登出
     */
    public static void sureLoginOut(final UserLoginOutListener listener) {
        RetRecord r = null;
        // removeInfo's result picks the record: 1001/200 when it returns true, otherwise 0/302.
        // Callers must ensure spUtils is set, as loginOut does before offering the confirm button.
        if (spUtils.removeInfo(FG_USER_INFO_KEY)) {
            r = LibDataUtils.buildRetRecord(1001, "\u767b\u9646\u9000\u51fa\u6210\u529f", 200, new JSONObject());
        } else {
            r = LibDataUtils.buildRetRecord(0, "\u767b\u9646\u9000\u51fa\u5931\u8d25", 302, new JSONObject());
        }
        // The in-memory user is cleared whether or not the removal succeeded.
        username = null;
        api_token = null;
        listener.onLoginOut(r);
    }

    /**
     * getUserCache
     *
     * @return 获取用户缓存
     */
    public static RetRecord getUserCache() {
        RetRecord r;
        // Creates the preferences helper lazily, so this read path works even before any member
        // query.
        if (spUtils == null) {
            spUtils = LibSharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
        }
        try {
            // A stored entry becomes a 1001/200 record holding the parsed JSON; a missing or
            // unparseable entry becomes 0/302 with an empty object.
            if (spUtils.getInfo(FG_USER_INFO_KEY) != null) {
                r = LibDataUtils.buildRetRecord(1001, "\u4f1a\u5458\u4fe1\u606f", 200, new JSONObject(spUtils.getInfo(FG_USER_INFO_KEY)));
            } else {
                r = LibDataUtils.buildRetRecord(0, "\u65e0\u4f1a\u5458\u4fe1\u606f", 302, new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            r = LibDataUtils.buildRetRecord(0, "\u65e0\u4f1a\u5458\u4fe1\u606f", 302, new JSONObject());
        }

        return r;
    }

    /**
     * _doPlatformLogin
     *
     * @param loginMethod 登录方式
     * @param params      登陆参数
     * @param listener    登陆回调
     * @param option      操作状态
     *                    <p/>
     *                    登录接口
     */
    public static void _doPlatformLogin(final eLogin loginMethod, final LoginBean params, final PlatformLoginResultListener listener, final eOption option) {
        //OpenID 获取请把下面断点的log打印开 使用tag：PlatformLogin过滤
        Log.i("PlatformLogin", params.toString());
        JSONObject service_param = null;
        try {
            service_param = new JSONObject();
            // Millisecond timestamp sent as "time"; it is put before signing, so it is part of the
            // signed string.
            long longtime = System.currentTimeMillis();
            String nickname = null, headico = null;
            // Phone logins send the verification code and never the profile fields; other types
            // carry nickname and headico only when they are non-empty.
            if (loginMethod == eLogin.PHONE) {
                service_param.put("code", params.getCode());
            } else {
                nickname = !LibSysUtils.isEmpty(params.getNickname()) ? params.getNickname() : null;
                headico = !LibSysUtils.isEmpty(params.getHeadico()) ? params.getHeadico() : null;
            }
            // This is the static field, so it may hold the previous member's name, or null if no
            // query has run yet.
            service_param.put("username", username);
            service_param.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            service_param.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
            // The type is the enum constant's ordinal, so reordering eLogin changes what the
            // server receives.
            service_param.put("type", loginMethod.ordinal());
            service_param.put("openid", params.getOpenid());
            service_param.put("time", longtime);
            // The switch-account retry adds logbind and the current token and records the option
            // in FGSDKApi.option.
            if (option == eOption.SWITCHACCOUNT) {
                service_param.put("logbind", "1");
                service_param.put("token", api_token);

                FGSDKApi.option = option; // 设置switch操作
            }
            // Only the keys put above are covered: nickname, headico, unionid and qq_accessToken
            // are added afterwards and are not part of the signed string.
            service_param.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(service_param) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));

            if (nickname != null) service_param.put("nickname", nickname);
            if (headico != null) service_param.put("headico", headico);
            // Any exception from the getter falls back to an empty string, so the key is present
            // in every request.
            try {
                service_param.put("unionid", params.getUnionid());
            } catch (Exception e) {
                service_param.put("unionid", "");
            }
            try {
                service_param.put("qq_accessToken", params.getQq_accessToken());
            } catch (Exception e) {
                service_param.put("qq_accessToken", "");
            }
            LibHttpUtils.httpPostResponse(SWITCH_ACCOUNT_PHONE_BIND_URL, service_param.toString(), new LibHttpUtils.OnRequestListener() {

                @Override
                public void beforeRequest(Object postParams) {
                }

                @Override
                public void afterRequestSuccess(Response response) {
                    // A non-200 response becomes a 302 failure record for ulistener.
                    if (response != null && response.code() == 200) {
                        try {
                            String body_str = response.body().string();
                            // Only WX logins call the passed listener, with the raw body, before
                            // it is parsed.
                            if (loginMethod == eLogin.WX) {
                                listener.onSuccess(body_str);
                            }
                            RetRecord r = LibDataUtils.JsonStr2RetRecord(body_str);
                            // On errno 1001, queryUser runs with the new token, and ulistener gets
                            // the member record from that query, not this response. The SDK
                            // dialogs are cleared at once, without waiting for the query.
                            if (r != null && r.getErrno() == 1001) {
                                api_token = r.getData().getString("api_token");
                                queryUser(api_token, new QueryUserListener() {
                                    @Override
                                    public void onUserInfo(RetRecord r) {
                                        FGSDKApi.runMThread.execute(r, ulistener);
                                    }
                                });
                                FGDialogManagerUtils.clearDialog();
                            } else if (r != null && r.getStatusCode() == 109) {
                                String message = "";
                                switch (loginMethod) {
                                    case WX:
                                        message = "\u5fae\u4fe1\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                        break;
                                    case QQ:
                                        message = "QQ\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                        break;
                                    case ANZHI:
                                        message = "\u5b89\u667a\u8d26\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                        break;
                                    case SAMSUNG:
                                        message = "\u4e09\u661f\u8d26\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                        break;
                                    case PHONE:
                                        message = "\u624b\u673a\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                        break;
                                    default:
                                        message = "\u5f53\u524d\u8d26\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                        break;
                                }
                                FGDialogManagerUtils.clearDialog();
                                // Built on the SDK's running activity, because the login dialogs
                                // were cleared just above.
                                final FGCustomDialogUtils dialogUtils = new FGCustomDialogUtils(FGSDKApi.getRunActivity());
                                dialogUtils.showTwoButtonDialog(message, "\u662f", "\u5426", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {//确定
                                        dialogUtils.closeMessageDialog();
                                        // The retry reuses the same bean and listener, so another
                                        // 109 reply would prompt again.
                                        _doPlatformLogin(loginMethod, params, listener, eOption.SWITCHACCOUNT);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {//取消当前登陆
                                        dialogUtils.closeMessageDialog();
                                        FGSDKApi.runMThread.execute(r, ulistener);
                                    }
                                });
                            } else {
                                // Any other record, including a null one from a body that didn't
                                // parse, goes to ulistener unchanged.
                                FGSDKApi.runMThread.execute(r, ulistener);
                            }
                        } catch (JSONException e) {
                            // Parse and read errors are reported as 302 with null data, unlike
                            // queryUser's failure records, which carry an empty object.
                            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "\u767b\u9646\u5931\u8d25\uff0c\u8be6\u60c5\uff1a" + e.getMessage(), 302, null), ulistener);
                            e.printStackTrace();
                        } catch (IOException e) {
                            FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "\u767b\u9646\u5931\u8d25\uff0c\u8be6\u60c5\uff1a" + e.getMessage(), 302, null), ulistener);
                            e.printStackTrace();
                        }
                    } else {
                        FGSDKApi.runMThread.execute(LibDataUtils.buildRetRecord(0, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u5f02\u5e38\u8bf7\u7a0d\u540e\u518d\u8bd5", 302, null), ulistener);
                    }
                }

                @Override
                public void afterRequestFailed(RetRecord result) {
                    // Transport failures reach ulistener as given.
                    FGSDKApi.runMThread.execute(result, ulistener);
                }
            });
        } catch (Exception e) {
            // Errors while building the request are only printed; no listener is called.
            e.printStackTrace();
        }
    }

    /**
     * tpLogin
     *
     * @param activity
     * @param url
     * @param timeout
     * @param userListener
     *
     *
     * 第三方登陆
     */
    public static void tpLogin(Activity activity , String url , int timeout , UserListener userListener ,FGCustomDialogUtils loadingDialog){
        // userListener is handed to the dialog directly and is not stored in ulistener, and the
        // caller's loading dialog is shared with it.
        new ThirdPartyLoginDialog(activity,loadingDialog).createDialog(url,timeout,userListener).show();
    }

    /**
     * Static holder written by loginPhone and read by _doLogin's PHONE branch; its values persist
     * across calls and are never cleared.
     */
    private static class PhoneParams {
        private static String phoneNo;
        private static String code;
    }
}
