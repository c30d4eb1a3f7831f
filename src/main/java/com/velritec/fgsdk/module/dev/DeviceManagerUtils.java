/*
 * Gathers device and app facts and, after a 10-second delay, posts a signed JSON record of them to
 * the server, caching the sent text locally once the post succeeds. getInstance must run first
 * because it stores the Activity in a static field that getMetrics and the upload read. Every call
 * to getInstance overwrites that field, although the singleton object is made only once. The
 * upload runs from uploadDeviceInfo to _uploadDeviceInfo on the Timer thread, then through
 * LibHttpUtils, whose callbacks end the Timer.
 */
package com.velritec.fgsdk.module.dev;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import okhttp3.Response;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.Constants.ConfigParamsName;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibHttpUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagerUtils {
    private static DeviceManagerUtils managerUtils;

    public static DeviceManagerUtils getInstance(Activity act) {
        // Set before the null check, so each call replaces the shared Activity and later uploads
        // read whichever one was passed last.
        context = act;
        if (managerUtils == null) {
            managerUtils = new DeviceManagerUtils();
        }
        return managerUtils;
    }

    // 屏幕分辨率
    public static String getMetrics() {

        WindowManager wm = (WindowManager) context.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width and height in pixels as given by getSize, joined by an asterisk: a 1080 by 1920
        // display gives "1080*1920".
        return size.x + "*" + size.y;
    }

    // 获取手机品牌
    public static String getPhoneBrand() {
        // Two spaces separate the board name from the manufacturer.
        String brand = Build.BOARD + "  " + Build.MANUFACTURER;
        return brand;
    }

    // 获取手机型号
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    // 获取应用版本号
    public static int getVerCode(Context context) {
        // Stays -1 when the package lookup throws.
        int verCode = -1;
        String packname = context.getPackageName();
        try {
            verCode = context.getPackageManager().getPackageInfo(packname, 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static String getAppName(Context context) {
        // Stays empty when the package lookup throws.
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Runs the upload once, 10000 ms later, on the Timer's own thread. Each call cancels the
     * previous Timer, makes a new one and overwrites the field.
     */
    public void uploadDeviceInfo() {

        /** 延迟10秒后执行 */
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                _uploadDeviceInfo();
            }
        };
        timer.schedule(task, 10000);

    }

    private static Activity context;
    private TelephonyManager tm;
    /**
     * Preference key under which a successfully sent record is stored.
     */
    private String key = "android_device_info";
    private Timer timer;

    private void _uploadDeviceInfo() {
        PackageManager pm = context.getPackageManager();
        // The TelephonyManager is fetched on the first upload and reused on later ones.
        if (tm == null) {
            tm = (TelephonyManager) context.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        }
        final LibSharedPreferencesUtils preferencesUtils = LibSharedPreferencesUtils.getInstance(context);
        // Points the preferences helper at the fg_device_info cache before both the user lookup
        // below and the putInfo in the success callback.
        preferencesUtils.setCacheKey("fg_device_info");

        JSONObject json = new JSONObject();

        try {
            json.put("sdkappid", FGSDKApi.getConfig(ConfigParamsName.SDK_APP_ID));
            json.put("deviceId", tm.getDeviceId());
            json.put("simserialNumber", tm.getSimSerialNumber());
            json.put("channel_id", FGSDKApi.getConfig(ConfigParamsName.CHANNEL_ID));
            // Only the four fields put so far are signed. The MD5 covers buildSignStr of them plus
            // "&key=" and the configured app key, so every field added after sign is sent but not
            // covered by it.
            String sign = LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(json) + "&key=" + FGSDKApi.getConfig(ConfigParamsName.FG_APP_KEY));
            json.put("sign", sign);
            // The username is added only when a cached user record exists, and it is parsed from
            // that stored JSON text.
            if (preferencesUtils.getInfo("fg_user_info") != null)
                json.put("username", new JSONObject(preferencesUtils.getInfo("fg_user_info")).getString("username"));
            json.put("phoneno", tm.getLine1Number());
            json.put("phonemodel", getPhoneModel());
            json.put("phonebrand", getPhoneBrand());
            json.put("metrics", getMetrics());
            json.put("android_version", Build.VERSION.SDK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same string is posted and, on success, stored, so the cache holds exactly what was
        // sent.
        final String device_str = json.toString();
        final String login_url = Constants.DOMAIN_URL + "/api/appsdk/mobilevice";
        LibHttpUtils.httpPostResponse(login_url, device_str, new LibHttpUtils.OnRequestListener() {
            @Override
            public void beforeRequest(Object request) {
            }

            @Override
            public void afterRequestSuccess(Response res) {
                // Only success stores the sent JSON under android_device_info. Failure stores
                // nothing and schedules no retry; both end the Timer.
                timer.cancel();
                preferencesUtils.putInfo(key, device_str);


            }

            @Override
            public void afterRequestFailed(RetRecord retRecord) {
                timer.cancel();
            }
        });


    }

}
