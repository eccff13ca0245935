/* Stand-in for the Baidu OCR SDK's error (see OCR): a code, a message and the request's log id. */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    private final int errorCode;
    private final long logId;

    public OCRError(int errorCode, String message, long logId) {
        super(message);
        this.errorCode = errorCode;
        this.logId = logId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getLogId() {
        return logId;
    }
}
