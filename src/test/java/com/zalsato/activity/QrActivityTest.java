/*
 * Logs a new reseller in and opens the QR screen from Home and from Akun's referral button. It
 * decodes the image each one shows with ZXing to check its format and that it carries the
 * reseller's code.
 */
package com.zalsato.activity;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.fragment.FragmentAkun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The agent code as a QR code (Home) and a Code 128 barcode (Akun's referral), read back. */
@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {

    /**
     * Waits up to 10 seconds for the image, copies its pixels as ARGB ints and decodes them.
     * decode throws when no code is found.
     */
    private static Result read(QrActivity screen) throws Exception {
        ImageView code = screen.findViewById(R.id.ivCode);
        AppSession.waitFor(() -> code.getDrawable() != null, 10000);
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The view holds the rendered code itself, so it is read as a pure barcode: about one QR
        // in a hundred is otherwise not found, because the centre logo misleads the detector.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    @Test
    public void agentCodeAsQrAndBarcode() throws Exception {
        String user = AppSession.newReseller(100000);
        // The code the center holds for this reseller, which both images must carry.
        String code = AppSession.center().getReseller(user).code;
        ActivityMain home = AppSession.login(user);

        home.findViewById(R.id.qr).performClick();
        // Buat QR in Home's dialog starts QrActivity.
        button(dialog(), "Buat QR").performClick();
        Result qr = read(opened(home, QrActivity.class));
        assertEquals(BarcodeFormat.QR_CODE, qr.getBarcodeFormat());
        assertEquals(code, qr.getText());

        ((MeowBottomNavigation) home.findViewById(R.id.meow)).show(5, false);
        // The condition never holds, so this only lets the page settle for 500 ms.
        AppSession.waitFor(() -> false, 500);
        View akun = null;
        // The Akun view is taken from whichever attached fragment is a FragmentAkun.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentAkun) akun = f.requireView();
        }
        akun.findViewById(R.id.qr_referral).performClick();
        // Barcode in the referral dialog gives a Code 128 image of the same code.
        button(dialog(), "Barcode").performClick();
        Result bar = read(opened(home, QrActivity.class));
        assertEquals(BarcodeFormat.CODE_128, bar.getBarcodeFormat());
        assertEquals(code, bar.getText());
    }
}
