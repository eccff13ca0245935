/*
 * Runs an Alipay authorization with the caller's authInfo and reports the SDK result map to the
 * plugin callback. Input is checked on the calling thread, then the blocking authV2 call runs on a
 * new thread, so the callback is invoked from that worker thread.
 */
package com.lt.plugin.alipaylogin;

import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.lt.plugin.JsonUtil;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginHandler;
import com.lt.plugin.ResultSender;
import com.lt.plugin.alipaylogin.model.AuthParams;

import java.util.Map;

import org.json.JSONObject;

public class AlipayLogin implements PluginHandler {

    public void alipayLogin(JSONObject $params, final PluginContext context, final PluginCallback callback) {
        final AuthParams params = JsonUtil.fromJson($params.toString(), AuthParams.class);
        // Params that fail to parse end the call here without sending anything to the callback.
        if (params == null) {
            return;
        }

        if (TextUtils.isEmpty(params.authInfo)) {
            ResultSender.send(1, "缺少 authInfo", callback);
            return;
        }

        /**
         * 支付宝以 authInfo 为参数调用授权接口，获取授权结果
         */
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造 AuthTask 对象
                AuthTask authTask = new AuthTask(context);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(params.authInfo, true);
                // Success is sent only for a non-null map whose resultStatus equals "9000"; any
                // other outcome, including a null map, goes out as error code 2 with the map
                // serialized to JSON.
                if (result != null && "9000".equals(result.get("resultStatus"))) {
                    ResultSender.send(result, callback);
                } else {
                    ResultSender.send(2, JsonUtil.toJson(result), callback);
                }
            }
        };
        // 异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
}
