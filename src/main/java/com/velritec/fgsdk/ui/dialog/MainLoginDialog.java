/*
 * Builds in code a dialog with a guest, a QQ and a phone login button, plus phone and code fields.
 * Each button tells the listener doAuth and then starts a UserApi login of its eLogin type.
 * beforeAuth runs just before the dialog shows. No reference to the dialog is kept, so only the
 * dialog manager or the user can close it.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * FG登录框：游客、QQ、手机登录。Results reach the listener through UserApi; a successful login
 * closes the dialog through FGDialogManagerUtils.clearDialog().
 */
public class MainLoginDialog {

    private final Activity activity;

    private final UserListener userListener;

    public MainLoginDialog(Activity activity, UserListener userListener) {
        this.activity = activity;
        this.userListener = userListener;
    }

    public void showDialog() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("FG登录");
        content.addView(title);
        // The fields are made before the buttons so the phone button's listener can read their
        // current text at click time.
        final EditText phone = new EditText(activity);
        phone.setHint("手机号");
        final EditText code = new EditText(activity);
        code.setHint("验证码");
        addButton(content, "游客登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userListener.doAuth();
                UserApi.login(eLogin.GUEST, activity, userListener);
            }
        });
        addButton(content, "QQ登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userListener.doAuth();
                UserApi.login(eLogin.QQ, activity, userListener);
            }
        });
        // Added after the QQ button, so the order on screen is title, guest, QQ, phone, code,
        // phone login.
        content.addView(phone);
        content.addView(code);
        addButton(content, "手机登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userListener.doAuth();
                // Both inputs are trimmed; empty fields are passed on as empty strings without a
                // check here.
                UserApi.loginPhone(eLogin.PHONE, activity, userListener, phone.getText().toString().trim(), code.getText().toString().trim());
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Registration is the only handle kept, so clearDialog after a login is what closes it.
        FGDialogManagerUtils.addDialog(dialog);
        // Runs before show, so the listener sees beforeAuth ahead of any doAuth from a click.
        userListener.beforeAuth();
        dialog.show();
    }

    private void addButton(LinearLayout content, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
    }
}
