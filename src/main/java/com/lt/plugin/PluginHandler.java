package com.lt.plugin;

/**
 * A plug-in handler. The host calls its public methods by name, each as
 * {@code method(JSONObject params, PluginContext context, PluginCallback callback)}.
 */
public interface PluginHandler {
}
