/*
 * Drives ActivityLock's PIN keypad with Robolectric. The setup stores the lock switch on with a
 * length of 4 and initializes the chat SDK, so each screen opened asks for four digits. The open
 * helper starts the lock screen for a contact. The type helper finds each digit button by its
 * label in the fragment's view tree and clicks it. chatStarted accepts a started intent only when
 * it targets ChatActivity. The first test creates a code, which must be entered twice the same,
 * and then unlocks with it. The second checks that "Lupa KODE" clears the lock and the login and
 * goes to LoginActivity.
 */
package com.zalsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talvorio.xmppsdk.models.FriendContact;
import com.talvorio.xmppsdk.xmpp.XMPPClient;
import com.zalsato.R;
import com.zalsato.login.LoginActivity;
import com.zalsato.utils.LoginUser;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat PIN lock: a code is created, opens the chat, and a wrong one does not. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void lockOnWithFourDigits() {
        // What ActivityMain.lockChat stores; the SDK is set up but needs no login to open a chat.
        PreferencesSettings.saveSwitch(app, true);
        PreferencesSettings.saveLock(app, 4);
        // The domain is set before init; contact ids below use the same "localhost" domain.
        XMPPClient.setDomain("localhost");
        XMPPClient.init(app);
    }

    private ActivityLock open() {
        // The CONTACT extra is checked below to reach the chat's intent unchanged.
        Intent intent = new Intent(app, ActivityLock.class)
                .putExtra("CONTACT", new FriendContact("me", "center@localhost"))
                .putExtra("REMARK", "CHAT TRANSAKSI");
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, intent).setup().get();
        // Lets the keypad fragment finish its posted setup before its buttons are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return lock;
    }

    private static void type(ActivityLock lock, String digits) {
        View pad = lock.getSupportFragmentManager().findFragmentById(R.id.container_view).getView();
        // key returns null for a label it cannot find, so an unknown digit fails here with a
        // NullPointerException.
        for (char d : digits.toCharArray()) key(pad, String.valueOf(d)).performClick();
        // Runs the lock's posted work (toasts, started activities) once after all the digits have
        // been typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first Button whose text equals the label exactly, or
     * null if there is none.
     */
    private static Button key(View v, String text) {
        if (v instanceof Button && ((TextView) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = key(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Intent chatStarted(ActivityLock lock) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started after the last check.
        Intent next = shadowOf(lock).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(ChatActivity.class.getName()) ? next : null;
    }

    @Test
    public void createdCodeUnlocksTheChatAndAWrongCodeDoesNot() {
        ActivityLock create = open();
        type(create, "1234");
        // A second entry that differs from the first fails validation and stores no code.
        type(create, "5678");
        assertEquals("Code validation error", ShadowToast.getTextOfLatestToast());
        // An empty string means that no code is saved.
        assertEquals("", PreferencesSettings.getCode(app));
        type(create, "1234");
        type(create, "1234");
        assertFalse(PreferencesSettings.getCode(app).isEmpty());
        // A matching second entry saves the code and opens the chat in the same step.
        assertTrue(chatStarted(create) != null);

        // A stored code now exists, so this second screen asks to unlock instead of creating a
        // code.
        ActivityLock auth = open();
        type(auth, "4321");
        assertEquals("Pin failed", ShadowToast.getTextOfLatestToast());
        assertNull(chatStarted(auth));
        type(auth, "1234");
        Intent chat = chatStarted(auth);
        assertEquals("center@localhost",
                ((FriendContact) chat.getSerializableExtra("CONTACT")).contactId);
    }

    @Test
    public void forgottenCodeClearsLockAndLoginAndGoesToLogin() {
        ActivityLock create = open();
        type(create, "2468");
        type(create, "2468");
        // The PIN and the login are saved so the test can show that "Lupa KODE" clears them too.
        Util.savePin(app, "9999");
        LoginUser user = new LoginUser();
        user.setUserName("me");
        user.setPassword("secret");
        Util.saveLoginUser(app, user);

        ActivityLock auth = open();
        key(auth.getSupportFragmentManager().findFragmentById(R.id.container_view).getView(), "Lupa KODE")
                .performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", PreferencesSettings.getCode(app));
        assertFalse(PreferencesSettings.getSwitch(app));
        assertFalse(Util.getLoginName(app));
        assertFalse(Util.getPinB(app));
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is expected to be started with splash set to true.
        assertTrue(next.getBooleanExtra("splash", false));
    }
}
