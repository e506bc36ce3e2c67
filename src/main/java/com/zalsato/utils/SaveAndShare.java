package com.zalsato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a receipt image as PNG in the app's own pictures folder and offers it to other apps
 * through the share sheet. The file is handed out as a content Uri of the app's FileProvider.
 */
public class SaveAndShare {
    /** The provider's authority as the manifest declares it (not derived from the application id). */
    static final String AUTHORITY = "com.zalsato.fileprovider";

    /**
     * Writes bitmap to name + ".png" (overwriting an earlier one of the same name) and opens the
     * chooser for it. subject and text, when not null, go along as the share's subject and text.
     */
    public static void save(Context context, Bitmap bitmap, String name, String subject, String text) {
        if (bitmap == null) return;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getFilesDir();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(context, "Gagal menyimpan gambar", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        if (subject != null) share.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) share.putExtra(Intent.EXTRA_TEXT, text);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(share, "Bagikan Struk");
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
