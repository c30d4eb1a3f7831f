/*
 * Builds message dialogs in code: a text line over a row of buttons whose click listeners match
 * the buttons by index. Each show or close is posted to the UI thread and acts on the single
 * tracked messageDialog, so a new dialog first dismisses the old one. Each dialog built here is
 * also registered with FGDialogManagerUtils so it can be cleared as a group. The activity passed
 * to the close-button variant builds that dialog, while closing always posts through the activity
 * given to the constructor.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One message dialog at a time; each call may come from any thread.
 */
public class FGCustomDialogUtils {

    private final Activity activity;

    private Dialog messageDialog;

    public FGCustomDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void showTwoButtonDialog(String msg, String leftBtn, String rightBtn, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // The two arrays are parallel: the left listener goes to the left button.
        showMessageDialog(activity, msg, new String[]{leftBtn, rightBtn}, new View.OnClickListener[]{leftListener, rightListener});
    }

    /**
     * 显示带关闭按钮的提示框
     */
    public void showRunMThreadMessageDialogIncludeClose(Activity activity, String msg) {
        showMessageDialog(activity, msg, new String[]{"关闭"}, new View.OnClickListener[]{new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through closeMessageDialog, so the dialog shown last is dismissed even if a
                // newer one replaced this one.
                closeMessageDialog();
            }
        }});
    }

    public void closeMessageDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing twice, or before anything was shown, does nothing.
                if (messageDialog != null) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }
            }
        });
    }

    private void showMessageDialog(final Activity activity, final String msg, final String[] buttons, final View.OnClickListener[] listeners) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing here also fires the dismiss listener, which takes the old dialog out
                // of FGDialogManagerUtils' list.
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                TextView text = new TextView(activity);
                text.setText(msg);
                content.addView(text);
                LinearLayout row = new LinearLayout(activity);
                // Each button gets the listener at the same index, so listeners must be at least
                // as long as buttons.
                for (int i = 0; i < buttons.length; i++) {
                    Button button = new Button(activity);
                    button.setText(buttons[i]);
                    button.setOnClickListener(listeners[i]);
                    row.addView(button);
                }
                content.addView(row);
                messageDialog = new Dialog(activity);
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so back and outside taps do nothing; only a button,
                // closeMessageDialog or clearDialog closes it.
                messageDialog.setCancelable(false);
                messageDialog.setContentView(content);
                FGDialogManagerUtils.addDialog(messageDialog);
                messageDialog.show();
            }
        });
    }
}
