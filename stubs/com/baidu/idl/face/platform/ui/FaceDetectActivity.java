/*
 * Stand-in for the Baidu face SDK's capture screen (a camera and an on-device face algorithm, not
 * rebuilt here). The stand-in camera is the image file that the system property "camera.image"
 * names: the screen takes that one frame and reports it as one crop in Base64. With no frame it
 * finishes without reporting.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

public class FaceDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FaceDetectRoundView(this));
        String frame = cameraFrame();
        if (frame == null) {
            finish();
            return;
        }
        HashMap<String, ImageInfo> crops = new HashMap<>();
        crops.put("crop", new ImageInfo(frame));
        // The crop is reported at once during onCreate, while the Baidu SDK reports only after its
        // camera has captured a face that passes its checks.
        onDetectCompletion(crops);
    }

    /** Called with the crops once the face is captured. */
    protected void onDetectCompletion(HashMap<String, ImageInfo> cropImages) {
    }

    /** The stand-in camera's frame in Base64, or null when there is none. */
    static String cameraFrame() {
        String path = System.getProperty("camera.image");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
