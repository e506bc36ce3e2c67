/*
 * Shows the app's version, then opens ActivityMain after a 300 ms delay. onCreate fills the
 * version label and reaches openMain whatever the XMPP connection check returns or throws.
 * openMain posts the launch task on a main-thread Handler, and onDestroy and onBackPressed remove
 * that task so leaving the screen early cancels the launch.
 */
package com.zalsato.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talvorio.xmppsdk.xmpp.XMPPClient;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    FirebaseFirestore db;

    int badgeCount = 1;
    ImageView logo;
    String name;
    TextView splash_version;
    private Handler handler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Runs on the main Looper once the delay ends: it hides the BaseActivity progress dialog and
     * starts ActivityMain with the extras back=false and FROM=true.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            hideProgressDialog();
            Intent mainIntent = new Intent(SplashActivity.this, ActivityMain.class);
            mainIntent.putExtra("back", false);
            mainIntent.putExtra("FROM", true);
            startActivity(mainIntent);
            handler.removeCallbacks(task);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FirebaseFirestore.getInstance();
        setContentView(R.layout.activity_splash);
        splash_version = findViewById(R.id.splash_version);
        logo = findViewById(R.id.logo);
        getVer();
        // Both the not-connected branch and any exception from the XMPP client lead to
        // getXmppSetup, which only calls openMain, so the main screen opens on every path.
        try {
            XMPPClient.getInstance();
            if (XMPPClient.connected())
                openMain();
            else
                getXmppSetup();
        } catch (Exception e) {
            getXmppSetup();
        }
    }

    private void getXmppSetup() {
        openMain();
    }

    private void openMain() {
        handler.postDelayed(task, 300);
    }

    /**
     * Builds the label from versionName and versionCode, e.g. "1.4" and 12 give "Versi :
     * 1.4\nBuild : 12"; if the package lookup fails, the label is set to an empty string instead.
     */
    private void getVer() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            name = pInfo.packageName;
            int verCode = pInfo.versionCode;
            splash_version.setText("Versi : " + version + "\nBuild : " + verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            splash_version.setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(task);
        super.onBackPressed();
        finish();
    }

}
