/*
 * Tests UserApi's login and account flows against the local FGServer, starting each call from the
 * activity SdkCase provides. The tests work the SDK's dialogs through Screen by their visible
 * labels and check the RetRecord that record() returns after each call. FGServer.setBroken makes
 * one endpoint answer with no body, or with a given page, so the error paths reach the listener.
 * Together the tests cover guest, phone, platform, QQ and third-party-page login, a bound-account
 * conflict, token caching, logout and exit.
 */
package com.raldania.xxsf.dangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;

import fgserver.FGServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's login and account calls, made by a game's activity. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest extends SdkCase {

    /**
     * Logs in by platform type and openid, so the same openid always reaches the same server user.
     */
    private RetRecord platform(eLogin type, String openid) {
        LoginBean bean = new LoginBean();
        bean.setOpenid(openid);
        UserApi.login(type, activity, bean, listener);
        return record();
    }

    @Test
    public void guestLoginTwiceGivesTwoUsersAndClosesTheDialog() throws Exception {
        UserApi.newLogin(activity, listener);
        Screen.click(activity, "游客登录");
        RetRecord first = record();
        // Guest login answers errno 1001 with an empty usertype.
        assertEquals(1001, first.getErrno());
        assertEquals("", first.getData().getString("usertype"));
        assertTrue(Screen.dialogs().isEmpty());
        UserApi.newLogin(activity, listener);
        Screen.click(activity, "游客登录");
        RetRecord second = record();
        // A second guest login creates a new user rather than reusing the first.
        assertNotEquals(first.getData().getString("username"), second.getData().getString("username"));
    }

    @Test
    public void phoneLoginNeedsACodeAndIsThenReplayedFromCache() throws Exception {
        UserApi.newLogin(activity, listener);
        Screen.type(activity, "手机号", "13800000000");
        Screen.click(activity, "手机登录");
        // Clicking without a code gives a prompt instead of a login.
        assertEquals("请输入验证码", record().getMessage());
        Screen.type(activity, "验证码", "2468");
        Screen.click(activity, "手机登录");
        RetRecord user = record();
        // Phone login with a code gives usertype "3".
        assertEquals("3", user.getData().getString("usertype"));
        assertTrue(Screen.dialogs().isEmpty());
        UserApi.newLogin(activity, listener);
        // With a user cached, newLogin answers at once with the same data and opens no dialog; the
        // answer is taken straight from results.
        assertEquals(user.getData().toString(), ((RetRecord) results.remove(0)).getData().toString());
        assertTrue(Screen.dialogs().isEmpty());
    }

    @Test
    public void accountBoundElsewhereAsksToSwitch() throws Exception {
        // The first WX login with this openid creates the owner account.
        String owner = platform(eLogin.WX, "wx-bound").getData().getString("username");
        guest();
        LoginBean bean = new LoginBean();
        bean.setOpenid("wx-bound");
        UserApi.login(eLogin.WX, activity, bean, listener);
        // The same openid tried while signed in as a guest raises a prompt; settle with a
        // condition reports whether the prompt appeared.
        assertTrue(Screen.settle(() -> Screen.text(activity).startsWith("微信号已被绑定")));
        Screen.click(activity, "否");
        // Declining the switch answers status 109.
        assertEquals(109, record().getStatusCode());
        UserApi.login(eLogin.WX, activity, bean, listener);
        assertTrue(Screen.settle(() -> Screen.text(activity).startsWith("微信号已被绑定")));
        Screen.click(activity, "是");
        // Accepting switches to the owner, and UserApi.getUsername follows.
        assertEquals(owner, record().getData().getString("username"));
        assertEquals(owner, UserApi.getUsername());
    }

    @Test
    public void failedOrUnreadableAnswersReachTheListener() throws Exception {
        UserApi.login(eLogin.WX, activity, listener);
        // Login without a LoginBean fails for lack of an openid.
        assertEquals("缺少openid", record().getMessage());
        FGServer.ensureStarted().setBroken("/api/appsdk/login", null);
        // An empty answer from the login endpoint gives status 601.
        assertEquals(601, platform(eLogin.WX, "wx-down").getStatusCode());
        FGServer.ensureStarted().setBroken("/api/appsdk/login", "<html>502</html>");
        // A page that is not JSON gives the listener a null record.
        assertNull(platform(eLogin.WX, "wx-down"));
        FGServer.ensureStarted().setBroken("/api/appsdk/quickLogin", "<html>502</html>");
        // Guest login goes through quickLogin, and an unreadable answer there also gives null.
        assertNull(guest());
        FGServer.ensureStarted().setBroken("/api/sdklogin", null);
        UserApi.queryUser("t", results::add);
        assertEquals(601, record().getStatusCode());
    }

    @Test
    public void qqLoginSignsInThroughQQOrFailsWhenCancelled() throws Exception {
        UserApi.login(eLogin.QQ, activity, listener);
        Screen.settle();
        Screen.click(activity, "取消");
        assertEquals("QQ授权已取消", record().getMessage());
        UserApi.login(eLogin.QQ, activity, listener);
        Screen.settle();
        Screen.type(activity, "QQ号", "10001");
        Screen.click(activity, "授权登录");
        RetRecord user = record();
        assertEquals("1", user.getData().getString("usertype"));
        assertEquals(user.getData().getString("api_token"), UserApi.getApi_token());
    }

    @Test
    public void tokenComesFromTheCacheBeforeTheField() throws Exception {
        assertNull(UserApi.getApi_token());
        UserApi.setApi_token("unsaved");
        assertEquals("unsaved", UserApi.getApi_token());
        UserApi.newLogin(activity, listener);
        assertTrue(Screen.settle(() -> Screen.text(activity).startsWith("FG登录")));
        // Before login the cache answers errno 0; once a user is cached it answers 1001, as the
        // logout test also shows.
        assertEquals(0, UserApi.getUserCache().getErrno());
        String token = guest().getData().getString("api_token");
        assertEquals(token, UserApi.getUserCache().getData().getString("api_token"));
        UserApi.setApi_token("saved");
        // setApi_token writes into the cached user once one exists, and the token is read from
        // there.
        assertEquals("saved", UserApi.getUserCache().getData().getString("api_token"));
        UserApi.queryUser("saved", results::add);
        // The server does not know the token "saved", so the query fails with its own message.
        assertEquals("未查询到此会员", record().getMessage());
    }

    @Test
    public void loginOutAsksThenClearsAndExitGameAsks() {
        List<RetRecord> out = new ArrayList<>();
        UserApi.loginOut(activity, out::add);
        // Logout with no user answers at once, without a dialog.
        assertEquals("尚未登陆！", out.remove(0).getMessage());
        guest();
        UserApi.loginOut(activity, out::add);
        Screen.settle();
        Screen.click(activity, "不，点错了");
        // Declining the logout keeps the cached user.
        assertEquals(1001, UserApi.getUserCache().getErrno());
        UserApi.loginOut(activity, out::add);
        Screen.settle();
        Screen.click(activity, "坚决清空");
        assertEquals("登陆退出成功", out.remove(0).getMessage());
        // Confirming the logout clears the cache back to errno 0.
        assertEquals(0, UserApi.getUserCache().getErrno());
        // An array lets the lambda set a flag from inside the callback.
        boolean[] exited = {false};
        UserApi.exitGame(activity, () -> exited[0] = true);
        Screen.settle();
        Screen.click(activity, "我意已决");
        // The exit callback runs only after the confirm button is pressed.
        assertTrue(exited[0]);
    }

    @Test
    public void thirdPartyPageLogsInWithItsCodeOrTimesOut() throws Exception {
        // A guest login first gives a valid token for the page to hand back as its code.
        String token = guest().getData().getString("api_token");
        UserApi.tpLogin(activity, "http://localhost:18739/tplogin", 3000, listener, new FGCustomDialogUtils(activity));
        Screen.settle();
        // The dialog shows a loading line with a close link until the page finishes.
        assertEquals("加载中... [关闭]", Screen.text(Screen.dialogs().get(0).getWindow().getDecorView()));
        WebView page = (WebView) Screen.views(Screen.top(activity)).stream().filter(v -> v instanceof WebView).findFirst().get();
        assertEquals("http://localhost:18739/tplogin", Screen.url(page));
        // Simulates the page redirecting to done with the token as its code, which logs that user
        // in and closes the dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:18739/done?code=" + token);
        assertEquals(token, record().getData().getString("api_token"));
        assertTrue(Screen.dialogs().isEmpty());
        UserApi.tpLogin(activity, "http://localhost:18739/tplogin", 3000, listener, new FGCustomDialogUtils(activity));
        // With no redirect, advancing the main looper 4 seconds lets the 3000 timeout fire, which
        // reports a timeout and closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("登陆超时，请重试", record().getMessage());
        assertTrue(Screen.dialogs().isEmpty());
    }
}
