/*
 * Handlers use this host screen for two asynchronous round trips. A permission request is answered
 * once through PermissionListener. Results of screens the handler started are routed to whatever
 * ActivityResultListener it has set.
 */
package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * The host's screen, handed to every call. The host implements the permission request and passes
 * the results of the screens that a handler starts on to the listener that the handler set.
 */
public abstract class PluginContext extends Activity {

    public interface PermissionListener {
        void onResult(boolean granted);
    }

    public interface ActivityResultListener {
        /**
         * Receives the same three arguments as Activity.onActivityResult.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Asks for all the permissions, showing messageResId to explain why; one answer for all. */
    public abstract void requestPermission(PermissionListener listener, int messageResId, String... permissions);

    /** null removes the listener. */
    public abstract void setActivityResultListener(ActivityResultListener listener);
}
