/*
 * Drives a handler under Robolectric on the test thread. Host answers permission requests at once
 * and forwards screen results to the handler's listener. call idles the main looper, launches each
 * screen the handler started, and feeds its result back until a reply arrives or the deadline
 * passes. The three handler tests all go through call.
 */
package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Does the host's part, and no more, so that a handler can be called from the command line. Not a
 * test: `mvn test` leaves it out; run it alone, e.g.
 * mvn -q test -Dtest=HostExample -Dplugin=com.lt.plugin.bdocr.BdOcr -Dmethod=generalBasic -Dparams='{}' -Dcamera.image=photo.png
 * -Ddeny=true refuses the permissions; -Dwait=N is how many seconds it waits for the reply (60).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The host's screen: it grants the permissions, or refuses them, and forwards screen results. */
    public static class Host extends PluginContext {
        boolean deny;
        private ActivityResultListener resultListener;

        @Override
        public void requestPermission(PermissionListener listener, int messageResId, String... permissions) {
            // Answers synchronously, inside the request, so the handler gets the answer before
            // requestPermission returns.
            listener.onResult(!deny);
        }

        @Override
        public void setActivityResultListener(ActivityResultListener listener) {
            resultListener = listener;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results that arrive while no listener is set are dropped.
            if (resultListener != null) {
                resultListener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Calls the handler's method as the host does, runs each screen that it starts for a result and
     * hands that result back, until a reply comes or waitSeconds pass. Returns the replies as JSON,
     * taken at once as the host's page does, since a handler may reuse what it sent: none, or the
     * one that came ("null" for a null reply). params "null" calls with no params object.
     */
    public static List<String> call(PluginHandler handler, String method, String params, boolean deny, int waitSeconds) throws Exception {
        // setup() takes the screen through create, start and resume, so the handler gets a live
        // activity.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.deny = deny;
        // Synchronized because a handler may reply from another thread, such as an SDK callback,
        // while this loop polls.
        List<String> replies = Collections.synchronizedList(new ArrayList<String>());
        // Converting at once keeps the reply as it was when sent, so reuse of the object by the
        // handler cannot change it; a null result becomes "null".
        PluginCallback callback = result -> replies.add(JsonUtil.toJson(result));
        // Reflection finds only a public method with exactly these three parameter types; an
        // exception thrown by the handler arrives wrapped in InvocationTargetException.
        handler.getClass().getMethod(method, JSONObject.class, PluginContext.class, PluginCallback.class)
                .invoke(handler, "null".equals(params) ? null : new JSONObject(params), host, callback);
        long end = System.currentTimeMillis() + waitSeconds * 1000L;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            // Runs queued main-thread work, such as posted callbacks, before checking for a
            // started screen.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            if (started == null) {
                // When nothing has started, the loop sleeps briefly so a reply from another thread
                // can arrive without a busy spin.
                Thread.sleep(20);
                continue;
            }
            Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The screen runs its whole start-up here, so screens that finish during onCreate,
            // like the face screens, have set their result by now.
            ShadowActivity screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get());
            host.onActivityResult(started.requestCode, screen.getResultCode(), screen.getResultIntent());
        }
        // Also returned on timeout, so an empty list means no reply arrived within waitSeconds.
        return replies;
    }

    @Test
    public void run() throws Exception {
        PluginHandler handler = (PluginHandler) Class.forName(System.getProperty("plugin")).getDeclaredConstructor().newInstance();
        List<String> replies = call(handler, System.getProperty("method"), System.getProperty("params", "{}"),
                Boolean.getBoolean("deny"), Integer.getInteger("wait", 60));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println(replies.isEmpty() ? "no reply" : "reply: " + replies.get(0));
    }
}
