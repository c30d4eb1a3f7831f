/*
 * Calls the SDK's services as a game would and checks them against the local FGServer. The areas
 * covered are role upload and load per player, real-name checks, platform version, delayed device
 * info, the pay screen, the pay-entry redirect, and configuration and HTTP helpers. Most outcomes
 * pass through the results queue of SdkCase. Several tests break a server route with setBroken to
 * reach a failure branch, and SdkCase clears the route before the next test.
 */
package com.raldania.xxsf.dangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import okhttp3.Response;

import com.raldania.xxsf.dangle.ui.MainActivity;
import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.actmanage.UIActivityManager;
import com.velritec.fgsdk.module.dev.DeviceManagerUtils;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eContentVersion;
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
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import fgserver.FGServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's roles, real-name, version, device and pay screens, called by a game's activity. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends SdkCase {

    /**
     * Builds a complete role whose id is derived from its name, so each name is a distinct role.
     * The type levelup is what the record check reads back.
     */
    private GameRoleInfo role(String roleName) {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("1");
        role.setServerName("一区");
        role.setRoleId("id-" + roleName);
        role.setRoleName(roleName);
        role.setLevel("9");
        role.setType("levelup");
        role.setData("{\"level\":9}");
        return role;
    }

    /**
     * Turns submit outcomes into strings in the queue so result() can compare them.
     */
    private final SubmitRoleListener submitted = new SubmitRoleListener() {
        public void onSuccess() { results.add("onSuccess"); }
        public void onFaild() { results.add("onFaild"); }
    };

    /**
     * A successful load queues the role name; a failure queues a fixed marker.
     */
    private final LoadRoleListener loaded = new LoadRoleListener() {
        public void loadSuccess(JSONObject r) { results.add(r.optString("roleName")); }
        public void loadFailed(JSONObject r) { results.add("loadFailed"); }
    };

    @Test
    public void eachPlayerLoadsTheRoleItUploaded() {
        // Each guest login yields a new username. An upload goes to whoever is logged in at that
        // moment.
        String first = guest().getData().optString("username");
        new GameRoleApi().uploadRole(role("剑仙"), submitted);
        assertEquals("onSuccess", result());
        String second = guest().getData().optString("username");
        new GameRoleApi().uploadRole(role("刀客"), submitted);
        assertEquals("onSuccess", result());
        // loadGameUserInfo and loadRoleInfo both return the role uploaded by that user name. An
        // unknown name fails.
        FGSDKApi.loadGameUserInfo(first, null, loaded);
        assertEquals("剑仙", result());
        new GameRoleApi().loadRoleInfo(second, null, loaded);
        assertEquals("刀客", result());
        new GameRoleApi().loadRoleInfo("nobody", null, loaded);
        assertEquals("loadFailed", result());
        // The server keeps each role record, so the newest one must carry the type just sent.
        new GameRoleApi().uploadRoleRecord(role("刀客"), submitted);
        assertEquals("onSuccess", result());
        List<JSONObject> records = FGServer.ensureStarted().records();
        assertEquals("levelup", records.get(records.size() - 1).optString("type"));
        // Once no user is logged in, an upload ends in onFaild.
        UserApi.sureLoginOut(r -> { });
        new GameRoleApi().uploadRole(role("无名"), submitted);
        assertEquals("onFaild", result());
    }

    @Test
    public void realNameChecksTheIdCodeAndFinishesOnSuccess() {
        guest();
        Activity verify = Robolectric.buildActivity(Activity.class).setup().get();
        // The first code is rejected with the server's message, and the verify activity stays
        // open.
        RealNameApi.requestIDCardVerify(verify, "张三", "110105194912310021", r -> results.add(r));
        assertEquals("身份证号码不正确", ((RetRecord) result()).getMessage());
        assertFalse(verify.isFinishing());
        // The second code is accepted. The callback runs on the main looper and the verify
        // activity is finished.
        RealNameApi.requestIDCardVerify(verify, "张三", "11010519491231002X", r -> results.add(Looper.myLooper() == Looper.getMainLooper()));
        assertEquals(true, result());
        assertTrue(verify.isFinishing());
        // With the route broken, the record carries statusCode 601.
        FGServer.ensureStarted().setBroken("/api/appsdk/realname", null);
        RealNameApi.requestIDCardVerify(verify, "张三", "11010519491231002X", r -> results.add(r));
        assertEquals(601, ((RetRecord) result()).getStatusCode());
    }

    @Test
    public void platformVersionIsTheServersOrdinal() {
        // The callback receives an ordinal: PLATFORM while the server answers, THIRDPARTY once its
        // route is broken. getCVersion reports PLATFORM after the successful check.
        PlatfromVersion.checkPlatformVersion(ordinal -> results.add(ordinal));
        assertEquals(eContentVersion.PLATFORM.ordinal(), result());
        assertEquals(eContentVersion.PLATFORM, PlatfromVersion.getCVersion());
        FGServer.ensureStarted().setBroken("/api/app/gametype", null);
        PlatfromVersion.checkPlatformVersion(ordinal -> results.add(ordinal));
        assertEquals(eContentVersion.THIRDPARTY.ordinal(), result());
    }

    @Test
    public void deviceInfoIsSentTenSecondsLaterAndKept() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        int before = FGServer.ensureStarted().devices().size();
        DeviceManagerUtils.getInstance(activity).uploadDeviceInfo();
        // After 9 s nothing has been sent yet. The settle below then waits up to 5 s more for the
        // upload.
        Thread.sleep(9000);
        assertEquals(before, FGServer.ensureStarted().devices().size());
        LibSharedPreferencesUtils kept = LibSharedPreferencesUtils.getInstance(activity);
        // Device info is kept in its own preferences file, so the wrapper must switch to it before
        // reading.
        kept.setCacheKey("fg_device_info");
        assertTrue(Screen.settle(() -> kept.getInfo("android_device_info") != null));
        JSONObject sent = new JSONObject(kept.getInfo("android_device_info"));
        assertEquals(Build.MODEL, sent.getString("phonemodel"));
        // metrics is two numbers joined by *.
        assertTrue(sent.getString("metrics").matches("\\d+\\*\\d+"));
        // The kept JSON equals the entry the server received next after the count taken at the
        // start.
        assertEquals(sent.toString(), FGServer.ensureStarted().devices().get(before).toString());
        assertEquals("XXSF", DeviceManagerUtils.getAppName(activity));
        assertEquals(1, DeviceManagerUtils.getVerCode(activity));
    }

    @Test
    public void payScreenSwitchesWaysAndCannotPayByAlipay() {
        // money is passed as a double, so the price shows as 6.0.
        Intent intent = new Intent().putExtra("goodsdesc", "60元宝").putExtra("money", 6.0);
        FGSDKNewPayActivity pay = Robolectric.buildActivity(FGSDKNewPayActivity.class, intent).setup().get();
        assertEquals("60元宝", ((TextView) pay.findViewById(R.id.fg_pay_goodsdesc)).getText().toString());
        assertEquals("6.0", ((TextView) pay.findViewById(R.id.fg_pay_price)).getText().toString());
        RadioButton wx = pay.findViewById(R.id.fg_wx_pay_rb);
        RadioButton alipay = pay.findViewById(R.id.fg_alipay_rb);
        // Clicking the row, not the radio itself, checks that radio, unchecks the other and swaps
        // both backgrounds.
        pay.findViewById(R.id.fg_alipay_item).performClick();
        assertTrue(alipay.isChecked() && !wx.isChecked());
        assertEquals(R.drawable.fg_vou_checked, shadowOf(alipay.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.fg_vou_unchecked, shadowOf(wx.getBackground()).getCreatedFromResId());
        wx.performClick();
        assertTrue(wx.isChecked() && !alipay.isChecked());
        Button button = pay.findViewById(R.id.fg_pay_sure_pay_btn);
        // Paying with the first way checked leaves the button enabled.
        button.performClick();
        assertTrue(button.isEnabled());
        alipay.performClick();
        // Paying with the other way checked shows a toast and keeps the button enabled.
        button.performClick();
        Screen.settle();
        assertEquals("无法使用支付宝支付", Screen.toast());
        assertTrue(button.isEnabled());
        // Back asks for confirmation. Continue keeps the screen open, and abandon finishes it.
        pay.findViewById(R.id.fg_pay_back_image).performClick();
        Screen.settle();
        Screen.assertShows(pay, "确定要放弃本次支付吗？ [继续支付] [放弃支付]");
        Screen.click(pay, "继续支付");
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.fg_pay_back_image).performClick();
        Screen.settle();
        Screen.click(pay, "放弃支付");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wxPayEntrySkipsToTheFirstRegisteredActivity() {
        // Removes the three classes these tests register, so the manager starts with no head.
        for (Class<?> c : new Class<?>[]{MainActivity.class, FGSDKNewPayActivity.class, Activity.class}) {
            UIActivityManager.removeItem(c.getName());
        }
        assertNull(UIActivityManager.getHead());
        // Registered in order: the bare activity first, then a pay screen that is built but not
        // set up.
        FGSDKApi.onCreate(activity);
        FGSDKApi.onCreate(Robolectric.buildActivity(FGSDKNewPayActivity.class, new Intent().putExtra("money", 1.0)).get());
        FGSDKWxPayEntryActivity entry = Robolectric.buildActivity(FGSDKWxPayEntryActivity.class).setup().get();
        // The skip intent targets the first registered class and carries only the reorder-to-front
        // flag.
        Intent skip = entry.getSkipIntent();
        assertEquals(Activity.class.getName(), skip.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, skip.getFlags());
    }

    @Test
    public void settingsAndHttpHelpersReachTheServer() throws Exception {
        assertEquals("http://localhost:18739", Constants.DOMAIN_URL);
        // Passing a null domain leaves the current one in place.
        Constants.setDomainUrl(null);
        assertEquals("http://localhost:18739", Constants.DOMAIN_URL);
        assertEquals("3021", FGSDKApi.getConfig("SDK_APP_ID"));
        // A key that is not configured returns the given default.
        assertEquals("none", FGSDKApi.getConfig("WX_APP_ID", "none"));
        assertEquals("http://localhost:18739/h5/index_5wxv2.html?code={1}", MainActivity.getHostUrl());
        // A 404 comes back as a response with an empty body, not as null.
        Response missing = LibHttpUtils.httpGetResponse(Constants.DOMAIN_URL + "/missing");
        assertEquals(404, missing.code());
        assertEquals("", missing.body().string());
        // An empty address gives null.
        assertNull(LibHttpUtils.httpPostResponse("", "{}"));
        // Port 1 refuses the connection, so the failure callback receives statusCode 600.
        LibHttpUtils.httpPostResponse("http://localhost:1/closed", null, new LibHttpUtils.OnRequestListener() {
            public void beforeRequest(Object url) { }
            public void afterRequestSuccess(Response result) { results.add(result); }
            public void afterRequestFailed(RetRecord result) { results.add(result.getStatusCode()); }
        });
        assertEquals(600, result());
    }
}
