/*
 * Shared helpers for the handlers. One Gson instance turns host params into model classes and
 * replies into JSON. Parse failures come back as null, so callers check for null instead of
 * catching. Two small UI helpers give a blocking progress dialog and a short toast.
 */
package com.lt.plugin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

public final class JsonUtil {
    /** Nulls are written, so a reply keeps all its fields. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private JsonUtil() {
    }

    /** null when the text does not parse into the class. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static Dialog showLoadingDialog(Context context, String message) {
        // Indeterminate and not cancelable, so the dialog stays up until the caller dismisses the
        // returned Dialog.
        return ProgressDialog.show(context, null, message, true, false);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
