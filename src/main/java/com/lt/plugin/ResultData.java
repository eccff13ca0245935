/*
 * A plain mutable holder whose public fields let Gson write it as code, message and data.
 */
package com.lt.plugin;

/** One reply to the host: code 0 with data on success, another code with a message otherwise. */
public class ResultData {
    public int code;
    public String message;
    public Object data;

    public ResultData(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
