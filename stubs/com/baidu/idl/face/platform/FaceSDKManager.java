/*
 * Stand-in for the Baidu face SDK's manager (an on-device face algorithm under licence, not rebuilt
 * here). It holds the one FaceConfig that the screens read; its licence check refuses every
 * licence id.
 */
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * The arguments are ignored and initFailure always follows, whereas the Baidu SDK reports
     * initSuccess for a valid licence.
     */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        callback.initFailure(-1, "licence refused: the stand-in face SDK holds no licence");
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
