/*
 * Wraps QQ sign-in for an Activity: QQAuth starts QQLogin with the stored app id and turns its
 * callbacks into an SDK platform login or a cancel record. setUserListener must be called before a
 * cancel arrives, because onCancel reads the listener field.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;

import com.tencent.qqlogin.QQLogin;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibDataUtils;

public class QQAuthorization {
   private String TAG = "QQAuthorization";
   private Activity context;
   private String QQ_APP_ID;
   private UserListener listener;

    public QQAuthorization(Activity _context) {
        context = _context;
    }

    /**
     * The one-argument constructor leaves QQ_APP_ID null, and that null is passed as is to
     * QQLogin.login.
     */
    public QQAuthorization(Activity _context,String qqId) {
        context = _context;
        QQ_APP_ID = qqId;
    }

    public void setUserListener(UserListener _listener) {
        listener = _listener;
    }

    /**
     * Signs the QQ account in, then logs in as eLogin.QQ with its openid and access token; the
     * result reaches the listener through UserApi. A cancelled sign-in reaches it as a failure.
     */
    public void QQAuth() {
        QQLogin.login(context, QQ_APP_ID, new QQLogin.Listener() {
            @Override
            public void onComplete(String openid, String accessToken) {
                LoginBean bean = new LoginBean();
                bean.setOpenid(openid);
                bean.setQq_accessToken(accessToken);
                // Both callback bodies here are empty, so this class takes no action on the
                // platform login outcome itself.
                UserApi._doPlatformLogin(eLogin.QQ, bean, new PlatformLoginResultListener() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onFailed() {
                    }
                }, eOption.LOGIN);
            }

            @Override
            public void onCancel() {
                // The cancel record is built from 0, the cancel text, 302 and null, in the order
                // LibDataUtils.buildRetRecord takes them.
                listener.afterAuth(LibDataUtils.buildRetRecord(0, "QQ授权已取消", 302, null));
            }
        });
    }

}
