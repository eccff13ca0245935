/*
 * Like the capture screen, this one fills BdFace's static cache and then finishes with RESULT_OK.
 * When the parent finishes without calling this hook, the result stays Android's default,
 * RESULT_CANCELED.
 */
package com.lt.plugin.bdface.ui;

import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.lt.plugin.bdface.BdFace;

import java.util.HashMap;

/** The liveness screen: hands its crops, one per action, to BdFace like the capture screen. */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    protected void onLivenessCompletion(HashMap<String, ImageInfo> cropImages) {
        BdFace.cacheImages(cropImages);
        setResult(RESULT_OK);
        finish();
    }
}
