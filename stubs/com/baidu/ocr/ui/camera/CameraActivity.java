/*
 * Stand-in for the Baidu OCR UI's camera screen (a device, not rebuilt here). The stand-in camera
 * is the image file that the system property "camera.image" names: the screen copies that frame to
 * the "outputFilePath" extra and returns RESULT_OK, or RESULT_CANCELED when there is no frame. It
 * has an album button that a subclass may hide.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {
    protected Button albumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumButton = new Button(this);
        albumButton.setText("Album");
        setContentView(albumButton);

        // Shows no preview and waits for no shutter press, unlike the SDK's screen: the frame is
        // the camera.image file, returned at once.
        String frame = System.getProperty("camera.image");
        String output = getIntent().getStringExtra("outputFilePath");
        setResult(RESULT_CANCELED);
        if (frame != null && new File(frame).isFile() && output != null) {
            try {
                Files.copy(new File(frame).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
                setResult(RESULT_OK);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
