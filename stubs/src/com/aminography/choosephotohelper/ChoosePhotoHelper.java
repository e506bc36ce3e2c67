// Stand-in written for this project, replacing the ChoosePhotoHelper of com.aminography:choosephotohelper.
package com.aminography.choosephotohelper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.aminography.choosephotohelper.callback.ChoosePhotoCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image from the gallery (or remove the current one) and hands the callback
 * the path of a copy of that image in the app's files folder. Picking from the gallery needs no
 * runtime permission and no saved state: the result comes back through onActivityResult with this
 * helper's request code even after the fragment was recreated.
 */
public class ChoosePhotoHelper {

    private static final String TAG = "ChoosePhotoHelper";
    private static final int REQUEST_CODE_PICK = 0x5EC7;

    private final Fragment fragment;
    private final boolean alwaysShowRemoveOption;
    private final ChoosePhotoCallback<String> callback;

    private ChoosePhotoHelper(Fragment fragment, boolean alwaysShowRemoveOption,
                              ChoosePhotoCallback<String> callback) {
        this.fragment = fragment;
        this.alwaysShowRemoveOption = alwaysShowRemoveOption;
        this.callback = callback;
    }

    public static RequestBuilder with(Fragment fragment) {
        return new RequestBuilder(fragment);
    }

    /** Shows the chooser: gallery, plus removal when enabled. */
    public void showChooser() {
        Context context = fragment.requireContext();
        String[] items = alwaysShowRemoveOption
                ? new String[]{"Pilih dari galeri", "Hapus foto"}
                : new String[]{"Pilih dari galeri"};
        new AlertDialog.Builder(context)
                .setTitle("Pilih foto")
                .setItems(items, (dialog, which) -> {
                    if (which == 0) pickFromGallery();
                    else callback.onChoose(null);
                })
                .show();
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_PICK);
        } catch (Exception e) {
            Log.w(TAG, "No image picker available", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) return;
        final Uri uri = data.getData();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            callback.onChoose(uri.getPath());
            return;
        }
        final Context context = fragment.requireContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String path = copyToFiles(context, uri);
            if (path != null) main.post(() -> callback.onChoose(path));
        }).start();
    }

    /** Nothing to do: the gallery needs no runtime permission. Kept for the callers' forwarding. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Nothing to save: see the class comment. Kept for the callers' forwarding. */
    public void onSaveInstanceState(Bundle outState) {
    }

    private static String copyToFiles(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File dir = new File(context.getFilesDir(), "photos");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, "photo_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "Could not copy " + uri, e);
            file.delete();
            return null;
        }
    }

    /** First step of the builder: chooses the result type. */
    public static class RequestBuilder {
        private final Fragment fragment;

        RequestBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public FilePathBuilder asFilePath() {
            return new FilePathBuilder(fragment);
        }
    }

    /** Builds a helper that delivers file paths. */
    public static class FilePathBuilder {
        private final Fragment fragment;
        private boolean alwaysShowRemoveOption;

        FilePathBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        /** Accepts the saved state of an earlier helper; this helper keeps none (see class comment). */
        public FilePathBuilder withState(Bundle state) {
            return this;
        }

        public FilePathBuilder alwaysShowRemoveOption(boolean show) {
            alwaysShowRemoveOption = show;
            return this;
        }

        public ChoosePhotoHelper build(ChoosePhotoCallback<String> callback) {
            return new ChoosePhotoHelper(fragment, alwaysShowRemoveOption, callback);
        }
    }
}
