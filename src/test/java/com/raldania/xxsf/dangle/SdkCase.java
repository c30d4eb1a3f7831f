/*
 * Sets up tests that use the SDK from a bare Activity instead of the game's screen. Before each
 * test it clears broken server routes, starts the SDK on a new activity and logs out. listener and
 * result() form a queue: afterAuth records, or anything a subclass adds, are taken oldest first.
 * result() waits up to 5 s for an entry to arrive.
 */
package com.raldania.xxsf.dangle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.eLogin;
import com.velritec.fgsdk.module.user.UserApi;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;

import fgserver.FGServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** A game's activity that has started the SDK, nobody logged in; results are taken in order. */
public abstract class SdkCase {

    protected Activity activity;

    /**
     * Filled by callbacks on the main looper while Screen.settle runs it, and drained by result().
     */
    protected final List<Object> results = new ArrayList<>();

    protected final UserListener listener = new UserListener() {
        public void beforeAuth() {
        }

        public void doAuth() {
        }

        public void afterAuth(RetRecord r) {
            results.add(r);
        }
    };

    @Before
    public void start() {
        FGServer.ensureStarted().setBroken(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FGSDKApi.onCreate(activity);
        UserApi.getUserCache();
        UserApi.sureLoginOut(r -> { });
    }

    protected Object result() {
        assertTrue(Screen.settle(() -> !results.isEmpty()));
        // Removes the oldest entry, so each result is consumed exactly once.
        return results.remove(0);
    }

    protected RetRecord record() {
        return (RetRecord) result();
    }

    /**
     * Logs in a guest and returns the record passed to afterAuth.
     */
    protected RetRecord guest() {
        UserApi.login(eLogin.GUEST, activity, listener);
        return record();
    }
}
