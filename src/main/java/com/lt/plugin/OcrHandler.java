package com.lt.plugin;

/** A handler that offers the host's OCR calls. */
public interface OcrHandler extends PluginHandler {
}
