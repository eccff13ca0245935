/*
 * The two shortcuts build a ResultData, either an error with null data or a success with code 0
 * and null message, and hand it straight to the callback on the caller's thread.
 */
package com.lt.plugin;

/** Hands the handlers' replies to the host's callback. */
public final class ResultSender {
    private ResultSender() {
    }

    public static void send(int code, String message, PluginCallback callback) {
        send(new ResultData(code, message, null), callback);
    }

    public static void send(Object data, PluginCallback callback) {
        send(new ResultData(0, null, data), callback);
    }

    public static void send(ResultData result, PluginCallback callback) {
        callback.onResult(result);
    }
}
