/*
 * Hosts the game page and leaves nearly all behavior to the subclass, which supplies the URL, the
 * login start and every hook. The SDK facade is told about this activity on create, resume and
 * restart, so its dialogs always attach to the activity in front. switchAccount blanks the page
 * without finishing the activity. pay and showLogin are the entry points for requests from the
 * game page.
 */
package com.velritec.fgsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.smtt.sdk.WebView;
import com.velritec.bean.TPLoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibSysUtils;

/**
 * Game screen: an X5 WebView filling the window. onCreate registers the activity with the SDK,
 * runs onOtherCreate, loads getGameUrl() when it is not empty, runs afterInitView, then starts the
 * login of getLoginMode(). Each lifecycle and key event is handed to its onOther* hook.
 */
public abstract class FGMainActivity extends Activity {

    /**
     * With a single value, only THIRDPARTY starts a login; a getLoginMode() that returns null
     * skips executeOtherLogin entirely.
     */
    public enum LoginMode {
        THIRDPARTY // 渠道登陆，由executeOtherLogin完成
    }

    /**
     * Set by switchAccount to the game URL current at that moment.
     */
    protected String mHomeUrl;

    private WebView x5WebView;

    /**
     * To suppress the loading dialog, call setShowStartDialog(false) from onOtherCreate or
     * afterInitView; both run before the check in onCreate.
     */
    private boolean showStartDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the dialog helper is fetched below, so getDialogUtils() returns the helper
        // built for this activity.
        FGSDKApi.onCreate(this);
        x5WebView = new WebView(this);
        x5WebView.getSettings().setJavaScriptEnabled(true);
        setContentView(x5WebView);
        onOtherCreate(savedInstanceState);
        String url = getGameUrl();
        // An empty URL leaves the page blank until the subclass loads one.
        if (!LibSysUtils.isEmpty(url)) {
            webViewLoadUrl(url);
        }
        afterInitView(getTPLoginBean());
        if (showStartDialog) {
            // The dialog is registered with FGDialogManagerUtils, so it closes from its own button
            // or when the dialogs are cleared.
            getDialogUtils().showRunMThreadMessageDialogIncludeClose(this, "游戏加载中...");
        }
        if (getLoginMode() == LoginMode.THIRDPARTY) {
            executeOtherLogin();
        }
    }

    public WebView getX5WebView() {
        return x5WebView;
    }

    public void webViewLoadUrl(String url) {
        x5WebView.loadUrl(url);
    }

    public FGCustomDialogUtils getDialogUtils() {
        return FGSDKApi.getDialogUtils();
    }

    /**
     * 是否显示开机过场
     */
    public void setShowStartDialog(boolean showStartDialog) {
        this.showStartDialog = showStartDialog;
    }

    /**
     * 切换账号：清空游戏页面
     */
    public void switchAccount() {
        mHomeUrl = getGameUrl();
        // History is dropped before the blank page loads, so the back history holds nothing from
        // the old account.
        x5WebView.clearHistory();
        webViewLoadUrl("about:blank");
    }

    @Override
    protected void onStart() {
        super.onStart();
        onOtherStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again attaches the SDK's dialogs to this activity after another activity was
        // in front.
        FGSDKApi.onResume(this);
        onOtherResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onOtherPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onOtherStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FGSDKApi.onRestart(this);
        onOtherRestart();
    }

    @Override
    protected void onDestroy() {
        // The hook runs before super.onDestroy, while the activity and web view are still fully
        // alive.
        onOtherDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onOtherNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onOtherActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hook returns true to consume the key; otherwise the default handling runs.
        return onOtherKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onOtherKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does only what onOtherBackPressed does; finishing the
        // activity is up to the subclass.
        onOtherBackPressed();
    }

    protected abstract TPLoginBean getTPLoginBean();

    protected abstract String getGameUrl();

    protected abstract void onOtherCreate(Bundle savedInstanceState);

    protected abstract LoginMode getLoginMode();

    protected abstract void executeOtherLogin();

    protected abstract void afterInitView(TPLoginBean tplbean);

    protected abstract void onOtherResume();

    protected abstract void onOtherPause();

    protected abstract void onOtherStop();

    protected abstract void onOtherDestroy();

    protected abstract void onOtherStart();

    protected abstract boolean onOtherKeyUp(int keyCode, KeyEvent event);

    protected abstract boolean onOtherKeyDown(int keyCode, KeyEvent event);

    protected abstract void onOtherBackPressed();

    protected abstract void onOtherActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void onOtherRestart();

    protected abstract void onOtherNewIntent(Intent intent);

    /**
     * 游戏页面发起支付
     */
    public abstract void pay(String orderData);

    /**
     * 游戏页面请求登录
     */
    public abstract void showLogin(String callBackFunc);
}
