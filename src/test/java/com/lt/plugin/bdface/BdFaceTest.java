/*
 * Runs BdFace's detect and liveness calls through HostExample with the stub face screens. Their
 * camera is the temp file that camera.image names. Each test reads the reply's data as a list of
 * Base64 crops.
 */
package com.lt.plugin.bdface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;
import com.lt.plugin.HostExample;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BdFaceTest {
    /**
     * Arbitrary bytes are enough, because the stub only Base64-encodes the file and never decodes
     * it as an image.
     */
    private final byte[] frame = "the camera's frame".getBytes(StandardCharsets.UTF_8);
    private File frameFile;

    @Before
    public void setUpCamera() throws Exception {
        frameFile = File.createTempFile("frame", ".png");
        Files.write(frameFile.toPath(), frame);
        // The stub screens read this property when they open, so it is set before every test and
        // cleared after.
        System.setProperty("camera.image", frameFile.getPath());
    }

    @After
    public void tearDownCamera() {
        System.clearProperty("camera.image");
        frameFile.delete();
    }

    private static String call(String method, String params, boolean deny) throws Exception {
        List<String> replies = HostExample.call(new BdFace(), method, params, deny, 10);
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    private static JSONArray crops(String method, String params) throws Exception {
        return new JSONObject(call(method, params, false)).getJSONArray("data");
    }

    @Test
    public void detectRepliesTheFrameAsOneCrop() throws Exception {
        JSONArray crops = crops("detect", "{}");
        assertEquals(1, crops.length());
        // The crop decodes to the file's exact bytes, so the reply passes the frame on unchanged.
        assertArrayEquals(frame, Base64.getDecoder().decode(crops.getString(0)));
    }

    @Test
    public void livenessRepliesOneCropPerActionAndAllSixForUnknownCodes() throws Exception {
        // One crop per listed action: [1,5] gives 2, and [0,0,6] gives 3 because repeats count.
        assertEquals(2, crops("liveness", "{\"motion\":[1,5]}").length());
        assertEquals(3, crops("liveness", "{\"motion\":[0,0,6],\"random\":true}").length());
        // 4 and 9 are both unknown codes, so the handler falls back to all six actions.
        assertEquals(6, crops("liveness", "{\"motion\":[4,9]}").length());
    }

    @Test
    public void refusedCameraRepliesNull() throws Exception {
        // deny refuses the permission; the handler then replies with a null result, which is
        // written as "null".
        assertEquals("null", call("detect", "{}", true));
        assertEquals("null", call("liveness", "{\"motion\":[1]}", true));
    }

    @Test
    public void shortTimeoutBecomes15sAndBadColourRestoresTheDefault() throws Exception {
        call("detect", "{\"timeout\":20,\"bgColor\":\"#FF0000\"}", false);
        // A timeout of 20 seconds is kept and stored as 20000 ms.
        assertEquals(20000L, FaceSDKManager.getInstance().getFaceConfig().getTimeDetectModule());
        assertEquals(0xFFFF0000, FaceDetectRoundView.COLOR_BG);

        call("detect", "{\"timeout\":3,\"bgColor\":\"reddish\"}", false);
        // 3 is under 5, so 15 seconds is used, giving 15000 ms.
        assertEquals(15000L, FaceSDKManager.getInstance().getFaceConfig().getTimeDetectModule());
        // An unparseable colour puts COLOR_BG back to the default rather than keeping the red from
        // the previous call.
        assertEquals(FaceDetectRoundView.COLOR_BG_DEFAULT, FaceDetectRoundView.COLOR_BG);
    }
}
