/*
 * Runs the app as a scripted console session under Robolectric. The one test starts FGServer,
 * builds MainActivity, grants two permissions, and feeds the permission result to the activity. It
 * then reads one command per line and prints the resulting state after each command. Each command
 * is one of two kinds: it drives the UI (typing, clicks, keys, lifecycle, waiting), or it calls an
 * SDK entry point directly through listeners that print their callbacks as result lines. The
 * fields keep state across commands: which activity commands act on, and how many log lines and
 * device reports have already been printed.
 */
package com.raldania.xxsf.dangle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.raldania.xxsf.dangle.ui.MainActivity;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.dev.DeviceManagerUtils;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.gamerole.GameRoleApi;
import com.velritec.fgsdk.module.gamerole.GameRoleInfo;
import com.velritec.fgsdk.module.gamerole.LoadRoleListener;
import com.velritec.fgsdk.module.gamerole.SubmitRoleListener;
import com.velritec.fgsdk.module.pay.ui.FGSDKNewPayActivity;
import com.velritec.fgsdk.module.pay.ui.FGSDKWxPayEntryActivity;
import com.velritec.fgsdk.module.platformversion.PlatfromVersion;
import com.velritec.fgsdk.module.realName.RealNameApi;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;

import fgserver.FGServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would, with the FG server stand-in running, grants the permissions
 * as a user would, and prints what the screen shows. Then runs the commands of the file named by
 * -Dcommands, or of stdin (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Controller of the MainActivity built at start. The pause and resume commands drive its
     * lifecycle, and the page line and bridge calls always use its WebView, even when current
     * points at another activity.
     */
    private ActivityController<MainActivity> main;

    /**
     * Activity that type, click, keys and most sdk calls act on; payScreen swaps in the pay
     * activity and the main command switches back.
     */
    private Activity current;

    /**
     * Number of XXSF-DANGLE log entries already printed, so show prints each entry once across
     * commands.
     */
    private int logged;

    /**
     * Same as logged, for the device reports FGServer has received.
     */
    private int reported;

    /**
     * Going through JUnitCore lets the Robolectric runner set up the Android environment; the exit
     * code is 0 only when the test passed, and each failure's stack trace is printed first.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        FGServer server = FGServer.ensureStarted();
        // The app key is changed only when -Dfgserver.appkey is set; otherwise the server keeps
        // its own.
        if (System.getProperty("fgserver.appkey") != null) {
            server.setAppKey(System.getProperty("fgserver.appkey"));
        }
        // setup() takes the activity through create, start and resume and makes it visible before
        // any command runs.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        current = main.get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Granting on the shadow application first means later permission checks see the
        // permissions as held when the activity reacts to the result below.
        shadowOf(current.getApplication()).grantPermissions(permissions);
        // Request code 1099 with two results of 0 (PackageManager.PERMISSION_GRANTED), as if the
        // user accepted both.
        current.onRequestPermissionsResult(1099, permissions, new int[]{0, 0});
        show();
        String commands = System.getProperty("commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                commands == null ? System.in : new FileInputStream(commands), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines are skipped without echoing or printing the screen.
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line);
                try {
                    // Splits on runs of spaces into at most three parts: command, first argument,
                    // and the rest kept whole. For example, "type 手机号 138 0000" gives ["type",
                    // "手机号", "138 0000"].
                    run(line.trim().split(" +", 3));
                } catch (Exception | AssertionError e) {
                    System.out.println("  error  : " + e);
                }
                show();
            }
        }
    }

    private void show() {
        // Settling first lets pending main-thread work finish, so the printed state reflects the
        // last command.
        Screen.settle();
        System.out.println("  screen : " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finished)" : ""));
        System.out.println("  shows  : " + Screen.text(current));
        System.out.println("  page   : " + Screen.url(main.get().getX5WebView()));
        System.out.println("  toast  : " + Screen.toast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XXSF-DANGLE");
        for (; logged < logs.size(); logged++) {
            System.out.println("  log    : " + logs.get(logged).msg);
        }
        List<JSONObject> devices = FGServer.ensureStarted().devices();
        for (; reported < devices.size(); reported++) {
            System.out.println("  server : device report " + devices.get(reported));
        }
    }

    private void run(String[] c) throws Exception {
        // Missing arguments become "". c[0] always exists because the line was trimmed and is
        // non-empty.
        String a = c.length > 1 ? c[1] : "", b = c.length > 2 ? c[2] : "";
        switch (c[0]) {
            case "type": Screen.type(current, a, b); break;
            case "click": Screen.click(current, a); break;
            case "js": bridge(a, b); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "home": key(KeyEvent.KEYCODE_HOME); break;
            // Stop follows pause, and resume replays restart, start, resume, the order Android
            // uses when an activity returns from the background.
            case "pause": main.pause().stop(); break;
            case "resume": main.restart().start().resume(); break;
            case "wait":
                // Sleeps in real time for work on other threads, then advances Robolectric's
                // main-looper clock by the same seconds so delayed posts such as timeouts fire. A
                // missing or non-numeric count throws NumberFormatException, which is printed as
                // an error.
                Thread.sleep(Long.parseLong(a) * 1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(a)));
                break;
            case "main": current = main.get(); break;
            // The rest is split again on single spaces. For example, "sdk role 1 S1 r1 Hero 10"
            // gives p = ["1", "S1", "r1", "Hero", "10"]; an empty rest gives p = [""].
            case "sdk": sdk(a, b.split(" ")); break;
            default: System.out.println("  unknown command");
        }
    }

    private void key(int code) {
        // Only a key-down event is delivered, straight to the activity's onKeyDown; no key-up is
        // sent.
        current.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Calls the page's bridge as the game page's script would. */
    private void bridge(String method, String arg) throws Exception {
        // Takes the object registered under the name "android" on MainActivity's WebView. The
        // method is looked up by name with one String parameter, so a wrong name fails with
        // NoSuchMethodException. Void methods print null.
        Object js = shadowOf((WebView) main.get().getX5WebView()).getJavascriptInterface("android");
        Method m = js.getClass().getMethod(method, String.class);
        System.out.println("  bridge : " + m.invoke(js, arg));
    }

    /** The SDK's public calls, made as a game's code would make them. */
    private void sdk(String call, String[] p) {
        switch (call) {
            case "newLogin": UserApi.newLogin(current, listener()); break;
            case "switchAccount": UserApi.switchAccount(current, listener()); break;
            case "login": {
                LoginBean bean = new LoginBean();
                // p[0] must be an eLogin constant name, such as "WX", or valueOf throws; p[1] is
                // the openid.
                bean.setOpenid(p[1]);
                UserApi.login(eLogin.valueOf(p[0]), current, bean, listener());
                break;
            }
            case "qq": UserApi.login(eLogin.QQ, current, listener()); break;
            // Queries with whatever token UserApi currently holds.
            case "query": UserApi.queryUser(UserApi.getApi_token(), r -> print("user", r)); break;
            case "cache": print("cache", UserApi.getUserCache()); break;
            case "loginOut": UserApi.loginOut(current, r -> print("loginOut", r)); break;
            case "exitGame": UserApi.exitGame(current, () -> System.out.println("  result : onExitGame")); break;
            case "tpLogin": UserApi.tpLogin(current, p[0], Integer.parseInt(p[1]), listener(), new FGCustomDialogUtils(current)); break;
            // Hands p[0] to the WebViewClient of the last WebView in the top window, as if that
            // page had navigated there, for example to end a tpLogin page.
            case "page": shadowOf(last(WebView.class)).getWebViewClient().shouldOverrideUrlLoading(last(WebView.class), p[0]); break;
            case "role": new GameRoleApi().uploadRole(role(p), submitted()); break;
            case "record": new GameRoleApi().uploadRoleRecord(role(p), submitted()); break;
            case "loadRole": new GameRoleApi().loadRoleInfo(p[0], null, new LoadRoleListener() {
                public void loadSuccess(JSONObject r) { System.out.println("  result : loadSuccess " + r); }
                public void loadFailed(JSONObject r) { System.out.println("  result : loadFailed " + r); }
            }); break;
            case "realname": {
                // A separate plain activity is passed so the printed result can show whether the
                // SDK finished it.
                Activity verify = Robolectric.buildActivity(Activity.class).setup().get();
                RealNameApi.requestIDCardVerify(verify, p[0], p[1], r -> print("realname (activity finished: " + verify.isFinishing() + ")", r));
                break;
            }
            case "version": PlatfromVersion.checkPlatformVersion(o -> System.out.println("  result : ordinal " + o)); break;
            case "device": DeviceManagerUtils.getInstance(current).uploadDeviceInfo(); break;
            // current switches to the pay activity so later type and click act on it; the main
            // command returns to MainActivity.
            case "payScreen": current = Robolectric.buildActivity(FGSDKNewPayActivity.class, new Intent()
                    .putExtra("goodsdesc", p[0]).putExtra("money", Double.parseDouble(p[1]))).setup().get(); break;
            case "wxEntry": {
                FGSDKWxPayEntryActivity entry = Robolectric.buildActivity(FGSDKWxPayEntryActivity.class).setup().get();
                System.out.println("  result : skip to " + entry.getSkipIntent().getComponent().getClassName());
                break;
            }
            default: System.out.println("  unknown sdk call");
        }
    }

    /**
     * Walks the views of the top window over current and keeps the last match in traversal order;
     * null when nothing matches.
     */
    private <T> T last(Class<T> type) {
        T found = null;
        for (android.view.View v : Screen.views(Screen.top(current))) {
            if (type.isInstance(v)) {
                found = type.cast(v);
            }
        }
        return found;
    }

    /**
     * p needs at least four entries. For example, ["1", "S1", "r1", "Hero"] gives level "1" and
     * type null.
     */
    private static GameRoleInfo role(String[] p) {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId(p[0]);
        role.setServerName(p[1]);
        role.setRoleId(p[2]);
        role.setRoleName(p[3]);
        role.setLevel(p.length > 4 ? p[4] : "1");
        role.setType(p.length > 5 ? p[5] : null);
        return role;
    }

    private static SubmitRoleListener submitted() {
        return new SubmitRoleListener() {
            public void onSuccess() { System.out.println("  result : onSuccess"); }
            public void onFaild() { System.out.println("  result : onFaild"); }
        };
    }

    private static UserListener listener() {
        return new UserListener() {
            public void beforeAuth() { System.out.println("  result : beforeAuth"); }
            public void doAuth() { System.out.println("  result : doAuth"); }
            public void afterAuth(RetRecord r) { print("afterAuth", r); }
        };
    }

    /**
     * Prints errno, message, status code and data on one line, or "null" when the SDK passes no
     * record.
     */
    private static void print(String what, RetRecord r) {
        System.out.println("  result : " + what + " " + (r == null ? null
                : r.getErrno() + " " + r.getMessage() + " " + r.getStatusCode() + " " + r.getData()));
    }
}
