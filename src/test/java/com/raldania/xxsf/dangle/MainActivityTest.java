/*
 * Drives the game's MainActivity under Robolectric against the in-process FGServer: the permission
 * prompt, login, the game page, payment, logout, key and lifecycle forwarding, and exit. Each test
 * gets a fresh activity and a logged-out user. Most tests call grant() first so the login dialog
 * opens, and login() then waits until the web view has loaded an address carrying code=. Screen
 * reads and clicks whatever is on top, waiting up to 5 s for server replies. last() reads the
 * newest line logged under the game's tag. stop() undoes the server and payment changes tests
 * make, then tears the activity down.
 */
package com.raldania.xxsf.dangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.downjoy.Downjoy;
import com.raldania.xxsf.dangle.ui.MainActivity;
import com.velritec.fgsdk.module.gamerole.GameRoleApi;
import com.velritec.fgsdk.module.gamerole.GameRoleInfo;
import com.velritec.fgsdk.module.gamerole.SubmitRoleListener;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;

import fgserver.FGServer;

import java.lang.reflect.Method;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Requested in this order; the first test checks that index 1 of the last request is
     * READ_PHONE_STATE.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    @Before
    public void start() {
        FGServer.ensureStarted();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Loads the user cache, then logs out and ignores the result, so no test inherits a
        // logged-in user.
        UserApi.getUserCache();
        UserApi.sureLoginOut(r -> { });
    }

    @After
    public void stop() {
        // Restores the key that refusedTokenShowsTheServerMessageThenRetriesOrExits replaces.
        FGServer.ensureStarted().setAppKey("b7930ce7c47ad4c96b998e54bf52514e");
        // Passing null, null clears any route a test has broken.
        FGServer.ensureStarted().setBroken(null, null);
        Downjoy.setPaid(false);
        // Tears down only when the test has not already destroyed the activity.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void grant() {
        // The shadow grants first so a later permission check passes. Then request code 1099 is
        // delivered with both results 0 (granted), as the system would deliver it.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1099, PERMISSIONS, new int[]{0, 0});
        Screen.settle();
    }

    private void login(String account) {
        Screen.type(activity, "当乐账号", account);
        Screen.click(activity, "登录");
        // Login answers asynchronously. This waits up to 5 s for the page address to contain code=
        // and fails the test otherwise. String.valueOf covers a page that has loaded nothing yet.
        assertTrue(Screen.settle(() -> String.valueOf(url()).contains("code=")));
    }

    private String url() {
        return Screen.url(activity.getX5WebView());
    }

    private Object bridge(String method, String arg) throws Exception {
        // Fetches the object the page sees under the name android and calls the named one-String
        // method reflectively, as page script would.
        Object js = shadowOf(activity.getX5WebView()).getJavascriptInterface("android");
        Method m = js.getClass().getMethod(method, String.class);
        return m.invoke(js, arg);
    }

    @Test
    public void startAsksForPermissionsAndOpensLoginOnlyOnceGrantedInSettings() {
        // The web view from getX5WebView is the first child of the content root.
        assertEquals(activity.getX5WebView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // Denying both permissions (-1) opens no dialog.
        activity.onRequestPermissionsResult(1099, PERMISSIONS, new int[]{-1, -1});
        Screen.settle();
        assertTrue(Screen.dialogs().isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // Request code 1100 is the return from the settings screen. With the permissions now
        // granted, the login dialog opens.
        shadowOf(activity).callOnActivityResult(1100, 0, null);
        Screen.settle();
        Screen.assertShows(activity, "当乐登录 {当乐账号:} [取消] [登录]");
    }

    @Test
    public void loginLoadsTheGamePageWithTheToken() {
        grant();
        login("player01");
        // The game page address is the host template with the api token put in place of code.
        assertEquals("http://localhost:18739/h5/index_5wxv2.html?code=" + UserApi.getApi_token(), url());
        Screen.assertShows(activity, "游戏启动中... [关闭]");
        assertEquals(1001, UserApi.getUserCache().getErrno());
    }

    @Test
    public void noGameAddressShowsTheGenericFailure() {
        // Breaking the host-address route makes login fail after the account is accepted. The
        // failure message is shown and the page is resumed.
        FGServer.ensureStarted().setBroken("/api/appsdk/gethosturl", null);
        grant();
        Screen.type(activity, "当乐账号", "player05");
        Screen.click(activity, "登录");
        assertTrue(Screen.settle(() -> Screen.text(activity).startsWith("登陆异常，请稍后重试！")));
        assertEquals("javascript:onResume()", url());
    }

    @Test
    public void refusedTokenShowsTheServerMessageThenRetriesOrExits() {
        // A different app key makes the server refuse the signature. Its message is shown with the
        // retry and exit choices, and retrying returns to the same message.
        FGServer.ensureStarted().setAppKey("another key");
        grant();
        Screen.type(activity, "当乐账号", "player01");
        Screen.click(activity, "登录");
        Screen.assertShows(activity, "签名错误 [重新登陆] [退出游戏]");
        Screen.click(activity, "重新登陆");
        Screen.type(activity, "当乐账号", "player01");
        Screen.click(activity, "登录");
        Screen.click(activity, "退出游戏");
        Screen.assertShows(activity, "当乐 确定要退出游戏吗？ [取消] [退出]");
    }

    @Test
    public void refusedFgLoginShowsTheGenericFailure() {
        // Logs player06 in and out, then logs in as guest in the background. Logging player06 in
        // again asks about a bound account, and declining ends in the generic failure.
        grant();
        login("player06");
        Screen.click(activity, "关闭");
        Screen.click(activity, "当乐·注销");
        UserApi.login(eLogin.GUEST, activity, new UserListener() {
            public void beforeAuth() { }
            public void doAuth() { }
            public void afterAuth(RetRecord r) { }
        });
        Screen.settle();
        Screen.type(activity, "当乐账号", "player06");
        Screen.click(activity, "登录");
        Screen.assertShows(activity, "当前账号已被绑定，是否切换账号？ [是] [否]");
        Screen.click(activity, "否");
        Screen.assertShows(activity, "登陆异常，请稍后重试！ [重新登陆] [退出游戏]");
    }

    @Test
    public void cancelledLoginOpensExitWhoseCancelReopensLogin() {
        grant();
        // With no account typed, login fails, logs the failure and closes, and no exit prompt
        // opens.
        Screen.click(activity, "登录");
        assertEquals("**************** 登录失败回调->请输入当乐账号 ****************", last());
        assertTrue(Screen.dialogs().isEmpty());
        activity.openLoginDialog();
        Screen.settle();
        // Cancel on login opens the exit prompt, and cancel there reopens login.
        Screen.click(activity, "取消");
        Screen.assertShows(activity, "当乐 确定要退出游戏吗？ [取消] [退出]");
        Screen.click(activity, "取消");
        Screen.assertShows(activity, "当乐登录 {当乐账号:} [取消] [登录]");
    }

    @Test
    public void payFromThePageOpensDownjoyPaymentWithOrderAndRole() throws Exception {
        grant();
        login("player02");
        // The role is uploaded before paying because the payment dialog lists its name and server.
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("1");
        role.setServerName("一区");
        role.setRoleId("r100");
        role.setRoleName("剑仙");
        final boolean[] uploaded = {false};
        new GameRoleApi().uploadRole(role, new SubmitRoleListener() {
            public void onSuccess() { uploaded[0] = true; }
            public void onFaild() { }
        });
        assertTrue(Screen.settle(() -> uploaded[0]));
        // Called as the page would call it. The order must be one the server knows, and the dialog
        // shows that order's goods and amount.
        bridge("pay", "{\"order_no\":\"FG20261216002\"}");
        Screen.assertShows(activity, "当乐支付 商品：300元宝（300元宝（赠送30元宝））\n金额：30.0元\n角色：剑仙（一区）\n订单：FG20261216002 [取消] [支付]");
        Screen.click(activity, "支付");
        // stop() resets the paid flag to false, so the payment result logged is 2001.
        assertEquals("支付status:2001, data : 未支付", last());
    }

    private String last() {
        // Takes the newest entry; if nothing was logged under the tag, this fails with an index
        // error.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XXSF-DANGLE");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void emptyOrUnknownOrdersOpenNoPayment() throws Exception {
        grant();
        login("player03");
        Screen.click(activity, "关闭");
        // An empty payload is rejected with a toast. An order the server does not know opens no
        // dialog at all.
        bridge("pay", "");
        assertEquals("支付参数异常，请联系客服", Screen.toast());
        bridge("pay", "{\"order_no\":\"FG0\"}");
        Screen.settle();
        assertTrue(Screen.dialogs().isEmpty());
    }

    @Test
    public void pageBridgeOpensLoginAndLogs() throws Exception {
        // showLogin returns an empty string and opens the login dialog, even without permissions
        // having been granted.
        assertEquals("", bridge("showLogin", ""));
        Screen.settle();
        Screen.assertShows(activity, "当乐登录 {当乐账号:} [取消] [登录]");
        // fg writes its argument to the log under the SDK tag.
        bridge("fg", "hello");
        assertEquals("hello", ShadowLog.getLogsForTag("VELRITEC").get(0).msg);
    }

    @Test
    public void logoutFromTheFloatIconClearsTheUserAndReopensLogin() {
        grant();
        login("player04");
        Screen.click(activity, "关闭");
        Screen.click(activity, "当乐·注销");
        // Logout blanks the page, resets the cached record to errno 0 and clears the token.
        assertEquals("about:blank", url());
        assertEquals(0, UserApi.getUserCache().getErrno());
        assertNull(UserApi.getApi_token());
        Screen.assertShows(activity, "当乐登录 {当乐账号:} [取消] [登录]");
    }

    @Test
    public void keysAndLifecycleReachThePage() {
        // Home reaches the page as a script call. Pause and resume each load their own script
        // address.
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertEquals("javascript:SDKAPPUSE.onPause()", url());
        controller.pause();
        assertEquals("javascript:onPause()", url());
        controller.resume();
        assertEquals("javascript:onResume()", url());
    }

    @Test
    public void backOpensExitAndConfirmEndsTheApp() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Screen.settle();
        Screen.assertShows(activity, "当乐 确定要退出游戏吗？ [取消] [退出]");
        // The replacement manager allows everything except exit, which it turns into an exception
        // carrying the status, so the JVM survives. The finally block restores the previous
        // manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Screen.click(activity, "退出");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity was also asked to finish.
        assertTrue(activity.isFinishing());
    }
}
