/*
 * Runs a one-shot web login. createDialog puts a WebView with JavaScript enabled into an untitled
 * Dialog, shows the loading message and posts a timeout on the main looper, then loads the page.
 * Each page start and each navigation goes to checkCode. The first address whose query carries
 * code= ends the session. The finished flag is the only state that the page callbacks and the
 * timeout share, and only finish() sets it. Whichever of the two arrives first closes both dialogs
 * and reports; the later one does nothing.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibSysUtils;

/**
 * 第三方网页登陆：the page is shown under the loading dialog until it has loaded. When it moves to
 * an address carrying code=..., the user is queried with that code and the record reaches
 * afterAuth. If no code comes within the timeout (milliseconds), the dialog closes and afterAuth
 * gets a failure record.
 */
public class ThirdPartyLoginDialog {

    private final Activity activity;

    private final FGCustomDialogUtils loadingDialog;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Dialog dialog;

    /**
     * Set once by finish() and never cleared, so one instance serves a single login attempt.
     */
    private boolean finished;

    public ThirdPartyLoginDialog(Activity activity, FGCustomDialogUtils loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Returns the dialog without showing it. Any later dismissal happens through finish(), driven
     * by a code address or by the timeout.
     */
    public Dialog createDialog(String url, int timeout, final UserListener listener) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                checkCode(url, listener);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return checkCode(url, listener);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.closeMessageDialog();
            }
        });
        // Assigned before the timeout is posted and before the page loads, because finish()
        // dismisses this field when either of them fires.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        FGDialogManagerUtils.addDialog(dialog);
        loadingDialog.showRunMThreadMessageDialogIncludeClose(activity, "加载中...");
        // After timeout ms this runs on the main looper. If finish() returns false, a code address
        // has already been handled, so no timeout record follows the query's record.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finish()) {
                    listener.afterAuth(LibDataUtils.buildRetRecord(0, "登陆超时，请重试", 302, null));
                }
            }
        }, timeout);
        // Loading starts only after everything above is wired. A first address that already
        // carries code= can therefore finish at once through onPageStarted.
        webView.loadUrl(url);
        return dialog;
    }

    private boolean checkCode(String url, final UserListener listener) {
        // Returns false for addresses with no query or no code=, and for any address after finish,
        // so the WebView loads them normally. The same code address reaching both callbacks is
        // therefore queried only once. For "…?code=abc&x=1", getQueryString yields "abc".
        if (url == null || !url.contains("?") || !url.contains("code=") || !finish()) {
            return false;
        }
        // Both dialogs are already closed when this query starts. Whatever the query returns goes
        // to afterAuth unchanged.
        UserApi.queryUser(LibSysUtils.getQueryString(url, "code"), new QueryUserListener() {
            @Override
            public void onUserInfo(RetRecord r) {
                listener.afterAuth(r);
            }
        });
        // When this comes from shouldOverrideUrlLoading, true stops the WebView from loading the
        // code address itself.
        return true;
    }

    /**
     * Closes both dialogs once; false when already finished.
     */
    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        loadingDialog.closeMessageDialog();
        dialog.dismiss();
        return true;
    }
}
