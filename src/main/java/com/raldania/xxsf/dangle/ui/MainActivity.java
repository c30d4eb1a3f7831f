/*
 * Hosts the game web page and joins two SDKs: Downjoy for login, exit and payment dialogs, and
 * FGSDKApi for the game's own login, order lookup and role data. Login runs from a permission
 * check to the Downjoy dialog, then verifyToken against the backend, then loginFgSdk, which
 * fetches the host URL, loads the game page with the api token and loads role info. Payment starts
 * from page script through the bridge: pay looks up the order, startPayment makes sure role info
 * exists, gets a server signature and opens the payment dialog. Lifecycle callbacks go to the
 * Downjoy SDK while it is non-null.
 */
package com.raldania.xxsf.dangle.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.ResultListener;
import com.velritec.bean.LoginBean;
import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.http.HttpConnectionUtil;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.ePay;
import com.velritec.fgsdk.module.gamerole.GameRoleInfo;
import com.velritec.fgsdk.module.gamerole.LoadRoleListener;
import com.velritec.fgsdk.module.openservice.OpenServiceListener;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;
import com.velritec.fgsdk.ui.FGMainActivity;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.raldania.common.permission.PermissionRequester;
import com.raldania.xxsf.dangle.HttpRequest;
import com.raldania.xxsf.dangle.comm.ApiUrls;
import com.raldania.xxsf.dangle.jsbridge.JsInteration;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FGMainActivity {

    /**
     * Set in initDownjoy and set back to null in onOtherDestroy, after which the lifecycle
     * forwarders do nothing.
     */
    private Downjoy sdk;

    /**
     * Set only by a successful Downjoy login; verifyToken, startPayment and loginFgSdk read its
     * umid, and verifyToken also its token.
     */
    private LoginInfo loginInfo;

    private HttpConnectionUtil httpUtil;

    private PermissionRequester permissionHelper;

    /**
     * Null until loadRoleInfo succeeds; startPayment uses null to decide whether to load the role
     * first.
     */
    private GameRoleInfo roleInfo;

    /**
     * Set from the FG login data in handleLoginData and used as the key for loading role info.
     */
    private String username;

    /**
     * Token from the FG login, passed with mHomeUrl to LibSysUtils.FormatString when the game page
     * is loaded.
     */
    private String apiToken;

    private JSONObject loginData;

    @Override
    protected TPLoginBean getTPLoginBean() {
        return null;
    }

    /**
     * Returns an empty address; mHomeUrl gets its real value later in loginFgSdk, once the host
     * URL is fetched.
     */
    @Override
    protected String getGameUrl() {

        mHomeUrl = "";

        return "";
    }

    @Override
    protected void onOtherCreate(Bundle savedInstanceState) {
        initDownjoy();
        if (sdk != null) {
            sdk.onCreate(this);
        }
        httpUtil = HttpConnectionUtil.getHttp();

        permissionHelper = PermissionRequester.of(this);
        // Registered under the name android, so page script calls the bridge as android.pay(...),
        // android.showLogin(...) and so on.
        getX5WebView().addJavascriptInterface(new JsInteration(this), "android");

    }

    /**
     * 初始化当乐SDK
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initDownjoy() {
        sdk = Downjoy.getInstance();
        sdk.showDownjoyIconAfterLogined(true); //登录之后浮标显示
        sdk.setInitLocation(1);
        // After a Downjoy logout the listener switches account, logs out of FG and reopens the
        // login dialog.
        sdk.setLogoutListener(logoutListener);
    }

    /**
     * 账号注销后,重新登录
     */
    private void restartLogin() {
        if (sdk != null) {
            openLoginDialog();
        }
    }

    @Override
    protected LoginMode getLoginMode() {

        return LoginMode.THIRDPARTY;
    }

    /**
     * 获取跳转url
     *
     * @return 游戏主页地址，失败时为null
     */
    public static String getHostUrl() {

        // Blocks the calling thread until the POST completes, because HttpRequest.post waits for
        // its worker thread.
        String uri = Constants.DOMAIN_URL + "/api/appsdk/gethosturl";
        HttpRequest httpRequest = new HttpRequest();
        JSONObject param = new JSONObject();
        try {
            param.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            String requ = httpRequest.setUrl(uri).setParams(param).post();
            if (requ != null && !"".equals(requ)) {
                JSONObject object = new JSONObject(requ);
                // optBoolean reads errno as a boolean, so only true or the string "true" passes; a
                // numeric errno such as 1001 reads as false and the method returns null.
                if (object != null && object.optBoolean("errno")) {
                    // The data.hosturl value gets a fixed page path and a {1} placeholder
                    // appended: a host h gives h/index_5wxv2.html?code={1}.
                    return (object.optJSONObject("data").optString("hosturl") + "/index_5wxv2.html?code={1}");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void executeOtherLogin() {
        //检测权限，申请权限
        checkPermissionsThenLogin();
    }

    /**
     * 检测权限
     */
    private void checkPermissionsThenLogin() {
        // The login dialog opens only when both permissions are granted; the denied and
        // never-ask-again callbacks do nothing.
        permissionHelper.permissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}).setShowRationale(true)
                .setRationaleHandler(new PermissionRequester.RationaleHandler())
                .setCallback(new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openLoginDialog();
                    }

                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onNeverAskAgain() {
                    }
                })
                .start();
    }

    @Override
    protected void afterInitView(TPLoginBean tplbean) {
        //设置开机过场false，不需要该欢迎界面
        super.setShowStartDialog(false);
    }

    @Override
    protected void onOtherResume() {
        // The page is told about the resume before the call is forwarded to the SDK.
        this.webViewLoadUrl("javascript:onResume()");
        if (sdk != null) {
            sdk.resume(this);
        }
    }

    @Override
    protected void onOtherPause() {
        this.webViewLoadUrl("javascript:onPause()");
        if (sdk != null) {
            sdk.pause();
        }
    }

    @Override
    protected void onOtherStop() {
        if (sdk != null) {
            sdk.onStop(this);
        }
    }

    @Override
    protected void onOtherDestroy() {
        if (sdk != null) {
            sdk.destroy();
            sdk = null;
        }
    }

    @Override
    protected void onOtherStart() {
        if (sdk != null) {
            sdk.onStart(this);
        }
    }

    @Override
    protected boolean onOtherKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected boolean onOtherKeyDown(int keyCode, KeyEvent event) {
        // 按下Home键后，通知JS暂停
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            this.webViewLoadUrl("javascript:SDKAPPUSE.onPause()");
        }

        // Back is consumed and replaced by the Downjoy exit dialog; returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onOtherBackPressed() {
    }

    @Override
    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the Downjoy SDK first; the settings request code is
        // additionally reported to the permission helper.
        if (sdk != null) {
            sdk.onActivityResult(this, requestCode, resultCode, data);
        }
        // Activity返回
        if (requestCode == PermissionRequester.SETTINGS_REQUEST_CODE) {
            permissionHelper.onSettingsResult();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to the helper, whatever the request code.
        permissionHelper.handleResult();
    }

    @Override
    protected void onOtherRestart() {
        if (sdk != null) {
            sdk.onRestart(this);
        }
    }

    @Override
    protected void onOtherNewIntent(Intent intent) {
        if (sdk != null) {
            sdk.onNewIntent(this, intent);
        }
    }

    /**
     * 显示当乐退出提示框
     */
    private void showExitDialog() {
        // Status 2000 finishes the activity and then ends the process; 2002 is only logged, and
        // other statuses do nothing.
        if (sdk != null) {
            sdk.openExitDialog(this, new CallbackListener() {

                @Override
                public void callback(int status, Object data) {

                    handleResult(status, (String) data);
                }

                public void handleResult(int status, String data) {
                    if (2000 == status) {
                        //退出应用
                        finish();
                        System.exit(0);
                    } else if (2002 == status) {
                        logError("退出回调-> " + data);
                    }

                }
            });
        }
    }

    /**
     * 上报角色数据
     */
    private void loadRoleInfo(final JSONObject orderData) {
        // With a non-null orderData this chains into payment: once the role is stored and
        // reported, startPayment runs again and now takes the signing branch because roleInfo is
        // set. With null, as from handleLoginData, the role is only loaded and reported;
        // loadFailed does nothing, so no payment follows a failed load.
        FGSDKApi.loadGameUserInfo(username, null, new LoadRoleListener() {
            @Override
            public void loadSuccess(JSONObject mResRecord) {

                if (mResRecord != null) {
                    String serverId = mResRecord.optString("serverId");
                    String serverName = mResRecord.optString("serverName");
                    String roleId = mResRecord.optString("roleId");
                    String roleName = mResRecord.optString("roleName");
                    // An empty level falls back to "1".
                    String level = LibSysUtils.isEmpty(mResRecord.optString("level")) ? "1" : mResRecord.optString("level");

                    if (roleInfo == null) {
                        roleInfo = new GameRoleInfo();
                    }
                    roleInfo.setRoleId(roleId);
                    roleInfo.setRoleName(roleName);
                    roleInfo.setServerId(serverId);
                    roleInfo.setServerName(serverName);
                    roleInfo.setLevel(level);
                    // Creation and update times are fixed constants and isCreate is always 1,
                    // whatever role is reported.
                    long ctime = 1480747870001L;
                    long utime = 1480747870001L;
                    int isCreate = 1;
                    //上报角色数据
                    sdk.submitGameRoleData(serverId, serverName, roleId, roleName, ctime, utime, level, isCreate, new ResultListener() {
                        @Override
                        public void onResult(Object o) {

                            // The result is compared as a string; any value other than "true" is
                            // logged as a failure and nothing else happens.
                            if (!((String) o).equals("true")) {

                                //提交数据失败
                                logError("上报角色数据失败");
                            }
                        }
                    });

                    if (orderData != null) {
                        startPayment(orderData);
                    }

                }
            }

            @Override
            public void loadFailed(final JSONObject mResRecord) {

            }
        });
    }

    /**
     * 根据订单号发起当乐支付
     *
     * @param order 订单信息
     */
    private void startPayment(JSONObject order) {
        // With no role yet, the order goes to loadRoleInfo, which calls back here once roleInfo is
        // set, so this branch and the signing branch never run in the same call.
        if (roleInfo == null) {
            loadRoleInfo(order);
        } else {
            //签名
            JSONObject param = new JSONObject();

            try {
                param.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                param.put("order_no", order.optString("order_no"));
                param.put("roleId", roleInfo.getRoleId());
                param.put("umid", loginInfo.getUmid());
                // sign is the MD5 of buildSignStr over the four fields above with "&key=" and the
                // FG app key appended; it is put into param last, so it is not part of its own
                // input.
                param.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(param) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));

                String res = httpUtil.postRequest(ApiUrls.SIGN_URL, param);

                if (!LibSysUtils.isEmpty(res)) {
                    JSONObject resObj = new JSONObject(res);
                    // Only errno 1001 opens the payment dialog; any other reply, or an empty one,
                    // ends the payment with no message.
                    if (resObj.optInt("errno") == 1001) { //签名成功
                        showPaymentDialog(order, resObj.optJSONObject("data").optString("sign"));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                showErrorDialog(e.getMessage());
            }

        }
    }

    /**
     * 弹出当乐支付对话框
     */
    private void showPaymentDialog(JSONObject data, String sign) {
        if (sdk != null && data != null) {
            float money = LibSysUtils.toFloat(data.optString("money")); // 商品金额

            // payTime is the current time in milliseconds as a decimal string; the order number
            // goes in as cbUrl.
            String payTime = System.currentTimeMillis() + "";
            String goodsName = data.optString("goodsname");
            String goodsDesc = data.optString("goodsdesc");
            String cbUrl = data.optString("order_no");

            sdk.openPaymentDialog(
                    this,
                    money, //商品金额
                    payTime,
                    goodsName, //商品名称
                    goodsDesc, //商品描述
                    cbUrl,
                    "",
                    roleInfo.getServerId(), //服务器编号
                    roleInfo.getServerName(), //服务器名称
                    roleInfo.getRoleId(), //角色编号
                    roleInfo.getRoleName(), //角色名称
                    sign, //后台生成的签名
                    new CallbackListener() {
                        @Override
                        public void callback(int status, Object data) {
                            handleResult(status, (String) data);
                        }

                        public void handleResult(int status, String data) {
                            // Statuses 2000 and 2001 both only log, and no branch passes the
                            // outcome back to the page.
                            if (2000 == status) {
                                Log.e("XXSF-DANGLE", "支付status:" + status + ", data : " + data);
                            } else if (2001 == status) {
                                Log.e("XXSF-DANGLE", "支付status:" + status + ", data : " + data);
                            } else if (2002 == status) {
                                Log.e("XXSF-DANGLE", "取消支付回调->error:" + data);
                            }
                        }
                    }
            );
        }

    }

    /**
     * 发起支付
     *
     * @param orderData 订单数据(JSON)
     */
    @Override
    public void pay(String orderData) {

        if (!LibSysUtils.isEmpty(orderData)) {

            String order_no = null;

            try {

                JSONObject orderJson = new JSONObject(orderData);
                order_no = orderJson.optString("order_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // order_no stays null only when parsing fails; a missing key gives an empty string
            // from optString, which still goes to getFGOrder.
            if (order_no != null) {

                FGSDKApi.getFGOrder(order_no, ePay.DANGLEPAY, new PayListener() {
                    @Override
                    public void onPay(RetRecord retRecord) {
                        // Only errno 1001 continues, and the order data returned by FGSDKApi, not
                        // the page's JSON, is what startPayment receives. The second listener does
                        // nothing.
                        if (retRecord != null && retRecord.getErrno() == 1001) {

                            JSONObject data = retRecord.getData();

                            startPayment(data);

                        }
                    }
                }, new PayListener() {
                    @Override
                    public void onPay(RetRecord retRecord) {

                    }
                });

            } else {

                Toast.makeText(this, "支付参数异常，请联系客服", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, "支付参数异常，请联系客服", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void showLogin(String callBackFunc) {

        //不作操作
    }

    /**
     * 检测token
     */
    private void verifyToken() {
        // Three outcomes: errno 1001 continues to loginFgSdk, another errno shows the server
        // message with a relogin button, and an empty reply shows a retry dialog whose first
        // button also reopens the login dialog.
        if (loginInfo != null) {
            JSONObject param = new JSONObject();
            try {

                param.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                param.put("token", loginInfo.getToken());
                param.put("umid", loginInfo.getUmid());
                // Signed the same way as in startPayment: the MD5 covers sdkappid, token and umid
                // plus the app key, and sign is added last.
                param.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(param) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));

                String res = httpUtil.postRequest(ApiUrls.VERIFY_URL, param);

                if (!LibSysUtils.isEmpty(res)) {

                    JSONObject resObj = new JSONObject(res);
                    if (resObj.optInt("errno") == 1001) {

                        loginFgSdk();
                    } else {

                        showErrorDialog(resObj.optString("message"));
                    }


                } else {

                    showRetryDialog("检测token异常，请联系客服", "重试一次");

                }

            } catch (JSONException e) {
                e.printStackTrace();
                showErrorDialog(e.getMessage());
            }

        }
    }

    private void logError(String msg) {
        Log.e("XXSF-DANGLE", "**************** " + msg + " ****************");
    }

    /**
     * 当乐注销账号回调
     */
    private LogoutListener logoutListener = new LogoutListener() {

        @Override
        public void onLogoutSuccess() {
            // Order: switch account in the base class, ask the FG SDK to log out without waiting
            // for its result, then show the login dialog again.
            switchAccount();
            UserApi.sureLoginOut(new UserLoginOutListener() {
                @Override
                public void onLoginOut(RetRecord retRecord) {
                }
            });
            // 注销成功后，弹出登录界面
            restartLogin();
        }

        @Override
        public void onLogoutError(String data) {

            logError("注销失败回调->" + data);
        }

    };

    /**
     * 显示当乐登陆框
     */
    public void openLoginDialog() {
        // Status 2000 with data stores loginInfo before verifyToken reads it. Status 2002 opens
        // the exit dialog, whose own 2002 comes back here, so the login dialog keeps returning
        // until the user logs in or exits.
        if (sdk != null) {
            sdk.openLoginDialog(this, new CallbackListener() {

                @Override
                public void callback(int status, Object data) {
                    handleResult(status, (LoginInfo) data);
                }

                public void handleResult(int status, LoginInfo data) {
                    if (2000 == status && data != null) {
                        loginInfo = data;
                        verifyToken();
                    } else if (2001 == status && data != null) {
                        logError("登录失败回调->" + data.getMsg());
                    } else if (2002 == status) {
                        logError("登录取消回调->");
                        sdk.openExitDialog(MainActivity.this, new CallbackListener() {
                            @Override
                            public void callback(int status, Object data) {

                                handleResult(status, (String) data);
                            }

                            public void handleResult(int status, String data) {
                                if (2000 == status) {
                                    //退出应用
                                    finish();
                                    System.exit(0);
                                } else if (2002 == status) {
                                    openLoginDialog();
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * data must be non-null; the username is read first because loadRoleInfo looks the role up by
     * it.
     */
    private void handleLoginData(JSONObject data) {

        username = data.optString("username");
        loadRoleInfo(null);
    }

    private void loginFgSdk() {

        LoginBean bean = new LoginBean();

        // The Downjoy umid becomes the FG openid; the avatar is left empty.
        bean.setOpenid(loginInfo.getUmid());
        bean.setNickname(loginInfo.getNickName());
        bean.setHeadico("");
        FGSDKApi.login(eLogin.DANGLE, bean, new UserListener() {
            @Override
            public void beforeAuth() {

            }

            @Override
            public void doAuth() {

            }

            @Override
            public void afterAuth(RetRecord retRecord) {
                if (retRecord != null) {
                    // Only errno 1001 goes on; any other code shows the login-failed dialog, whose
                    // first button reopens Downjoy login.
                    switch (retRecord.getErrno()) {
                        case 1001:

                            getDialogUtils().showRunMThreadMessageDialogIncludeClose(MainActivity.this, "游戏启动中...");

                            // Kept in fields because the open-service callback below reads them
                            // later, after this method has returned.
                            loginData = retRecord.getData();
                            apiToken = retRecord.getData().optString("api_token");

                            // entrySuccess is the only callback overridden, so the game page and
                            // role data load only once the open-service check passes.
                            FGSDKApi.checkOpenService(Constants.DOMAIN_URL + "/api/appsdk/openprep", eLogin.DANGLE, new OpenServiceListener() {
                                @Override
                                public void entrySuccess(JSONObject data) {

                                    // getHostUrl blocks, so it runs here on the request thread;
                                    // only the page load, or the failure dialog when no address
                                    // comes back, is posted to the UI thread. handleLoginData runs
                                    // directly and does not wait for the page to load.
                                    mHomeUrl = getHostUrl();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mHomeUrl == null) {
                                                showLoginFailedDialog();
                                                return;
                                            }
                                            Log.i("XXSF-DANGLE", mHomeUrl);
                                            getX5WebView().loadUrl(LibSysUtils.FormatString(mHomeUrl, apiToken));
                                        }
                                    });

                                    handleLoginData(loginData);
                                }
                            });

                            break;

                        default:

                            showLoginFailedDialog();
                            break;
                    }

                } else {
                    showErrorDialog("FG登陆异常");
                }
            }
        });
    }

    private void showLoginFailedDialog() {
        showTwoButtonDialog("登陆异常，请稍后重试！", "重新登陆", "退出游戏");
    }

    private void showErrorDialog(String msg) {
        showTwoButtonDialog(msg, "重新登陆", "退出游戏");
    }

    private void showRetryDialog(String msg, String retry) {
        showTwoButtonDialog(msg, retry, "退出游戏");
    }

    /**
     * Each dialog's first button closes the dialog and reopens Downjoy login, and the second opens
     * the Downjoy exit dialog; the three callers differ only in their text.
     */
    private void showTwoButtonDialog(String msg, String btn1, String btn2) {

        FGSDKApi.showTwoButtonDialog(msg, btn1, btn2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FGSDKApi.dialogDismiss();
                openLoginDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FGSDKApi.dialogDismiss();
                showExitDialog();
            }
        });
    }

}
