package com.lt.plugin;

/** The host's callback for one call: it passes the reply on to its page. The host implements it. */
public interface PluginCallback {
    /** result is null when the handler replies with no data at all. */
    void onResult(ResultData result);
}
