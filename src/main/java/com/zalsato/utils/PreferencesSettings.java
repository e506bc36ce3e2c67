/*
 * Stores small app settings in four separate private SharedPreferences files: a receipt logo
 * string, a code string, an integer lock value and a boolean switch. Saves use apply, which
 * updates the in-memory values at once and writes to disk in the background, so a get right after
 * a save sees the new value. Getters return fixed defaults when nothing is stored.
 */
package com.zalsato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesSettings {

    private static final String PREF_FILE = "settings_pref";
    private static final String LOGO_FILE = "settings_logo";
    private static final String LOCK_FILE = "settings_lock";
    private static final String SWITCH_FILE = "settings_switch";

    public static void saveLogoStruk(Context context, String code_logo) {
        SharedPreferences preferences = context.getSharedPreferences(LOGO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("logo", code_logo);
        editor.apply();
    }

    public static String getLogoStruk(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOGO_FILE, Context.MODE_PRIVATE);
        return prefs.getString("logo", "");
    }


    /**
     * True only when a non-empty logo string is stored in the same file that getLogoStruk reads; a
     * stored empty string counts as no logo.
     */
    public static boolean getLogoToko(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOGO_FILE, Context.MODE_PRIVATE);
        String logo = prefs.getString("logo", "");
        return !TextUtils.isEmpty(logo);
    }

    public static void saveToPref(Context context, String code) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("code", code);
        editor.apply();
    }

    public static String getCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getString("code", "");
    }

    public static void saveLock(Context context, int lock) {
        SharedPreferences preferences = context.getSharedPreferences(LOCK_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lock", lock);
        editor.apply();
    }

    public static int getLock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCK_FILE, Context.MODE_PRIVATE);
        // Returns 6 when no lock value has been saved.
        return prefs.getInt("lock", 6);
    }

    /**
     * Clears every key in the code file, not just code, and leaves the logo, lock and switch files
     * intact; getCode then returns an empty string.
     */
    public static void cleanCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

    }

    public static boolean getSwitch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE);
        // Defaults to false when never saved.
        return prefs.getBoolean("switch", false);
    }

    public static void saveSwitch(Context context, boolean sw) {
        SharedPreferences preferences = context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("switch", sw);
        editor.apply();
    }

}
