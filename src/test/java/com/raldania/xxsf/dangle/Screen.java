package com.raldania.xxsf.dangle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user sees and does: the open dialogs, the screen, typing and clicking. */
public class Screen {

    /** Runs the main looper while requests from worker threads come back, until done or 5 s. */
    public static boolean settle(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Lets pending work finish for a short while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        settle(() -> System.currentTimeMillis() > end);
    }

    /** Waits up to 5 s for the screen to show the expected text, then compares. */
    public static void assertShows(Activity activity, String expected) {
        settle(() -> expected.equals(text(activity)));
        Assert.assertEquals(expected, text(activity));
    }

    public static List<Dialog> dialogs() {
        return dialogs(null);
    }

    /** The open dialogs, of the given activity only unless it is null. */
    public static List<Dialog> dialogs(Activity owner) {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (owner == null || c == owner)) {
                open.add(d);
            }
        }
        return open;
    }

    /** The views of the dialog on top, or of the activity when none is open. */
    public static View top(Activity activity) {
        List<Dialog> open = dialogs(activity);
        return open.isEmpty() ? activity.getWindow().getDecorView() : open.get(open.size() - 1).getWindow().getDecorView();
    }

    /**
     * Texts of the dialog on top, or of the activity: buttons in [] (* checked, off disabled), fields
     * as {hint:text}, pages in <>.
     */
    public static String text(Activity activity) {
        return text(top(activity));
    }

    public static String text(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(root)) {
            if (v instanceof EditText) {
                sb.append("{").append(((EditText) v).getHint()).append(":").append(((EditText) v).getText()).append("} ");
            } else if (label(v) != null) {
                sb.append("[").append(label(v)).append(v instanceof Checkable && ((Checkable) v).isChecked() ? " *" : "")
                        .append(v.isEnabled() ? "" : " (off)").append("] ");
            } else if (v instanceof WebView) {
                sb.append("<page ").append(url((WebView) v)).append("> ");
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(((TextView) v).getText()).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /** Clicks the button with that label once it shows (up to 5 s). */
    public static void click(Activity activity, String label) {
        settle(() -> find(activity, label) != null);
        View button = find(activity, label);
        if (button == null) {
            throw new AssertionError("no button " + label + " in: " + text(activity));
        }
        button.performClick();
        settle();
    }

    private static View find(Activity activity, String label) {
        for (View v : views(top(activity))) {
            if (label.equals(label(v))) {
                return v;
            }
        }
        return null;
    }

    /** A button's text, or an image button's description. */
    private static String label(View v) {
        if (v instanceof Button) {
            return ((Button) v).getText().toString();
        }
        return v instanceof ImageView && v.getContentDescription() != null ? v.getContentDescription().toString() : null;
    }

    public static void type(Activity activity, String hint, String value) {
        for (View v : views(top(activity))) {
            if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
                ((EditText) v).setText(value);
                return;
            }
        }
        throw new AssertionError("no field " + hint + " in: " + text(activity));
    }

    public static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            all.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    all.addAll(views(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return all;
    }
}
