/*
 * Application class that runs the base setup, then starts the X5 web engine asynchronously and
 * finally sets an ActivityThread flag by reflection so the hidden API warning counts as already
 * shown. Both steps run once per process from onCreate. Each reflection step prints and swallows
 * its own failure, so startup continues either way.
 */
package com.raldania.xxsf.dangle.comm;

import android.util.Log;

import com.downjoy.DownjoyApplication;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends DownjoyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initX5WebView();
        disableHiddenApiWarning();
    }

    private void initX5WebView() {

        // The callback only logs; nothing in this class waits for it, so the engine may finish
        // initializing after onCreate has returned.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("onViewInitFinished", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("onCoreInitFinished", "finish");

            }
        };
        //x5内核异步初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

    }

    private void disableHiddenApiWarning() {
        try {
            // Only looks up the constructor and makes it accessible; no object is created. Each
            // block has its own try, so a failure here does not skip the second block.
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor ctor = cls.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its target and returns the
            // process's ActivityThread.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // The flag is set on that ActivityThread instance; with it true the runtime treats the
            // warning as already shown.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
