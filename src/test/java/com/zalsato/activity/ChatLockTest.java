package com.zalsato.activity;

import static com.zalsato.activity.ChatRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beautycoder.pflockscreen.viewmodels.PFPinCodeViewModel;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.material.navigation.NavigationView;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.login.LoginActivity;
import com.zalsato.utils.PreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.eldarix.chatui.ChatView;

/**
 * The chat lock on the Chat tab's path: set in the drawer, asked for by the tab, cleared in the
 * chat, and "Lupa KODE" wiping the chat. ActivityLockTest covers wrong and mismatched codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLockTest {
    /** The chat the new code opened. */
    private ChatActivity first;

    /** Drawer "nav_lock": the PIN length taken down from 6 by this many taps, then AKTIF. */
    private static void lockChat(ActivityMain home, int shorter) {
        NavigationView nav = home.findViewById(R.id.draw_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_lock).isEnabled());
        nav.getMenu().performIdentifierAction(R.id.nav_lock, 0);
        Dialog d = dialog();
        ElegantNumberButton length = d.findViewById(R.id.counter_lock);
        for (int i = 0; i < shorter; i++) click(length.getChildAt(0));
        click(d.findViewById(R.id.aktif));
    }

    /** Taps the lock screen's keys; returns the lock screen's title afterwards. */
    private static String keys(ActivityLock lock, String keys) {
        View pad = lock.getSupportFragmentManager().findFragmentById(R.id.container_view).requireView();
        for (char k : keys.toCharArray()) click(key(pad, String.valueOf(k)));
        return ((TextView) ((ViewGroup) pad).getChildAt(0)).getText().toString();
    }

    private static View key(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = key(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Sets the lock in the drawer and creates its code 1357 through the Chat tab. */
    private ActivityMain lockedSession() throws Exception {
        ActivityMain home = AppSession.login(AppSession.newReseller(200000));
        lockChat(home, 2);
        assertEquals("LockChat sudah aktif, silahkan ke menu chat untuk membuat PIN-nya", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesSettings.getSwitch(home));
        assertEquals(4, PreferencesSettings.getLock(home));

        ActivityLock lock = openLock(home);
        assertEquals("Buat KODE PIN", keys(lock, ""));
        assertEquals("Masukkan KODE kembali", keys(lock, "1357"));
        keys(lock, "1357");
        assertFalse(PreferencesSettings.getCode(home).isEmpty());
        first = next(lock, ChatActivity.class);
        return home;
    }

    @Test
    public void drawerLockGuardsTheChatUntilItIsCleared() throws Exception {
        ActivityMain home = lockedSession();

        ActivityLock lock = openLock(home);
        assertEquals("Buka dengan KODE PIN", keys(lock, ""));
        assertNull(shadowOf(lock).peekNextStartedActivity());
        keys(lock, "1357");
        ChatActivity chat = next(lock, ChatActivity.class);

        // "Hapus Kunci" shows while the lock is on, and turns it off.
        Toolbar bar = chat.findViewById(R.id.toolbar_chat);
        assertTrue(bar.getMenu().findItem(R.id.clear_lock).isVisible());
        shadowOf(chat).clickMenuItem(R.id.clear_lock);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(PreferencesSettings.getSwitch(home));
        assertTrue(PreferencesSettings.getCode(home).isEmpty());
        // The chat now opens without the lock.
        openChat(home);
    }

    @Test
    public void lupaKodeWipesTheChatAndTheLockKey() throws Exception {
        ActivityMain home = lockedSession();
        assertNotNull(reply(first.findViewById(R.id.chat_view), "INFO SALDO"));

        ActivityLock lock = openLock(home);
        click(key(lock.getSupportFragmentManager().findFragmentById(R.id.container_view).requireView(), "Lupa KODE"));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);

        // (ActivityLockTest checks the code, switch, login and PIN it clears, and the LoginActivity.)
        assertEquals(LoginActivity.class.getName(), started(lock).getComponent().getClassName());
        assertFalse(new PFPinCodeViewModel().isPinCodeEncryptionKeyExist().getValue().getResult());
        // The chat history is gone too.
        ChatView chat = openChat(home).findViewById(R.id.chat_view);
        assertTrue(empty(chat));
    }
}
