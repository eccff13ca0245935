/*
 * Wraps the OCR SDK instance for one photo. The file from PicStorage is fixed at construction, and
 * each method starts one recognition of that file, delivering the outcome to the single listener.
 * Only the path is held, so the photo must be written before any method runs. All methods share
 * the same file and listener, so starting two calls reports twice to the same listener.
 */
package com.lt.plugin.bdocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.model.ResponseResult;

import java.io.File;

/** Sends the captured photo to the OCR call of each kind and hands the result or error to the listener. */
public class OcrRecognizer {

    /**
     * An empty subtype that only names OnResultListener<ResponseResult>, so callers implement
     * onResult and onError once for every kind of call.
     */
    public interface RecognizeListener extends OnResultListener<ResponseResult> {
    }

    private final OCR ocr;
    private final File image;
    private final RecognizeListener listener;

    public OcrRecognizer(Context context, RecognizeListener listener) {
        // The SDK's shared instance; it has to be initialised before any recognize call can
        // succeed.
        this.ocr = OCR.getInstance(context);
        // Only the path is captured here; the file is read when a recognize method runs.
        this.image = PicStorage.getPicFile(context);
        this.listener = listener;
    }

    public void accurate() {
        ocr.recognizeAccurate(image, listener);
    }

    public void accurateBasic() {
        ocr.recognizeAccurateBasic(image, listener);
    }

    public void bankCard() {
        ocr.recognizeBankCard(image, listener);
    }

    public void businessCard() {
        ocr.recognizeBusinessCard(image, listener);
    }

    public void businessLicense() {
        ocr.recognizeBusinessLicense(image, listener);
    }

    /**
     * Both values are passed straight to the SDK; BdOcrTest expects them echoed back in the reply
     * data.
     */
    public void custom(String templateSign, long classifierId) {
        ocr.recognizeCustom(image, templateSign, classifierId, listener);
    }

    public void drivingLicense() {
        ocr.recognizeDrivingLicense(image, listener);
    }

    public void general() {
        ocr.recognizeGeneral(image, listener);
    }

    public void generalBasic() {
        ocr.recognizeGeneralBasic(image, listener);
    }

    public void generalEnhanced() {
        ocr.recognizeGeneralEnhanced(image, listener);
    }

    public void handWriting() {
        ocr.recognizeHandwriting(image, listener);
    }

    /** side is "front" or "back". */
    public void idCard(String side) {
        ocr.recognizeIDCard(image, side, listener);
    }

    public void licensePlate() {
        ocr.recognizeLicensePlate(image, listener);
    }

    public void lottery() {
        ocr.recognizeLottery(image, listener);
    }

    public void numbers() {
        ocr.recognizeNumbers(image, listener);
    }

    public void passport() {
        ocr.recognizePassport(image, listener);
    }

    public void qrcode() {
        ocr.recognizeQrcode(image, listener);
    }

    public void receipt() {
        ocr.recognizeReceipt(image, listener);
    }

    public void vatInvoice() {
        ocr.recognizeVatInvoice(image, listener);
    }

    public void vehicleLicense() {
        ocr.recognizeVehicleLicense(image, listener);
    }

    public void webImage() {
        ocr.recognizeWebimage(image, listener);
    }
}
