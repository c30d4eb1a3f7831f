package com.raldania.xxsf.dangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.raldania.xxsf.dangle.ui.MainActivity;
import com.velritec.fgsdk.module.user.UserApi;

import fgserver.FGServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    @Before
    public void start() {
        FGServer.ensureStarted();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        UserApi.getUserCache();
        UserApi.sureLoginOut(r -> { });
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private void grant() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1099, permissions, new int[]{0, 0});
        Screen.settle();
    }

    @Test
    public void loginLoadsTheGamePageWithTheToken() {
        grant();
        System.out.println(Screen.text(activity));
        Screen.type(activity, "当乐账号", "player01");
        Screen.click(activity, "登录");
        assertTrue(Screen.settle(() -> String.valueOf(Screen.url(activity.getX5WebView())).contains("code=")));
        assertEquals("http://localhost:18739/h5/index_5wxv2.html?code=" + UserApi.getApi_token(), Screen.url(activity.getX5WebView()));
        System.out.println(Screen.text(activity));
    }
}
