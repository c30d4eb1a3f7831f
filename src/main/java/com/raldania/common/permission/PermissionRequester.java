/*
 * Runs one runtime-permission request for an activity. of() and the setters fill in the permission
 * array, the rationale switch, the rationale handler and the callback. start() then reports
 * success at once, shows the rationale, or calls the system request. handleResult and
 * onSettingsResult check the same array again against live grant state rather than any result
 * array. The callback must be set before any of these three runs, since none of them checks it for
 * null.
 */
package com.raldania.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks for runtime permissions and reports through PermissionCallback. The activity hands the
 * permission result to handleResult and the settings screen's result (request code 1100) to
 * onSettingsResult.
 */
public class PermissionRequester {

    /**
     * The activity's permission-result override should match this code before it calls
     * handleResult, since handleResult takes no arguments and cannot tell requests apart.
     */
    public static final int REQUEST_CODE = 1099;

    public static final int SETTINGS_REQUEST_CODE = 1100;

    private final Activity activity;

    /**
     * Starts empty so the loops never see null; with an empty array allGranted() is true, so
     * start() calls onGranted without asking.
     */
    private String[] permissions = new String[0];

    /**
     * Off by default, so start() goes straight to the system request even when a handler is set.
     */
    private boolean showRationale;

    private RationaleHandler rationaleHandler;

    private PermissionCallback callback;

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester of(Activity activity) {
        return new PermissionRequester(activity);
    }

    /**
     * Keeps the caller's array itself, not a copy, so later edits to it change what every check
     * reads.
     */
    public PermissionRequester permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequester setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return this;
    }

    public PermissionRequester setRationaleHandler(RationaleHandler rationaleHandler) {
        this.rationaleHandler = rationaleHandler;
        return this;
    }

    public PermissionRequester setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Granted already: onGranted at once. Otherwise the rationale comes first when asked for and
     * the system would show one, then the system request.
     */
    public void start() {
        if (allGranted()) {
            callback.onGranted();
        } else if (showRationale && rationaleHandler != null && anyRationale()) {
            // Control passes to the handler here; no system request is made unless the handler
            // calls request(), as the dialog's positive button does.
            rationaleHandler.showRationale(this);
        } else {
            request();
        }
    }

    private void request() {
        // The answer comes back asynchronously to the activity under REQUEST_CODE, not to this
        // object.
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * After the system request: granted, denied, or denied without asking again.
     */
    public void handleResult() {
        if (allGranted()) {
            callback.onGranted();
        } else if (anyRationale()) {
            // Still denied, but the system would explain again, so asking again is still possible.
            callback.onDenied();
        } else {
            // Not granted and no permission wants a rationale; after a permanent refusal Android
            // reports false here, so this is the case where only the settings screen can help.
            callback.onNeverAskAgain();
        }
    }

    /**
     * After the settings screen: granted or denied.
     */
    public void onSettingsResult() {
        // There is no never-ask-again branch here, because coming back from settings says nothing
        // about whether a rationale would be shown.
        if (allGranted()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Stops at the first permission that is not granted; for example, with two permissions where
     * the first is refused, the second is never checked.
     */
    private boolean allGranted() {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns at the first permission the system would explain; false for an empty array.
     */
    private boolean anyRationale() {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Explains why the permissions are needed, then asks again or opens the app's settings.
     */
    public static class RationaleHandler {

        /**
         * The class is static, so it reaches the activity and the private request() through the
         * requester passed in, and one handler can serve several requesters.
         */
        public void showRationale(final PermissionRequester requester) {
            new AlertDialog.Builder(requester.activity).setMessage("游戏需要存储和电话权限才能登录")
                    .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requester.request();
                        }
                    })
                    .setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings; the result comes
                            // back under SETTINGS_REQUEST_CODE, which the activity must route to
                            // onSettingsResult.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", requester.activity.getPackageName(), null));
                            requester.activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                        }
                    }).show();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onNeverAskAgain();
    }
}
