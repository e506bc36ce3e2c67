/*
 * Builds the settings screen in code: the activity hosts one preference fragment whose screen has
 * two categories, three switches and one seek bar. Each preference reads and writes its key in the
 * default SharedPreferences through the fragment's PreferenceManager, and setDefaultValue supplies
 * the value while a key has nothing stored yet.
 */
package com.zalsato;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

/**
 * The settings screen opened from the drawer. Its values live in the default SharedPreferences:
 * "connect" (auto-connect to the server), "kontak" (contact suggestions on the purchase forms),
 * "ldl" (wait for a split downline list) and "ldl2" (that wait, in seconds, stored as an int).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pengaturan");
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and replacing again would build a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context ctx = getPreferenceManager().getContext();
            // The screen is built in code, so rootKey is not used.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(ctx);
            setPreferenceScreen(screen);

            PreferenceCategory umum = new PreferenceCategory(ctx);
            umum.setTitle("Umum");
            // Every item turns off the reserved icon space, so titles start at the left edge
            // without an empty icon column.
            umum.setIconSpaceReserved(false);
            screen.addPreference(umum);
            umum.addPreference(switchPref(ctx, "connect", "Koneksi Otomatis",
                    "Sambungkan ke server secara otomatis saat aplikasi dibuka", true));
            umum.addPreference(switchPref(ctx, "kontak", "Saran Kontak",
                    "Tampilkan daftar kontak saat mengisi nomor tujuan", false));

            PreferenceCategory downline = new PreferenceCategory(ctx);
            downline.setTitle("List Downline");
            downline.setIconSpaceReserved(false);
            screen.addPreference(downline);
            downline.addPreference(switchPref(ctx, "ldl", "Tunggu Balasan Lengkap",
                    "Tunda tampilan list downline sampai semua pesan balasan diterima", false));

            SeekBarPreference delay = new SeekBarPreference(ctx);
            delay.setKey("ldl2");
            delay.setTitle("Lama Tunggu (detik)");
            // The range is 1 to 10 seconds with a default of 2, stored as an int under "ldl2".
            delay.setMin(1);
            delay.setMax(10);
            delay.setDefaultValue(2);
            delay.setShowSeekBarValue(true);
            delay.setIconSpaceReserved(false);
            downline.addPreference(delay);
            // The seek bar is disabled while the "ldl" switch is off; the key must belong to a
            // preference on this screen.
            delay.setDependency("ldl");
        }

        /**
         * Makes one switch bound to key; def is its value until the user flips it.
         */
        private static SwitchPreferenceCompat switchPref(Context ctx, String key, String title,
                                                         String summary, boolean def) {
            SwitchPreferenceCompat p = new SwitchPreferenceCompat(ctx);
            p.setKey(key);
            p.setTitle(title);
            p.setSummary(summary);
            p.setDefaultValue(def);
            p.setIconSpaceReserved(false);
            return p;
        }
    }
}
