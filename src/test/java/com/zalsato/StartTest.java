/*
 * Starts the app as the launcher does. SplashActivity shows the version text, and within 400 ms of
 * main-looper time it starts ActivityMain. Home, built from that intent without a login, shows its
 * login button on screen, while the balance text is hidden and the balance area, meow, is GONE.
 */
package com.zalsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalsato.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: the launcher's splash shows the version and opens Home, which offers the login and no balance. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithItsLoginButton() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView version = splash.findViewById(R.id.splash_version);
        // The exact two-line text: version, a newline, then the build number.
        assertEquals("Versi : 3.2\nBuild : 55", version.getText().toString());
        // The splash starts ActivityMain only after a delay, so the test idles 400 ms of looper
        // time before reading the intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, next).setup();
        // A second of idling lets Home finish its start-up work before its views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityMain home = main.get();
        View login = home.findViewById(R.id.login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.isShown());
        assertFalse(home.findViewById(R.id.saldo_tv).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.meow).getVisibility());
    }
}
