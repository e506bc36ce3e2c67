/*
 * Checks that Home's KIOS grid entry is refused at a saldo of 49,999 and opens the shop at 50,000.
 * The saldo is written with Util.saveSaldo in the same text form the balance reply stores, and the
 * static ActivityMain.mContact is set by hand so the screen counts as logged in; the @After method
 * clears it again.
 */
package com.zalsato.activity;

import static com.zalsato.activity.KiosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talvorio.xmppsdk.models.Contact;
import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's KIOS grid entry opens the shop only with a saldo of at least 50 000. */
@RunWith(RobolectricTestRunner.class)
public class KiosHomeTest {

    @After
    public void logout() {
        // mContact is static and outlives the test, so clearing it keeps later tests logged out.
        ActivityMain.mContact = null;
    }

    @Test
    public void kiosOpensOnlyWithASaldoOf50000() {
        ActivityMain home = start(ActivityMain.class, null);
        // Logged in, with the saldo stored as the balance reply stores it.
        ActivityMain.mContact = new Contact("agen", "center@localhost");
        Util.saveSaldo(home, "Rp 49.999");
        // The KIOS cell is found by its label in the hexa_rcv2 grid, and its icon is tapped.
        View kios = row(root(home), R.id.hexa_rcv2, R.id.tv_1, "KIOS").findViewById(R.id.iv_1);
        click(kios);
        assertEquals("MAAF FITUR INI TIDAK DAPAT DIGUNAKAN\nMINIMAL SALDO BERLAKU", ShadowToast.getTextOfLatestToast());
        // On refusal no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        Util.saveSaldo(home, "Rp 50.000");
        click(kios);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityKiosMain.class.getName(), next.getComponent().getClassName());
        assertEquals("KIOS", next.getStringExtra("REMARK"));
    }
}
