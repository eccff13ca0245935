/*
 * Stand-in for the Baidu OCR UI's native camera helper (a device's card detection under licence,
 * not rebuilt here): its licence check always refuses.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    /** The code for a refused licence. */
    public static final int LICENSE_REFUSED = -1;

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        // Always refuses; the SDK checks the licence natively.
        callback.onError(LICENSE_REFUSED, null);
    }
}
