package com.velritec.fgsdk.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open dialogs so that a finished login can close them from any thread.
 */
public class FGDialogManagerUtils {

    private static final List<Dialog> dialogs = new ArrayList<Dialog>();

    public static synchronized void addDialog(final Dialog dialog) {
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                synchronized (FGDialogManagerUtils.class) {
                    dialogs.remove(dialog);
                }
            }
        });
    }

    /**
     * Closes, on the main thread, the dialogs open at the time of the call.
     */
    public static synchronized void clearDialog() {
        final List<Dialog> open = new ArrayList<Dialog>(dialogs);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Dialog dialog : open) {
                    dialog.dismiss();
                }
            }
        });
    }
}
