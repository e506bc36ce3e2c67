/*
 * Shared base for activities that provides a lazily built progress dialog, single-instance toasts,
 * alert and banner popups, a PIN prompt that opens KirimActivity, soft-keyboard detection and
 * EasyPermissions handling. Subclasses call these helpers directly. Both showToast and
 * hideProgressDialog close mProgressDialog, so a toast also ends any spinner. Permission results
 * arrive in onRequestPermissionsResult, which hands them to EasyPermissions, which then calls
 * onPermissionsGranted or onPermissionsDenied here. executorService is a fixed pool of ten threads
 * created with each activity instance and shut down in onDestroy.
 */
package com.zalsato.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalsato.R;
import com.zalsato.activity.KirimActivity;
import com.zalsato.utils.Setup;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.irozon.sneaker.Sneaker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    /**
     * Seventeen numeric strings in ascending order, from "1000" to "10000"; they are kept as text
     * and are not parsed anywhere in this class.
     */
    public static final String[] ADMIN_BANK = {
            "1000",
            "1500",
            "2000",
            "2500",
            "3000",
            "3500",
            "4000",
            "4500",
            "5000",
            "5500",
            "6000",
            "6500",
            "7000",
            "7500",
            "8000",
            "9500",
            "10000"

    };
    /**
     * Request codes for activity results and permission requests; RC_CAMERA has the same value,
     * 123, as BaseFragment.RC_CAMERA.
     */
    public static final int CONTACT_PICKER_REQUEST = 991;
    public static final int LAUNCH_SCANNER = 1720;
    public static final int RC_CONTACT = 124;
    public static final int RC_CAMERA = 123;
    /**
     * Stays null until getgaris() fills it with a line of 32 dashes.
     */
    public String garisText;
    /**
     * Ten threads are created for each activity instance; after onDestroy shuts the pool down,
     * further submits are rejected.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Holds the last toast so that showToast can cancel it before showing the next one.
     */
    public Toast toast;
    public int tapRem = 19;
    /**
     * Groups digits by thousands and shows no decimals, so 1234567 becomes 1,234,567 with the
     * default locale's separator, and fractions are rounded to whole numbers.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
    public ArrayList<Map<String, String>> mKontakList = new ArrayList<>();
    /**
     * Built on first use by showProgressDialogSmall and reused after that.
     */
    private ProgressDialog mProgressDialog;

    /**
     * True only if the camera permission is already granted; this does not ask for it.
     */
    public boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(BaseActivity.this, Manifest.permission.CAMERA);
    }


    public boolean hasContactsPermissions() {

        return EasyPermissions.hasPermissions(BaseActivity.this, Manifest.permission.READ_CONTACTS);

    }

    /**
     * Builds the dialog only once, with the custom progress layout on a transparent window, then
     * shows it; the back button can cancel it.
     */
    public void showProgressDialogSmall() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.dialog_progress_fragment);
                    // The size is given in raw pixels, so the dialog looks smaller on denser
                    // screens.
                    Objects.requireNonNull(getWindow()).setLayout(300, 300);
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            };
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown lets tasks already queued finish but accepts no new ones.
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * Watches the first child of the content view and reports only changes in keyboard visibility,
     * not every layout pass; it must be called after setContentView, otherwise parentView is null.
     */
    public void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // 148 dp from Lollipop on, 100 dp on older versions.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the visible frame is smaller than the root view by at least the estimated height
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // At density 2.0 the threshold is 296 px; a 1920 px root with a 1100 px visible
                // frame differs by 820 px, so the keyboard counts as shown.
                boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;

                // alreadyOpen starts false, so the first callback comes only when the keyboard
                // first appears.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, BaseActivity.this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The app settings dialog appears only when a permission was denied with never-ask-again;
        // a plain denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("Butuh Perijinan")
                    .setRationale("App mungkin tidak berjalan sempurna tanpan perijinan\n\nMohon nyalakan perijinan di [Setting] > [Permission]")
                    .build()
                    .show();
        }
    }

    /**
     * Does nothing here; this class takes no action when permissions are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d("TAG", "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d("TAG", "onRationaleDenied:" + requestCode);
    }

    /**
     * Hides the keyboard only when the given activity has a focused view, using its decor view's
     * window token.
     */
    public void hideKeyboard(final Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }


    /**
     * Draws the view, at its current layout, into a new ARGB_8888 bitmap of the given size;
     * anything outside width by height is clipped.
     */
    public Bitmap loadfullBitmapFromView(View v, int width, int height) {
        // Create a bitmap with the desired size
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Create a canvas to draw the view
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, bitmap.getHeight(), paint);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Every type from 1 to 5 shows the same short toast, and any other type shows nothing.
     */
    public void showToasty(String s, int type) {

        switch (type) {
            case 1:
                showToast(s);
                break;
            case 2:
                showToast(s);
                break;
            case 3:
                showToast(s);
                break;
            case 4:
                showToast(s);
                break;
            case 5:
                showToast(s);
                break;

        }
    }

    /**
     * Closes any progress dialog that is showing, then replaces the previous toast so messages do
     * not queue up.
     */
    public void showToast(String toastMsg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Fills garisText with 32 dashes; code that reads garisText gets null until this has run.
     */
    public void getgaris() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append("-");
        }

        garisText = sb.toString();
    }

    /**
     * Shows the message in the dialog_gagal layout; the close button clears the text and dismisses
     * the dialog. The builder and inflater come from ctn, not from this activity.
     */
    public void dialogGagal(Activity ctn, String message) {
        AlertDialog dialog = new AlertDialog.Builder(ctn).create();
        LayoutInflater inflater = ctn.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_gagal, null);
        final TextView pesan = view.findViewById(R.id.pesan);
        pesan.setText(message);
        MaterialButton accept = view.findViewById(R.id.close);
        accept.setOnClickListener(v -> {
            pesan.setText("");
            dialog.dismiss();
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Shows a custom Sneaker banner with the fixed heading New Message; the title argument becomes
     * the body text.
     */
    public void showSneaker(Activity ctn, String title) {
        final Sneaker sneaker = Sneaker.with(ctn);
        final LayoutInflater inflater = ctn.getLayoutInflater();
        // Inflating against the Sneaker view with attachToRoot false gives the layout its parent's
        // layout params and leaves adding it to sneakCustom.
        final View view = inflater.inflate(R.layout.dialog_sneaker, sneaker.getView(), false);
        ConstraintLayout sneakerLayout = view.findViewById(R.id.sneaker);
        final TextView judul = view.findViewById(R.id.title);
        final TextView pesan = view.findViewById(R.id.message);
        sneakerLayout.setBackgroundColor(getResources().getColor(R.color.sneaker));
        judul.setText("New Message");
        pesan.setText(title);
        sneaker.sneakCustom(view);
    }

    /**
     * Same banner as showSneaker, but with the fixed heading SUKSES.
     */
    public void showSneakerSukses(Activity ctn, String pesanSukses) {
        final Sneaker sneaker = Sneaker.with(ctn);
        final LayoutInflater inflater = ctn.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_sneaker, sneaker.getView(), false);
        ConstraintLayout sneakerLayout = view.findViewById(R.id.sneaker);
        final TextView judul = view.findViewById(R.id.title);
        final TextView pesan = view.findViewById(R.id.message);
        sneakerLayout.setBackgroundColor(getResources().getColor(R.color.sneaker));
        judul.setText("SUKSES");
        pesan.setText(pesanSukses);
        sneaker.sneakCustom(view);
    }

    /**
     * Asks for a PIN. A non-empty entry is passed to openTrxKirim and closes the dialog; an empty
     * one marks the field with an error and keeps the dialog open.
     */
    public void dialogTrxPin(String kodeProduk, String nomorTujuan, String harga, String namaProduk) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_pin, null);

        final TextInputEditText pin = view.findViewById(R.id.pin);
        final MaterialButton kirim = view.findViewById(R.id.kirim);
        final MaterialButton batal = view.findViewById(R.id.batal);
        kirim.setOnClickListener(v -> {
            String getPin = pin.getText().toString();
            if (!TextUtils.isEmpty(getPin)) {
                openTrxKirim(kodeProduk, nomorTujuan, getPin, harga, namaProduk);
                dialog.dismiss();
            } else {
                pin.setError("Empty");
            }
        });

        batal.setOnClickListener(v -> dialog.dismiss());

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Starts KirimActivity with the five values under upper-case extra keys, which the receiving
     * screen must read by the same names.
     */
    public void openTrxKirim(String kodeProduk, String nomorTujuan, String pin, String harga, String namaProduk) {
        Intent i = new Intent(this, KirimActivity.class);
        i.putExtra("KODEPRODUK", kodeProduk);
        i.putExtra("NOMORTUJUAN", nomorTujuan);
        i.putExtra("PIN", pin);
        i.putExtra("HARGA", harga);
        i.putExtra("NAMAPRODUK", namaProduk);
        startActivity(i);
    }

    /**
     * Colours ivBackground with the back colour from Setup.getMenu. Any exception, such as a
     * missing view or a colour string that Color.parseColor rejects, is caught and the background
     * stays unchanged.
     */
    public void setBackColor() {
        try {
            String backcolor = Setup.getMenu(this).getBackColor();
            ImageView ivBackground = findViewById(R.id.ivBackground);
            ivBackground.setBackgroundColor(Color.parseColor(backcolor));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Converts dp to pixels by screen density and truncates the result; 16 dp at density 3.0 gives
     * 48.
     */
    public int pxFromDp(final Context context, final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Receives true when the keyboard appears and false when it hides, as detected by
     * setKeyboardVisibilityListener.
     */
    public interface OnKeyboardVisibilityListener {

        void onVisibilityChanged(boolean visible);
    }
}
