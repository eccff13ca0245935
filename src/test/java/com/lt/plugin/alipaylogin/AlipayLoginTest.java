/*
 * Runs alipayLogin against the AuthTask stub, whose answer depends only on whether authInfo
 * carries an app_id. It checks the three reply codes: 0 with the result map, 1 for an empty
 * authInfo, and 2 with the map sent as a JSON string in message.
 */
package com.lt.plugin.alipaylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lt.plugin.HostExample;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayLoginTest {

    private static JSONObject login(String params) throws Exception {
        List<String> replies = HostExample.call(new AlipayLogin(), "alipayLogin", params, false, 10);
        assertEquals(1, replies.size());
        return new JSONObject(replies.get(0));
    }

    @Test
    public void authInfoWithAppIdRepliesTheAuthResult() throws Exception {
        // With an app_id, the stub returns 9000 and a result string that repeats the app id
        // followed by an auth code.
        JSONObject reply = login("{\"authInfo\":\"app_id=2021&scope=auth_user\"}");
        assertEquals(0, reply.getInt("code"));
        JSONObject result = reply.getJSONObject("data");
        assertEquals("9000", result.getString("resultStatus"));
        assertTrue(result.getString("result").contains("app_id=2021&auth_code="));
    }

    @Test
    public void emptyAuthInfoRepliesCode1() throws Exception {
        JSONObject reply = login("{\"authInfo\":\"\"}");
        assertEquals(1, reply.getInt("code"));
        assertEquals("缺少 authInfo", reply.getString("message"));
    }

    @Test
    public void turnedDownRepliesCode2WithTheResultAsJson() throws Exception {
        // With no app_id, the stub answers 4000; the handler puts the whole map into message as
        // JSON, so it is parsed a second time.
        JSONObject reply = login("{\"authInfo\":\"scope=auth_user\"}");
        assertEquals(2, reply.getInt("code"));
        assertEquals("4000", new JSONObject(reply.getString("message")).getString("resultStatus"));
    }
}
