package com.zalsato.driver;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapConvertUtil {

    /**
     * Scales the image, keeping its aspect ratio, so it is requiredWidth pixels wide.
     */
    public static Bitmap scaleToRequiredWidth(Bitmap img, int requiredWidth) {
        Matrix m = new Matrix();
        m.postScale(requiredWidth*1.0f / img.getWidth(), requiredWidth*1.0f / img.getWidth());
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);
    }
}
