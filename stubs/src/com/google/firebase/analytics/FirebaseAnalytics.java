/*
 * Stand-in written for this project, replacing Firebase Analytics (com.google.firebase:firebase-analytics).
 * The served library brings the real firebase-iid, which would put a second FirebaseInstanceId on
 * the class path beside the stand-in in com.google.firebase.iid, and its servers can't be reached
 * here. The app only calls getInstance(context) and reads nothing back, so this records nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
