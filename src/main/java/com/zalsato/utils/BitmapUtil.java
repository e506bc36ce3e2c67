/*
 * Prepares an image for a fixed-width layout. It scales the image so its height is at most 200
 * pixels, keeping the aspect ratio, then centres it on a white canvas 500 pixels wide and of the
 * same height.
 */
package com.zalsato.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtil {

    public static Bitmap convertImage(Bitmap img) {
        if (img.getHeight() > 200) {
            return createImageCenter(scaleToRequiredHeight(img, 200));
        } else {
            return createImageCenter(scaleToRequiredHeight(img, img.getHeight()));
        }
    }

    private static Bitmap scaleToRequiredHeight(Bitmap img, int requiredHeight) {
        Matrix m = new Matrix();
        m.postScale(requiredHeight*1.0f / img.getHeight(), requiredHeight*1.0f / img.getHeight());
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);
    }

    private static Bitmap createImageCenter(Bitmap bmpImg) {
        final int MAX_WIDTH = 500;
        Paint paint = new Paint();
        Bitmap img = Bitmap.createBitmap(MAX_WIDTH, bmpImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(img);
        paint.setColor(Color.WHITE);
        c.drawRect(0, 0, img.getWidth(), img.getHeight(), paint);
        // Example: a 400-wide, 800-high source scales by 0.25 to 100 by 200, so x = (500 - 100) >>
        // 1 = 200 and y = 0; a scaled image wider than 500 gets a negative x and is cut on both
        // sides.
        int x = (img.getWidth() - bmpImg.getWidth()) >> 1;
        int y = (img.getHeight() - bmpImg.getHeight()) >> 1;
        c.drawBitmap(bmpImg, x, y, paint);
        return img;
    }

}
