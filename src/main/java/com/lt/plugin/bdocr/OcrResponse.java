package com.lt.plugin.bdocr;

import com.google.gson.JsonObject;

/** The OCR reply: error on failure, otherwise the service's JSON and the resized photo in Base64. */
public class OcrResponse {
    public ErrorInfo error;
    public JsonObject data;
    public String image;

    public static class ErrorInfo {
        public int code;
        public String message;
        public long log_id;
    }
}
