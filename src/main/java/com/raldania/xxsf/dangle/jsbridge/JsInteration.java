/*
 * Bridge object that MainActivity registers with its web view under the name android, so page
 * script can call into the activity. Every method is exposed to JavaScript by its annotation and
 * returns an empty string. showLogin and pay forward to the activity, while fg and loginSuccess
 * only log the message.
 */
package com.raldania.xxsf.dangle.jsbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.raldania.xxsf.dangle.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInteration {

    private MainActivity activity;

    public JsInteration(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String fg(String msg) {
        Log.d("VELRITEC", msg);
        return "";
    }

    @JavascriptInterface
    public String showLogin(String msg) {
        // msg is ignored; the call only opens the Downjoy login dialog.
        activity.openLoginDialog();
        return "";
    }

    @JavascriptInterface
    public String loginSuccess(String msg) {

        try {
            Log.i("web端一键绑定结果", msg);
            JSONObject jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String pay(String msg) {
        // The whole message goes on unparsed; MainActivity.pay reads order_no from it.
        activity.pay(msg);
        return "";
    }

}
