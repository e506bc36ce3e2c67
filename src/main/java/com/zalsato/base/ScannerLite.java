/*
 * Shows a camera preview on a SurfaceView and decodes its frames one at a time. Opening is tried
 * from surfaceCreated and from onResume when the surface already exists; onPause and
 * surfaceDestroyed both release the camera. Frames come through a one-shot preview callback that a
 * miss arms again, so only one frame is decoded at a time. A hit sets done, which stops further
 * decoding and any reopening, then returns the text and finishes.
 */
package com.zalsato.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Full-screen camera scanner for barcodes and QR codes. Preview frames are decoded with zxing
 * one at a time; the first code read is returned as the "SCAN_RESULT" extra with RESULT_OK.
 * Back or a camera failure returns RESULT_CANCELED. The caller must hold the CAMERA permission.
 */
@SuppressWarnings("deprecation")
public class ScannerLite extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    /**
     * Reused for every decode and reset after each miss, so a failed attempt leaves no state
     * behind.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Non-null only while the surface exists; onResume uses it to tell whether the camera can open
     * now.
     */
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Set once a code is read; from then on frames are ignored and openCamera does nothing, so the
     * result is delivered once.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Portrait is fixed, so the display orientation set when the camera opens keeps matching
        // the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        TextView hint = new TextView(this);
        hint.setText("Arahkan kamera ke barcode / QR code");
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0x88000000);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(16, 24, 16, 24);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // The camera waits for surfaceCreated, since the preview needs a surface.
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the surface outlived the pause, surfaceCreated does not fire again, so the camera
        // is reopened here; on first start holder is still null.
        if (holder != null) openCamera();
    }

    @Override
    protected void onPause() {
        // Released on every pause, since only one client can hold the camera.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        closeCamera();
    }

    private void openCamera() {
        // Stops a second open when both onResume and surfaceCreated try, and any reopen after a
        // result.
        if (camera != null || done) return;
        try {
            // Without a back camera, camera 0 and 90 degrees are used; otherwise the first back
            // camera and its sensor orientation, which equals the display rotation because the
            // screen stays in portrait.
            int id = 0;
            int orientation = 90;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    orientation = info.orientation;
                    break;
                }
            }
            camera = Camera.open(id);
            camera.setDisplayOrientation(orientation);
            Camera.Parameters params = camera.getParameters();
            List<String> focus = params.getSupportedFocusModes();
            // Continuous focus only where the camera lists it; otherwise the default focus mode
            // stays.
            if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setPreviewDisplay(holder);
            // Only the next frame is delivered; onPreviewFrame arms it again after a miss, so
            // decodes never overlap.
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            closeCamera();
            Toast.makeText(this, "Kamera tidak bisa dibuka", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (camera == null) return;
        // The callback is cleared before stopping, so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Decodes one frame; on a miss the next frame is requested. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || cam == null) return;
        // The preview format is left at its default, NV21, whose first width*height bytes are the
        // luminance plane decode reads.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null) {
            // camera is null when it was closed between frames; then nothing is armed, and the
            // next open arms a new callback.
            if (camera != null) camera.setOneShotPreviewCallback(this);
            return;
        }
        done = true;
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
        finish();
    }

    /**
     * Reads a code from the luminance plane of an NV21 frame, as it comes and turned a quarter,
     * so 1D barcodes are read in either orientation. Returns null when none is found.
     */
    String decode(byte[] data, int width, int height) {
        // Pass 0 reads the frame as delivered, pass 1 the frame turned a quarter; each miss resets
        // the reader.
        for (int pass = 0; pass < 2; pass++) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))))
                        .getText();
            } catch (ReaderException e) {
                reader.reset();
            }
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                // Turns the luminance plane clockwise: pixel (x, y) of a W by H frame lands at row
                // x, column H-1-y of a frame H wide. With W=4 and H=2, pixel (0, 0) goes to index
                // 0*2+1 = 1.
                for (int x = 0; x < width; x++) turned[x * height + height - 1 - y] = data[y * width + x];
            }
            data = turned;
            // Width and height swap so the second pass describes the turned layout.
            int w = width;
            width = height;
            height = w;
        }
        return null;
    }
}
