// Stand-in written for this project, replacing Firebase Instance ID (com.google.firebase:firebase-iid).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Gives this install one random id and token, made on first use and kept in the application's
 * private prefs across starts.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context c;
        try {
            c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            c = null;
        }
        if (c == null) return Tasks.forException(new IllegalStateException("No application context"));
        SharedPreferences p = c.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String id = p.getString("id", null), token = p.getString("token", null);
        if (id == null || token == null) {
            id = random(22);
            token = id + ":" + random(64);
            p.edit().putString("id", id).putString("token", token).apply();
        }
        final String i = id, t = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return i;
            }

            @Override
            public String getToken() {
                return t;
            }
        });
    }

    private static String random(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(chars.charAt(r.nextInt(chars.length())));
        return sb.toString();
    }
}
