/*
 * Stand-in for the Baidu face SDK's liveness screen (see FaceDetectActivity). It reports the
 * stand-in camera's frame once for each action of the configured liveness list, repeats included.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;

import java.util.HashMap;
import java.util.List;

public class FaceLivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FaceDetectRoundView(this));
        String frame = FaceDetectActivity.cameraFrame();
        if (frame == null) {
            finish();
            return;
        }
        List<LivenessTypeEnum> actions = FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList();
        HashMap<String, ImageInfo> crops = new HashMap<>();
        for (int i = 0; i < actions.size(); i++) {
            crops.put(i + "_" + actions.get(i).name(), new ImageInfo(frame));
        }
        // Reports at once during onCreate, whereas the Baidu SDK reports only after the user has
        // performed each action in front of the camera.
        onLivenessCompletion(crops);
    }

    /** Called with one crop per action once all actions are done. */
    protected void onLivenessCompletion(HashMap<String, ImageInfo> cropImages) {
    }
}
