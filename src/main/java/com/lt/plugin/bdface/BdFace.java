/*
 * Drives Baidu face detection and liveness capture for the plugin bridge. Each entry point
 * configures the face SDK once, asks for camera permission, applies per-call settings to the
 * shared FaceConfig and launches a capture activity under request code 8011. The instance keeps
 * the launching context and callback in pending fields until onActivityResult fires. The static
 * imageBase64s list, filled through cacheImages, carries the captured images to that handler,
 * which sends the list and then empties it. A second launch before a result overwrites the pending
 * fields, so only the latest capture is tracked.
 */
package com.lt.plugin.bdface;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;
import com.lt.plugin.JsonUtil;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginHandler;
import com.lt.plugin.ResultData;
import com.lt.plugin.ResultSender;
import com.lt.plugin.bdface.model.FaceConfigParams;
import com.lt.plugin.bdface.model.LivenessParams;
import com.lt.plugin.bdface.ui.FaceDetectExpActivity;
import com.lt.plugin.bdface.ui.FaceLivenessExpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BdFace implements PluginHandler, PluginContext.ActivityResultListener {
    /**
     * Set at the end of the first initSdk run so the license init and default thresholds are
     * applied once per instance.
     */
    private boolean sdkInitialized = false;
    /**
     * Default motion list used when the caller supplies no usable motion codes: all six supported
     * actions in a fixed order.
     */
    private static final List<LivenessTypeEnum> livenessTypes = new ArrayList<>(6);

    static {
        livenessTypes.add(LivenessTypeEnum.Eye);
        livenessTypes.add(LivenessTypeEnum.Mouth);
        livenessTypes.add(LivenessTypeEnum.HeadLeft);
        livenessTypes.add(LivenessTypeEnum.HeadRight);
        livenessTypes.add(LivenessTypeEnum.HeadUp);
        livenessTypes.add(LivenessTypeEnum.HeadDown);
    }

    /**
     * Only warms up the SDK; params and callback are ignored and nothing is sent back.
     */
    public void config(JSONObject $params, final PluginContext context, final PluginCallback callback) {
        initSdk(context);
    }

    public void detect(JSONObject $params, final PluginContext context, final PluginCallback callback) {
        final FaceConfigParams params = JsonUtil.fromJson($params.toString(), FaceConfigParams.class);
        if (params == null) {
            return;
        }

        // initSdk runs before the permission request so the default FaceConfig is in place before
        // applyDetectConfig changes it.
        initSdk(context);
        context.requestPermission(new PluginContext.PermissionListener() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    applyDetectConfig(params);
                    openFaceActivity(context, callback, params);
                } else {
                    // A denied camera permission is reported as a null result rather than as an
                    // error code.
                    ResultSender.send((ResultData) null, callback);
                }
            }
        }, R.string.plugin_bdface_camera, Manifest.permission.CAMERA);
    }

    public void liveness(JSONObject $params, final PluginContext context, final PluginCallback callback) {
        final LivenessParams params = JsonUtil.fromJson($params.toString(), LivenessParams.class);
        if (params == null) {
            return;
        }

        initSdk(context);
        context.requestPermission(new PluginContext.PermissionListener() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    // LivenessParams is accepted as FaceConfigParams here, so timeout, sound and
                    // bgColor follow the same rules as detect.
                    applyDetectConfig(params);
                    /*
                    motion    需要校验的动作类型[]: 0眨眼 1张嘴 2向左摇头 3向右摇头 5抬头 6低头
                     */
                    List<LivenessTypeEnum> types = null;
                    if (params.motion != null && params.motion.length > 0) {
                        types = new ArrayList<>(6);
                        for (int i = 0; i < params.motion.length; i++) {
                            // Each known code adds one motion; values without a case, such as 4,
                            // are skipped, and repeated codes add the motion again. For example,
                            // motion [0, 4, 6] yields Eye then HeadDown.
                            switch (params.motion[i]) {
                                case 0:
                                    types.add(LivenessTypeEnum.Eye);
                                    break;
                                case 1:
                                    types.add(LivenessTypeEnum.Mouth);
                                    break;
                                case 2:
                                    types.add(LivenessTypeEnum.HeadLeft);
                                    break;
                                case 3:
                                    types.add(LivenessTypeEnum.HeadRight);
                                    break;
                                case 5:
                                    types.add(LivenessTypeEnum.HeadUp);
                                    break;
                                case 6:
                                    types.add(LivenessTypeEnum.HeadDown);
                                    break;
                            }
                        }
                    }

                    // If nothing mapped, for example motion [4] or an empty array, the six
                    // defaults are used, so the list handed to the SDK is never empty.
                    if (types == null || types.size() < 1) {
                        types = livenessTypes;
                    }

                    FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();
                    faceConfig.setLivenessTypeList(types);
                    // random is applied on every liveness call and replaces the false set during
                    // initSdk.
                    faceConfig.setLivenessRandom(params.random);
                    FaceSDKManager.getInstance().setFaceConfig(faceConfig);
                    openFaceActivity(context, callback, params);
                } else {
                    ResultSender.send((ResultData) null, callback);
                }
            }
        }, R.string.plugin_bdface_camera, Manifest.permission.CAMERA);
    }

    private void initSdk(final PluginContext context) {
        if (sdkInitialized) {
            return;
        }

        final String licenseId = context.getString(R.string.p_bdface_licenseid);
        FaceSDKManager.getInstance().initialize(context.getApplicationContext(), licenseId, "idl-license.face-android", new IInitCallback() {

            @Override
            public void initSuccess() {

            }

            @Override
            public void initFailure(int errorCode, String msg) {
                // A failure is only shown as a toast; the plugin callback is not involved.
                JsonUtil.showToast(context, "人脸识别初始化失败: " + errorCode + " " + msg);
            }

        });

        // Default quality thresholds are written once here; per-call timeout, sound and motions
        // are layered on top later by applyDetectConfig and liveness.
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();

        // 模糊度
        faceConfig.setBlurnessValue(0.7f);
        // 光照
        faceConfig.setBrightnessValue(82);
        // 人脸角度
        faceConfig.setHeadPitchValue(8);
        faceConfig.setHeadRollValue(8);
        faceConfig.setHeadYawValue(8);
        // 最小人脸检测
        faceConfig.setMinFaceSize(200);
        // 非人脸阈值
        faceConfig.setNotFaceValue(0.6f);
        // 遮挡
        faceConfig.setOcclusionValue(0.5f);
        faceConfig.setLivenessTypeList(livenessTypes);
        faceConfig.setLivenessRandom(false);
        FaceSDKManager.getInstance().setFaceConfig(faceConfig);

        // Set regardless of what the asynchronous init callback reports, so any later call skips
        // this whole block.
        sdkInitialized = true;
    }


    /**
     * Hold the context and callback of the capture in flight between openFaceActivity and
     * onActivityResult.
     */
    private PluginContext pendingActivity = null;
    private PluginCallback pendingCallback = null;

    /**
     * Static, so it is shared by every instance; created lazily on the first cacheImages call.
     */
    private static List<String> imageBase64s = null;
    /**
     * Replaces the list contents with the base64 string of each image in the map. A null or empty
     * map leaves the list empty. The order follows HashMap iteration, not insertion order.
     */
    public static synchronized void cacheImages(HashMap<String, ImageInfo> cropImg) {
        if (imageBase64s == null) {
            imageBase64s = new ArrayList<>(6);
        }
        imageBase64s.clear();
        if (cropImg == null || cropImg.size() == 0) {
            return;
        }

        for (ImageInfo img : cropImg.values()) {
            imageBase64s.add(img.getBase64());
        }
    }

    private void openFaceActivity(PluginContext context, PluginCallback callback, FaceConfigParams params) {
        pendingActivity = context;
        pendingCallback = callback;
        // Registering this object routes the capture activity's result to onActivityResult below.
        context.setActivityResultListener(this);
        // A LivenessParams argument opens the liveness activity; a plain FaceConfigParams opens
        // the detect activity.
        Intent intent = new Intent(context, (params instanceof LivenessParams) ? FaceLivenessExpActivity.class : FaceDetectExpActivity.class);
        context.startActivityForResult(intent, 8011);
    }

    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code return here without sending anything.
        if (requestCode != 8011) {
            return;
        }

        // Detaches the listener and sends the cached images to the stored callback. If cacheImages
        // was never called, imageBase64s is still null and is sent as null.
        pendingActivity.setActivityResultListener(null);
        pendingActivity = null;
        ResultSender.send(imageBase64s, pendingCallback);
        pendingCallback = null;

        // Emptying the shared list after sending keeps these images from being reported for a
        // later capture.
        if (imageBase64s != null) {
            imageBase64s.clear();
        }
    }


    private void applyDetectConfig(FaceConfigParams params) {
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        // A timeout under 5 seconds, including an absent 0, becomes 15. Timeout 3 gives 15000 ms;
        // timeout 20 gives 20000 ms.
        int seconds = params.timeout;
        if (seconds < 5) {
            seconds = 15;
        }

        faceConfig.setTimeDetectModule(seconds * 1000L);
        faceConfig.setSound(params.sound);
        FaceSDKManager.getInstance().setFaceConfig(faceConfig);

        // COLOR_BG is a static field, so the colour set here stays in effect for later captures.
        // An empty or unparseable bgColor, such as "blue1", resets it to the default.
        if (TextUtils.isEmpty(params.bgColor)) {
            FaceDetectRoundView.COLOR_BG = FaceDetectRoundView.COLOR_BG_DEFAULT;
        } else {
            try {
                FaceDetectRoundView.COLOR_BG = Color.parseColor(params.bgColor);
            } catch (Exception e) {
                FaceDetectRoundView.COLOR_BG = FaceDetectRoundView.COLOR_BG_DEFAULT;
            }
        }
    }
}
