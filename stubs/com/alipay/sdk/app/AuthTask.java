/*
 * Stand-in for the Alipay SDK's AuthTask (a sign-in service, not rebuilt here). It answers from its
 * input alone: an authInfo query string with an app_id is authorised, with an auth code derived
 * from the whole string; one without an app_id is turned down with a memo.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * The activity and isShowLoading are both ignored here, while the Alipay SDK uses them to show
     * its sign-in and loading views.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String appId = Uri.parse("?" + authInfo).getQueryParameter("app_id");
        Map<String, String> result = new HashMap<>();
        if (appId == null || appId.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "authInfo has no app_id");
            result.put("result", "");
            return result;
        }
        String authCode = UUID.nameUUIDFromBytes(authInfo.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "success=true&result_code=200&app_id=" + appId + "&auth_code=" + authCode);
        return result;
    }
}
