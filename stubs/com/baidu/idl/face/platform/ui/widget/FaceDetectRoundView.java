/* Stand-in for the Baidu face SDK's round camera view: it paints COLOR_BG where the preview would be. */
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class FaceDetectRoundView extends View {
    public static final int COLOR_BG_DEFAULT = 0xFFFFFFFF;
    public static int COLOR_BG = COLOR_BG_DEFAULT;

    public FaceDetectRoundView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(COLOR_BG);
    }
}
