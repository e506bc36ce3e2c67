package com.zalsato.driver;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapConvertUtil {

    /**
     * Scales the image, keeping its aspect ratio, so it is requiredWidth pixels wide.
     */
    public static Bitmap scaleToRequiredWidth(Bitmap img, int requiredWidth) {
        Matrix m = new Matrix();
        m.postScale(requiredWidth*1.0f / img.getWidth(), requiredWidth*1.0f / img.getWidth());
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);
    }

    /**
     * The drawable's bitmap scaled as above, or null when it holds none (a logo not loaded yet).
     */
    public static Bitmap scaleToRequiredWidth(Drawable drawable, int requiredWidth) {
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        return scaleToRequiredWidth(((BitmapDrawable) drawable).getBitmap(), requiredWidth);
    }
}
