// Stand-in for QQ sign-in (a sign-in service, not rebuilt): a plain dialog asks for a QQ number and
// gives an openid for it within the app and a fresh access token.
package com.tencent.qqlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.UUID;

public class QQLogin {

    public interface Listener {
        void onComplete(String openid, String accessToken);

        void onCancel();
    }

    /** An empty number counts as a cancel. */
    public static void login(final Activity activity, final String appId, final Listener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText qq = new EditText(activity);
                qq.setHint("QQ号");
                new AlertDialog.Builder(activity).setTitle("QQ登录").setView(qq).setCancelable(false)
                        .setPositiveButton("授权登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String number = qq.getText().toString().trim();
                                if (number.isEmpty()) {
                                    listener.onCancel();
                                } else {
                                    // The openid is a name-based UUID of the app id and the
                                    // number, so it stays the same for that pair, just as a QQ
                                    // openid stays the same per app and user. This stub asks for
                                    // no password and no QQ authorisation, and accepts any number.
                                    String openid = UUID.nameUUIDFromBytes((appId + ":" + number).getBytes()).toString()
                                            .replace("-", "").toUpperCase();
                                    listener.onComplete(openid, UUID.randomUUID().toString().replace("-", ""));
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        }).show();
            }
        });
    }
}
