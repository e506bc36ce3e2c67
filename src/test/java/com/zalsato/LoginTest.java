/*
 * Logs a new reseller with a balance of 750000 in through AppSession.login, which waits until Home
 * shows a non-empty balance. The test then checks that the balance area is visible and its text
 * contains "750".
 */
package com.zalsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login against the local XMPP server and the center stand-in, and Home after it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginShowsTheBalanceFromTheCenter() throws Exception {
        String user = AppSession.newReseller(750000);
        ActivityMain home = AppSession.login(user);
        assertEquals(View.VISIBLE, home.findViewById(R.id.meow).getVisibility());
        assertTrue(AppSession.text(home, R.id.saldo_tv), AppSession.text(home, R.id.saldo_tv).contains("750"));
    }
}
