/*
 * The field name is the params key, as in {"authInfo": "app_id=..."}.
 */
package com.lt.plugin.alipaylogin.model;

public class AuthParams {
    /** The signed authorisation query string that the app's server made. */
    public String authInfo;
}
