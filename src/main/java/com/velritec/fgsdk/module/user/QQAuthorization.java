package com.velritec.fgsdk.module.user;

import android.app.Activity;

import com.velritec.fgsdk.module.user.impl.UserListener;

public class QQAuthorization {
   private String TAG = "QQAuthorization";
   private Activity context;
   private String QQ_APP_ID;
   private UserListener listener;

    /**
     * With this constructor QQ_APP_ID stays null until the two-argument constructor is used
     * instead.
     */
    public QQAuthorization(Activity _context) {
        context = _context;
    }

    public QQAuthorization(Activity _context,String qqId) {
        context = _context;
        QQ_APP_ID = qqId;
    }

    public void setUserListener(UserListener _listener) {
        listener = _listener;
    }

    public void QQAuth() {
    }

}
