/*
 * The check runs after super.onCreate, which builds the camera screen and its album button. When
 * the extra is absent or false, the button stays as the parent set it.
 */
package com.lt.plugin.bdocr;

import android.os.Bundle;
import android.view.View;

import com.baidu.ocr.ui.camera.CameraActivity;

/** The OCR camera screen; the "k_hide_album_button" extra, when true, hides its album button. */
public class MyCameraActivity extends CameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("k_hide_album_button", false)) {
            albumButton.setVisibility(View.GONE);
        }
    }
}
