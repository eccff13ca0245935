/*
 * Gives the fixed app-private path where captured OCR photos are stored.
 */
package com.lt.plugin.bdocr;

import android.content.Context;

import java.io.File;

public class PicStorage {

    public static File getPicFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
