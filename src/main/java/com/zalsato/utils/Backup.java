/*
 * Copies the app's SQLite database file, in either direction, between its private database path
 * and a BissBackup folder on external storage. Both exportDB and importDB first check permission
 * to write external storage. Without it they only trigger a permission request and return, so the
 * caller has to invoke them again once it is granted. With permission they close the shared
 * DBHandler instance and copy the whole file through FileChannels. They report the outcome with a
 * Toast, and isAskAgain set to true suppresses the success message.
 */
package com.zalsato.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zalsato.database.DBHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Backup {

    public static void exportDB(Activity activity, String namaDB, boolean isAskAgain) {
        if (checkPermissionForExternalStorage(activity)) {
            DBHandler dbSqlite = DBHandler.getInstance(activity);
            // The shared handle is closed before the file is read, so this instance holds no open
            // connection to it during the copy.
            dbSqlite.close();
            try {
                File sd = new File(Environment.getExternalStorageDirectory() + File.separator + "BissBackup");
                boolean success = true;
                // The folder is created only when absent; if mkdirs fails, success stays false and
                // no copy is attempted.
                if (!sd.exists()) {
                    success = sd.mkdirs();
                }
                File currentDB;
                if (success) {
                    currentDB = activity.getDatabasePath(namaDB).getAbsoluteFile();
                    String destFileName = sd.getPath() + File.separator + namaDB + ".db";
                    File backupDB = new File(destFileName);
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // Copies from position 0 for the source's full length; opening the output
                        // stream has already truncated any earlier backup of the same name.
                        dst.transferFrom(src, 0, src.size());
                    }
                    if (!isAskAgain) {
                        Log.d("DEBUG", "SUKSES di Backup");

                        Toast.makeText(activity, "Data SUKSES di Backup!!",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "Not create folder",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                Toast.makeText(activity,
                        "Database " + namaDB + " Gagal untuk disimpan ke Memory Card!!" +
                                "\n\n" + e, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }else{
            requestPermissionForExternalStorage(activity);

        }
    }

    public static void importDB(Activity activity, String namaDB, boolean isAskAgain) {
        if(checkPermissionForExternalStorage(activity)){
            DBHandler dbSqlite = DBHandler.getInstance(activity);
            dbSqlite.close();
            try {
                File sd = new File(Environment.getExternalStorageDirectory() + File.separator + "BissBackup");
                File currentDB = activity.getDatabasePath(namaDB).getAbsoluteFile();

                // If the folder is not writable, including when it does not exist, nothing is
                // copied and no message is shown.
                if (sd.canWrite()) {

                    String destFileName = sd.getPath() + File.separator + namaDB + ".db";
                    File backupDB = new File(destFileName);
                    // Resources open in order, so a missing backup file throws
                    // FileNotFoundException before the live database file is opened and truncated,
                    // and the catch reports it in a Toast.
                    try (FileChannel src = new FileInputStream(backupDB).getChannel();
                         FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    if (!isAskAgain) {
                        Toast.makeText(activity, "Data SUKSES di Restore!!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(activity,
                        "Database " + namaDB + " Gagal untuk di Restore!!" +
                                "\n\n" + e, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }else{
            requestPermissionForExternalStorage(activity);
        }

    }

    private static void requestPermissionForExternalStorage(Activity activity) {
        // When the system says a rationale should be shown, only a Toast appears and no request is
        // made; otherwise the request goes out with code 2000, which the activity receives in its
        // permission result callback.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);
        }
    }

    private static boolean checkPermissionForExternalStorage(Activity activity) {
        int result = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
