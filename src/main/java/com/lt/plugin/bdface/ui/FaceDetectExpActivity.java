/*
 * The crops travel through BdFace's static cache, not the result Intent, which carries only
 * RESULT_OK. The cache is filled before finish, so it is ready when the result arrives.
 */
package com.lt.plugin.bdface.ui;

import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.lt.plugin.bdface.BdFace;

import java.util.HashMap;

/** The face capture screen: hands its crops to BdFace, which replies on this screen's result. */
public class FaceDetectExpActivity extends FaceDetectActivity {

    @Override
    protected void onDetectCompletion(HashMap<String, ImageInfo> cropImages) {
        BdFace.cacheImages(cropImages);
        setResult(RESULT_OK);
        finish();
    }
}
