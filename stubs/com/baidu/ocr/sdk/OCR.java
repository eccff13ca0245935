/*
 * Replacement for the Baidu OCR cloud service (a server that can't be had here), working on this
 * machine: the access token is issued at once, and each recognize call really reads the photo with
 * Debian's tesseract (text, Chinese and English) or zbarimg (QR codes), run as processes. The
 * output is put into the service's JSON shape: "words_result" lines, or "codes_result" for codes,
 * with a log id. Calls for cards, licences and invoices give their recognised lines in the same
 * shape. A photo that can't be read gives an OCRError. Results reach the listener on the main
 * thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.ResponseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

public class OCR {
    /** The service's code for an image that it can't read. */
    public static final int IMAGE_UNREADABLE = 216201;
    private static OCR instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ocr");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * Gives the listener a random token at once, on the calling thread, where the SDK asks the
     * service for one over the network.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }

    /** The licence that the camera's card detection asks for: the replacement holds none. */
    public String getLicense() {
        return null;
    }

    /**
     * Reads the photo on this machine with tesseract rather than uploading it to the cloud
     * service, so each result holds only line text.
     */
    public void recognizeGeneralBasic(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeAccurateBasic(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeGeneral(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeAccurate(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeGeneralEnhanced(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeWebimage(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeHandwriting(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeNumbers(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    /**
     * Gives plain text lines as for general text, where the service returns named card fields, and
     * idCardSide is only echoed into the JSON.
     */
    public void recognizeIDCard(File image, String idCardSide, OnResultListener<ResponseResult> listener) {
        recognizeText(image, fields("id_card_side", idCardSide), listener);
    }

    public void recognizeBankCard(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeDrivingLicense(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeVehicleLicense(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeLicensePlate(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeBusinessLicense(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeReceipt(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeVatInvoice(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizePassport(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeLottery(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    public void recognizeBusinessCard(File image, OnResultListener<ResponseResult> listener) {
        recognizeText(image, new JSONObject(), listener);
    }

    /**
     * templateSign and classifierId are only echoed into the JSON, with no template matching.
     */
    public void recognizeCustom(File image, String templateSign, long classifierId, OnResultListener<ResponseResult> listener) {
        recognizeText(image, fields("templateSign", templateSign, "classifierId", classifierId), listener);
    }

    public void recognizeQrcode(final File image, final OnResultListener<ResponseResult> listener) {
        worker.execute(() -> {
            long logId = ThreadLocalRandom.current().nextLong(1L, Long.MAX_VALUE);
            try {
                // zbarimg prints one "TYPE:text" line a code and exits 4 when it finds none.
                JSONArray codes = new JSONArray();
                for (String line : run(4, "zbarimg", "--quiet", image.getAbsolutePath()).split("\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        codes.put(fields("type", line.substring(0, colon), "text", new JSONArray().put(line.substring(colon + 1))));
                    }
                }
                reply(fields("log_id", logId, "codes_result_num", codes.length(), "codes_result", codes), listener);
            } catch (IOException | InterruptedException e) {
                fail(logId, e, listener);
            }
        });
    }

    private void recognizeText(final File image, final JSONObject json, final OnResultListener<ResponseResult> listener) {
        worker.execute(() -> {
            long logId = ThreadLocalRandom.current().nextLong(1L, Long.MAX_VALUE);
            try {
                JSONArray words = new JSONArray();
                for (String line : run(0, "tesseract", image.getAbsolutePath(), "stdout", "-l", "chi_sim+eng").split("\n")) {
                    if (!line.trim().isEmpty()) {
                        words.put(fields("words", line.trim()));
                    }
                }
                json.put("log_id", logId).put("words_result_num", words.length()).put("words_result", words);
                reply(json, listener);
            } catch (IOException | InterruptedException | JSONException e) {
                fail(logId, e, listener);
            }
        });
    }

    private void reply(final JSONObject json, final OnResultListener<ResponseResult> listener) {
        mainHandler.post(() -> listener.onResult(new ResponseResult(json.toString())));
    }

    private void fail(final long logId, final Exception e, final OnResultListener<ResponseResult> listener) {
        // Every failure, a missing program included, gets the same IMAGE_UNREADABLE code, where
        // the service reports distinct error codes.
        mainHandler.post(() -> listener.onError(new OCRError(IMAGE_UNREADABLE, "image can't be read: " + e.getMessage(), logId)));
    }

    /** Runs a program; its output, or an IOException with its messages when it exits with another code than 0 or allowed. */
    private static String run(int allowed, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        int exit = process.waitFor();
        if (exit != 0 && exit != allowed) {
            throw new IOException(command[0] + " exit " + exit + ": " + err.trim());
        }
        return out;
    }

    private static JSONObject fields(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
