// Stand-in written for this project, replacing the PFLockScreen library (com.beautycoder.pflockscreen).
package com.beautycoder.pflockscreen.viewmodels;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.beautycoder.pflockscreen.security.PFResult;
import com.beautycoder.pflockscreen.security.PFSecurityError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * PIN codes are never kept in plain text: a code is encoded as "salt:hash", the hash being SHA-256
 * over a secret key of this install, a random salt and the code. The key lives in private prefs and
 * is made with the first code; deleting it makes every encoded code invalid.
 */
public class PFPinCodeViewModel extends ViewModel {

    private static final String PREFS = "pf_lockscreen", KEY = "key";
    private static final SecureRandom RANDOM = new SecureRandom();

    public LiveData<PFResult<Boolean>> isPinCodeEncryptionKeyExist() {
        Context c = app();
        return new MutableLiveData<>(c == null ? new PFResult<>(new PFSecurityError("No context", 0))
                : new PFResult<>(prefs(c).contains(KEY)));
    }

    public LiveData<PFResult<Boolean>> delete() {
        Context c = app();
        if (c == null) return new MutableLiveData<>(new PFResult<>(new PFSecurityError("No context", 0)));
        return new MutableLiveData<>(new PFResult<>(prefs(c).edit().remove(KEY).commit()));
    }

    /** Encodes pin, creating the key if there is none yet. */
    public String encodePin(Context context, String pin) {
        SharedPreferences p = prefs(context);
        String key = p.getString(KEY, null);
        if (key == null) {
            key = hex(random(32));
            p.edit().putString(KEY, key).commit();
        }
        String salt = hex(random(16));
        return salt + ":" + hash(key, salt, pin);
    }

    /** True when pin is the code that gave encoded. */
    public boolean checkPin(Context context, String encoded, String pin) {
        String key = prefs(context).getString(KEY, null);
        int i = encoded == null ? -1 : encoded.indexOf(':');
        if (key == null || i < 0) return false;
        return MessageDigest.isEqual(encoded.substring(i + 1).getBytes(StandardCharsets.UTF_8),
                hash(key, encoded.substring(0, i), pin).getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String key, String salt, String pin) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((key + ":" + salt + ":" + pin).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
