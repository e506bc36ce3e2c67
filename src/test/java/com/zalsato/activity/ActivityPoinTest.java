/*
 * Tests the home screen's points button and ActivityPoin against the center that AppSession
 * provides. The first test saves the point switch as off and then on, and checks the button's
 * visibility for each value. The second test sets the reseller's points on the center and checks
 * the screen before and after a refresh. It then redeems the same prize twice, first with a wrong
 * PIN and then with the real one, checking the result dialog and the points left.
 */
package com.zalsato.activity;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.model.PoinHadiah;
import com.zalsato.utils.Setup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import center.Center;

/** Home's points screen: the point balance, the prize list and redeeming a prize at the center. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPoinTest {

    @Test
    public void pointsButtonShowsOnlyWhenSwitchedOn() {
        String config = System.getProperty("firestore.json");
        // The stored setting alone, without the operator configuration overwriting it.
        System.setProperty("firestore.json", "/nonexistent/firestore.json");
        try {
            for (boolean on : new boolean[]{false, true}) {
                PoinHadiah poin = new PoinHadiah();
                poin.setSwitchPoin(on);
                Setup.savePoin(RuntimeEnvironment.getApplication(), poin);
                ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
                // The condition never holds, so this only waits 500 ms for the activity's startup
                // work.
                AppSession.waitFor(() -> false, 500);
                assertEquals(on ? View.VISIBLE : View.GONE, home.findViewById(R.id.poin).getVisibility());
            }
        } finally {
            System.setProperty("firestore.json", config);
        }
    }

    private static Dialog redeem(ActivityPoin screen, String pin) {
        screen.findViewById(R.id.refresh_hadiah).performClick();
        RecyclerView grid = screen.findViewById(R.id.grid_poin);
        // Waits up to 10 s for the refreshed prize list to hold three items.
        assertTrue(AppSession.waitFor(() -> grid.getAdapter().getItemCount() == 3, 10000));
        // Index 1 is the second prize, "SALDO 50.000" for 50 points.
        View prize = row(grid, 1);
        assertEquals("SALDO 50.000", text(prize, R.id.nama_hadiah));
        assertEquals("50 poin", text(prize, R.id.poin_hadiah));
        prize.findViewById(R.id.tukar).performClick();
        Dialog ask = dialog();
        type(ask, R.id.pin, pin);
        ask.findViewById(R.id.kirim).performClick();
        // Waits until a result dialog is shown with a non-empty message; the dialog is read again
        // after the wait because it may be replaced.
        AppSession.waitFor(() -> dialogOn(screen) != null && !text(dialogOn(screen), R.id.pesan).isEmpty(), 10000);
        return dialogOn(screen);
    }

    @Test
    public void refreshListAndRedeemAPrize() throws Exception {
        String user = AppSession.newReseller(100000);
        Center.Reseller me = AppSession.center().getReseller(user);
        // Points are set directly on the center's reseller record, not through the app.
        me.points = 60;
        ActivityMain home = AppSession.login(user);
        ActivityPoin screen = open(home, home.findViewById(R.id.poin), ActivityPoin.class);
        assertEquals("60", AppSession.text(screen, R.id.poin));

        // Changed only at the center, so the screen shows 70 only after refresh_point is tapped.
        me.points = 70;
        screen.findViewById(R.id.refresh_point).performClick();
        assertTrue(AppSession.waitFor(() -> AppSession.text(screen, R.id.poin).equals("70"), 10000));

        Dialog refused = redeem(screen, "9999");
        assertEquals("TukarPoin Gagal", text(refused, R.id.tv_ket));
        assertTrue(text(refused, R.id.pesan), text(refused, R.id.pesan).contains("PIN salah"));
        refused.findViewById(R.id.close).performClick();
        // A refused redeem leaves the points at 70.
        assertEquals(70, me.points);

        Dialog done = redeem(screen, AppSession.PIN);
        assertEquals("TukarPoin Sukses", text(done, R.id.tv_ket));
        assertTrue(text(done, R.id.pesan), text(done, R.id.pesan).startsWith("TUKAR POIN SUKSES H02"));
        // 70 minus the prize's 50 points leaves 20.
        assertEquals(20, me.points);
    }
}
