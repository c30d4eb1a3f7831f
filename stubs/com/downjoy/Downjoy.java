// Stand-in for the Downjoy channel SDK (sign-in and billing service, not rebuilt): plain dialogs
// for login, exit and payment, and a float icon that offers logout. Payment answers unpaid unless
// a test's own call to setPaid says otherwise.
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.UUID;

public class Downjoy {

    private static Downjoy instance;

    private static boolean paid;

    private boolean showIcon;

    private LogoutListener logoutListener;

    private Button icon;

    public static synchronized Downjoy getInstance() {
        if (instance == null) {
            instance = new Downjoy();
        }
        return instance;
    }

    /** Billing answers unpaid unless a test sets this. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void showDownjoyIconAfterLogined(boolean show) {
        showIcon = show;
    }

    /** The icon always sits at the top left in this stand-in. */
    public void setInitLocation(int location) {
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public void onCreate(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void pause() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        synchronized (Downjoy.class) {
            instance = null;
        }
    }

    /** Asks for an account: 2000 with its LoginInfo, 2001 when it is empty, 2002 on cancel. */
    public void openLoginDialog(final Activity activity, final CallbackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText account = new EditText(activity);
                account.setHint("当乐账号");
                new AlertDialog.Builder(activity).setTitle("当乐登录").setView(account).setCancelable(false)
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = account.getText().toString().trim();
                                if (name.isEmpty()) {
                                    listener.callback(2001, new LoginInfo(null, null, null, "请输入当乐账号"));
                                } else {
                                    // In this stub any non-empty name is accepted without a
                                    // password or a server call. The umid is the first 8
                                    // characters of a name-based UUID of that name, so the same
                                    // name always gets the same umid. The token is random on every
                                    // login. The real SDK gets both values from its own server.
                                    String umid = UUID.nameUUIDFromBytes(name.getBytes()).toString().substring(0, 8);
                                    String token = UUID.randomUUID().toString().replace("-", "");
                                    showIcon(activity);
                                    listener.callback(2000, new LoginInfo(umid, token, name, "登录成功"));
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.callback(2002, null);
                            }
                        }).show();
            }
        });
    }

    /** Confirm answers 2000, cancel 2002. */
    public void openExitDialog(Activity activity, CallbackListener listener) {
        confirm(activity, "当乐", "确定要退出游戏吗？", "退出", 2000, "退出游戏", listener);
    }

    /** Shows the order; paying answers 2000 only when paid was set, else 2001; cancel 2002. */
    public void openPaymentDialog(Activity activity, float money, String payTime, String goodsName, String goodsDesc,
                                  String cbUrl, String ext, String serverId, String serverName, String roleId,
                                  String roleName, String sign, CallbackListener listener) {
        String msg = "商品：" + goodsName + "（" + goodsDesc + "）\n金额：" + money + "元\n角色：" + roleName
                + "（" + serverName + "）\n订单：" + cbUrl;
        confirm(activity, "当乐支付", msg, "支付", paid ? 2000 : 2001, paid ? "支付成功" : "未支付", listener);
    }

    /** Accepts a role that has an id. */
    public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName, long ctime,
                                   long utime, String level, int isCreate, ResultListener listener) {
        // This stub answers at once on the calling thread and reports nothing to a server. It only
        // checks that roleId is non-empty and ignores the server, level, time and isCreate
        // arguments.
        listener.onResult(roleId != null && !roleId.isEmpty() ? "true" : "false");
    }

    private void confirm(final Activity activity, final String title, final String msg, final String ok,
                         final int okStatus, final String okData, final CallbackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.callback(okStatus, okData);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.callback(2002, "取消");
                            }
                        }).show();
            }
        });
    }

    private void showIcon(final Activity activity) {
        if (!showIcon || icon != null) {
            return;
        }
        icon = new Button(activity);
        icon.setText("当乐·注销");
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FrameLayout) icon.getParent()).removeView(icon);
                icon = null;
                if (logoutListener != null) {
                    logoutListener.onLogoutSuccess();
                }
            }
        });
        activity.addContentView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }
}
