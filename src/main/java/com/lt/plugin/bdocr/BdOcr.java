/*
 * Runs Baidu OCR recognitions for the plugin bridge through a fixed chain. Each public entry
 * passes a numeric type code to initTokenThenRecognize, which obtains the access token once.
 * Camera and storage permissions are requested next, then the capture activity starts with the
 * type code as its request code, and on RESULT_OK recognize uses that code to choose the
 * OcrRecognizer call. RecognizeTask builds the success JSON off the main thread and attaches a
 * resized base64 copy of the photo stored at the PicStorage path. Errors along the way are sent by
 * sendError as an OcrResponse JSON string with null data and image.
 */
package com.lt.plugin.bdocr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.ResponseResult;
import com.baidu.ocr.sdk.utils.ImageUtil;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.google.gson.JsonObject;
import com.lt.plugin.JsonUtil;
import com.lt.plugin.OcrHandler;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultSender;
import com.lt.plugin.bdocr.model.CameraParams;
import com.lt.plugin.bdocr.model.ClassifierParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BdOcr implements OcrHandler {
    /**
     * Token status: -1 not yet requested, 0 request failed, 1 obtained. Once it is 0, every later
     * call reports the stored tokenError without asking again.
     */
    private int tokenState = -1;
    private OCRError tokenError = null;
    /**
     * Guards the one-time native camera initialization used by the auto ID-card modes.
     */
    private boolean cameraInitialized = false;

    /**
     * Asks for the camera, for READ_MEDIA_IMAGES on API 33 and later or READ_EXTERNAL_STORAGE
     * before that, and for write storage. Capture starts only when the listener reports granted;
     * otherwise the no-permission string is sent as the error message.
     */
    private void requestWithPermission(final int type, final JSONObject $params, final PluginContext context, final PluginCallback callback) {
        context.requestPermission(new PluginContext.PermissionListener() {

            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    startCameraCapture(type, $params, context, callback);
                } else {
                    sendError(null, context.getString(R.string.plugin_bdocr_no_perm), callback);
                }
            }
        }, R.string.plugin_bdocr_no_perm, Manifest.permission.CAMERA,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The public entries differ only in the type code they pass. The code chooses the capture
     * contentType in startCameraCapture and the recognizer method in recognize, so a new mode
     * needs matching cases in both switches.
     */
    public void accurate(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9905, $params, context, callback);
    }

    public void accurateBasic(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9904, $params, context, callback);
    }

    public void bankCard(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9911, $params, context, callback);
    }

    public void businessCard(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9922, $params, context, callback);
    }

    public void businessLicense(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9915, $params, context, callback);
    }

    public void custom(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9924, $params, context, callback);
    }

    public void drivingLicense(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9913, $params, context, callback);
    }

    public void general(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9902, $params, context, callback);
    }

    public void generalBasic(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9901, $params, context, callback);
    }

    public void generalEnhanced(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9903, $params, context, callback);
    }

    public void handWriting(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9923, $params, context, callback);
    }

    public void idCardBack(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9909, $params, context, callback);
    }

    public void idCardBackAuto(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9910, $params, context, callback);
    }

    public void idCardFront(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9907, $params, context, callback);
    }

    public void idCardFrontAuto(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9908, $params, context, callback);
    }

    public void licensePlate(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9914, $params, context, callback);
    }

    public void lottery(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9920, $params, context, callback);
    }

    public void numbers(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9921, $params, context, callback);
    }

    public void passport(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9918, $params, context, callback);
    }

    public void qrcode(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9919, $params, context, callback);
    }

    public void receipt(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9916, $params, context, callback);
    }

    public void vatInvoice(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9917, $params, context, callback);
    }

    public void vehicleLicense(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9912, $params, context, callback);
    }

    public void webImage(JSONObject $params, PluginContext context, PluginCallback callback) {
        initTokenThenRecognize(9906, $params, context, callback);
    }

    private void recognize(final int type, JSONObject $params, final PluginContext context, final PluginCallback callback) {
        // The dialog is dismissed on the error path below, by RecognizeTask after a result, or by
        // the default case for an unknown code.
        final Dialog dialog = JsonUtil.showLoadingDialog(context, context.getString(R.string.plugin_bdocr_recognition));

        OcrRecognizer.RecognizeListener recognizeListener = new OcrRecognizer.RecognizeListener() {

            @Override
            public void onResult(ResponseResult ocrResult) {
                Log.d("YM-OCR", "onResult");
                // The JSON and file work is handed off; the dialog stays up until RecognizeTask
                // posts back to the main thread.
                runResultTask(context, ocrResult, callback, dialog);
            }

            @Override
            public void onError(OCRError ocrError) {
                Log.d("YM-OCR", "onError");
                dialog.dismiss();
                // sendError appends the literal onError to the SDK message, so the caller sees the
                // SDK text followed by onError.
                sendError(ocrError, "onError", callback);
            }
        };

        OcrRecognizer recognizer = new OcrRecognizer(context, recognizeListener);

        switch (type) {
            case 9905:
                recognizer.accurate();
                break;
            case 9904:
                recognizer.accurateBasic();
                break;
            case 9911:
                recognizer.bankCard();
                break;
            case 9922:
                recognizer.businessCard();
                break;
            case 9915:
                recognizer.businessLicense();
                break;
            case 9924:
                // Custom templates read templateSign and classifierId from the same params;
                // missing or unparseable params fall back to an empty sign and id 0.
                ClassifierParams classifierParams = ($params == null) ? null : JsonUtil.fromJson($params.toString(), ClassifierParams.class);
                recognizer.custom(
                        classifierParams == null ? "" : classifierParams.templateSign,
                        classifierParams == null ? 0L : classifierParams.classifierId
                );
                break;
            case 9913:
                recognizer.drivingLicense();
                break;
            case 9902:
                recognizer.general();
                break;
            case 9901:
                recognizer.generalBasic();
                break;
            case 9903:
                recognizer.generalEnhanced();
                break;
            case 9923:
                recognizer.handWriting();
                break;
            // Manual and auto ID-card modes share one recognizer call per side and differ only in
            // the camera setup in startCameraCapture.
            case 9909:
            case 9910:
                recognizer.idCard("back");
                break;
            case 9907:
            case 9908:
                recognizer.idCard("front");
                break;
            case 9914:
                recognizer.licensePlate();
                break;
            case 9920:
                recognizer.lottery();
                break;
            case 9921:
                recognizer.numbers();
                break;
            case 9918:
                recognizer.passport();
                break;
            case 9919:
                recognizer.qrcode();
                break;
            case 9916:
                recognizer.receipt();
                break;
            case 9917:
                recognizer.vatInvoice();
                break;
            case 9912:
                recognizer.vehicleLicense();
                break;
            case 9906:
                recognizer.webImage();
                break;
            // An unrecognised code only closes the dialog; no recognizer call is made.
            default:
                dialog.dismiss();
                break;
        }
    }

    /**
     * On the first call the token is requested asynchronously behind a loading dialog, and the
     * listener records the outcome in tokenState before continuing to permissions or reporting the
     * failure.
     */
    private void initTokenThenRecognize(final int type, final JSONObject $params, final PluginContext context, final PluginCallback callback) {
        if (tokenState == 1) {
            requestWithPermission(type, $params, context, callback);
        } else if (tokenState == 0) {
            sendError(tokenError, context.getString(R.string.plugin_bdocr_token_failed), callback);
        } else {
            final Dialog dialog = JsonUtil.showLoadingDialog(context, context.getString(R.string.plugin_bdocr_init));
            OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    dialog.dismiss();
                    // Recording success first lets later calls skip the token request entirely.
                    tokenState = 1;
                    requestWithPermission(type, $params, context, callback);
                }

                @Override
                public void onError(OCRError error) {
                    dialog.dismiss();
                    tokenState = 0;
                    // Kept so later calls report the same error code, message and log id.
                    tokenError = error;
                    sendError(error, context.getString(R.string.plugin_bdocr_token_failed), callback);
                }
            }, context.getApplicationContext());
        }
    }

    private void startCameraCapture(final int type, final JSONObject $params, final PluginContext context, final PluginCallback callback) {
        // The listener removes itself first, then treats requestCode as the type code set at
        // launch below. Any non-OK result, such as the user backing out, is reported as canceled.
        context.setActivityResultListener(new PluginContext.ActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                context.setActivityResultListener(null);
                if (resultCode == Activity.RESULT_OK) {
                    recognize(requestCode, $params, context, callback);
                } else {
                    sendError(null, context.getString(R.string.plugin_bdocr_canceled), callback);
                }
            }
        });

        // Only hideAlbum is used from CameraParams, in createCameraIntent.
        CameraParams params = ($params == null) ? null : JsonUtil.fromJson($params.toString(), CameraParams.class);
        Intent intent = createCameraIntent(context, params);
        // Only the ID card, passport and bank card codes get a specific contentType; every other
        // type is captured as general.
        switch (type) {
            case 9909:
            case 9910:
                intent.putExtra("contentType", "IDCardBack");
                break;
            case 9907:
            case 9908:
                intent.putExtra("contentType", "IDCardFront");
                break;
            case 9918:
                intent.putExtra("contentType", "passport");
                break;
            case 9911:
                intent.putExtra("contentType", "bankCard");
                break;
            default:
                intent.putExtra("contentType", "general");
                break;
        }
        // Only the auto ID-card codes 9908 and 9910 turn on the native flags, and they initialize
        // CameraNativeHelper before the activity starts.
        if (type == 9908 || type == 9910) {
            initCameraNative(context);
            intent.putExtra("nativeEnable", true);
            intent.putExtra("nativeEnableManual", true);
        }
        // 识别类型同时作为请求码，在回调中据此选择识别接口
        context.startActivityForResult(intent, type);
    }

    private void initCameraNative(Context activity) {
        // The flag is per instance and is set right after init is called, before any onError
        // arrives, so an init error is logged and init is not attempted again.
        if (cameraInitialized) {
            return;
        }

        CameraNativeHelper.init(activity, OCR.getInstance(activity).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        Log.d("YM OCR", "CameraNativeHelper errorCode: " + errorCode);
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
        cameraInitialized = true;
    }

    private Intent createCameraIntent(Context context, CameraParams params) {
        Intent intent = new Intent(context, MyCameraActivity.class);
        // Each capture is given the same app-private PicStorage path, which buildResultJson later
        // reads and resizes.
        intent.putExtra("outputFilePath", PicStorage.getPicFile(context).getAbsolutePath());
        // The album button is hidden only when params exist and hideAlbum is true.
        intent.putExtra("k_hide_album_button", params != null && params.hideAlbum);
        return intent;
    }

    private void runResultTask(final Context context, final ResponseResult ocrResult, final PluginCallback callback, final Dialog dialog) {
        // A fresh task is created for each result so it carries its own callback and dialog.
        new RecognizeTask(context, ocrResult, callback, dialog).runAsync();
    }

    private void sendError(OCRError ocrError, String message, PluginCallback callback) {
        OcrResponse response = new OcrResponse();
        response.error = new OcrResponse.ErrorInfo();
        // Without an OCRError, code and log_id are 0 and message is the given text. With one,
        // message is the SDK message, a space, then the text: "timeout" and "canceled" give
        // "timeout canceled".
        response.error.code = ocrError != null ? ocrError.getErrorCode() : 0;
        response.error.message = ocrError != null ? ocrError.getMessage() + " " + message : message;
        response.error.log_id = ocrError != null ? ocrError.getLogId() : 0L;
        response.data = null;
        response.image = null;
        // The error is serialized to a JSON string before sending, the same string form
        // RecognizeTask uses for success.
        ResultSender.send(JsonUtil.toJson(response), callback);
    }

    /**
     * Pairs one OCR result with its callback and dialog so the file and JSON work runs on a worker
     * thread while delivery and dialog dismissal run on the main looper.
     */
    private static class RecognizeTask {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Context context;
        private final ResponseResult ocrResult;
        private final PluginCallback callback;
        private final Dialog dialog;

        public RecognizeTask(Context context, ResponseResult ocrResult, PluginCallback callback, Dialog dialog) {
            this.context = context;
            this.ocrResult = ocrResult;
            this.callback = callback;
            this.dialog = dialog;
        }

        private void runAsync() {
            // Each task gets its own single-thread executor, so tasks never wait on one another.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String json = buildResultJson();
                    // Posted back to the main looper because the dialog has to be dismissed on the
                    // UI thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ResultSender.send(json, callback);
                        }
                    });
                }
            });
            // The task is already queued, so it still runs; the thread ends after it.
            executor.shutdown();
        }

        private String buildResultJson() {
            OcrResponse response = new OcrResponse();
            response.error = null;

            FileInputStream fs = null;
            try {
                final String result = (ocrResult == null) ? null : ocrResult.getJsonRes();
                Log.d("YM-OCR", "result:" + result);
                // An empty or missing SDK JSON leaves data null while the image is still attached.
                if (!TextUtils.isEmpty(result)) {
                    response.data = JsonUtil.fromJson(result, JsonObject.class);
                } else {
                    response.data = null;
                }

                // 处理原始照片，至多 800 * 800
                final File picFile = new File(context.getCacheDir(), "tmp-x-pic.jpg");
                // The old temp file is removed first so a resize that writes nothing cannot put a
                // previous recognition's image into this response.
                if (picFile.exists()) {
                    picFile.delete();
                }
                // Reads the same PicStorage path the camera intent was told to write to.
                ImageUtil.resize(PicStorage.getPicFile(context).getAbsolutePath(), picFile.getAbsolutePath(), 800, 800);
                if (picFile.exists() && picFile.length() > 0) {
                    fs = new FileInputStream(picFile);
                    // The whole file is read into one array sized from its length and encoded
                    // without line breaks, so image is a single-line base64 string.
                    byte[] bytes = new byte[(int) picFile.length()];
                    fs.read(bytes);
                    fs.close();
                    response.image = Base64.encodeToString(bytes, Base64.NO_WRAP);
                } else {
                    response.image = null;
                }
            } catch (Exception e) {
                // A failure is only logged; the response keeps whatever data and image were set
                // before it, and error stays null.
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return JsonUtil.toJson(response);
        }
    }
}
