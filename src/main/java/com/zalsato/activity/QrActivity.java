/*
 * Shows a remark and renders the QR extra either as a QR code or as a CODE_128 barcode, chosen by
 * KEY_IS_QR_CODE, which gives a barcode when absent. Each renderer builds its bitmap on a new
 * thread and posts it to ivCode on the UI thread.
 */
package com.zalsato.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.king.zxing.util.CodeUtils;

import java.util.Objects;

public class QrActivity extends BaseActivity {

    String mQr, mRemark;

    private ImageView ivCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_activity);

        ivCode = findViewById(R.id.ivCode);
        TextView remark = findViewById(R.id.remark);

        // Both extras are read from the intent; with no extras at all, requireNonNull throws here.
        mRemark = (String) Objects.requireNonNull(getIntent().getExtras()).get("REMARK");
        mQr = (String) Objects.requireNonNull(getIntent().getExtras()).get("QR");

        boolean isQRCode = getIntent().getBooleanExtra("KEY_IS_QR_CODE", false);

        remark.setText(mRemark);

        // An empty QR string leaves the image empty.
        if (!mQr.isEmpty()) {
            if (isQRCode) {
                createQRCode(mQr);
            } else {
                createBarCode(mQr);
            }
        }
    }

    private void createQRCode(String content) {
        new Thread(() -> {
            Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // QR code is 600 pixels with the launcher icon passed as its logo.
            Bitmap bitmap = CodeUtils.createQRCode(content, 600, bitmapLogo);
            runOnUiThread(() -> ivCode.setImageBitmap(bitmap));
        }).start();
    }

    private void createBarCode(String content) {
        new Thread(() -> {
            // 生成条形码
            Bitmap bitmap = CodeUtils.createBarCode(content, BarcodeFormat.CODE_128, 800, 200, null, true);
            // CODE_128 barcode at 800 by 200 pixels, with no logo.
            runOnUiThread(() -> ivCode.setImageBitmap(bitmap));
        }).start();
    }
}
