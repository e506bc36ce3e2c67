/*
 * Follows the app from the operator configuration to logout under Robolectric, against the local
 * XMPP server and the center. Tests read the configuration through AppSession.openLogin, type
 * refused logins and follow ActivityMain back to LoginActivity, and log new resellers in through
 * AppSession.login before checking Home. Two tests rewrite the configuration through
 * AppSession.useConfig, which repoints the firestore.json system property at a temporary file. The
 * field keeps the original path and the @After method puts it back, so later tests see the
 * unchanged file. The balance test edits the reseller's record on the shared Center, so the next
 * balance check returns the new figures.
 */
package com.zalsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.irozon.sneaker.Sneaker;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.zalsato.login.LoginActivity;
import com.zalsato.model.XmppSetup;
import com.zalsato.utils.Setup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import center.Center;

/** The configuration load, the login's refusals, Home after a login with its ads and balance area, and the drawer's logout and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Read when the test instance is built, before any test body can repoint the property.
     */
    private final String config = System.getProperty("firestore.json");

    @After
    public void restoreConfig() {
        System.setProperty("firestore.json", config);
    }

    @Test
    public void loginScreenLoadsTheOperatorConfiguration() {
        // openLogin returns once the sign-in button has a click listener, by which point the
        // configuration has been read.
        LoginActivity login = AppSession.openLogin();
        XmppSetup setup = Setup.getXmppSetup(login);
        assertEquals("127.0.0.1", setup.getHost());
        assertEquals("center@localhost", setup.getNamaServer());
        PowerSpinnerView domains = login.findViewById(R.id.sp_domain);
        // The first domain entry is selected by default and shows as "Localhost".
        assertEquals(0, domains.getSelectedIndex());
        assertEquals("Localhost", domains.getText().toString());
    }

    @Test
    public void wrongOrShortPasswordIsRefused() throws Exception {
        String user = AppSession.newReseller(1000);
        LoginActivity login = AppSession.openLogin();
        // "abc" is refused on the login screen itself: typeLogin returns no intent, and the
        // password field carries the invalid-password error.
        assertEquals(null, AppSession.typeLogin(login, user, "abc"));
        assertEquals(login.getString(R.string.error_invalid_password),
                ((TextView) login.findViewById(R.id.passlogin)).getError().toString());

        // "salah123" passes the local check, so an ActivityMain starts and tries the login at the
        // server.
        Intent main = AppSession.typeLogin(login, user, "salah123");
        ActivityMain first = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        // After the server's refusal, ActivityMain starts LoginActivity; the 15-second limit
        // covers that round trip.
        assertTrue(AppSession.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 15000));
        Intent back = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Building LoginActivity from that intent makes it show the toast, whose text must contain
        // "Invalid".
        Robolectric.buildActivity(LoginActivity.class, back).setup();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Invalid"));
    }

    @Test
    public void homeFollowsTheConfigurationAndTheDrawerLogsOut() throws Exception {
        // A 40 by 20 PNG is written to a temporary file and used for both ad images through its
        // absolute path.
        File png = File.createTempFile("iklan", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject json = AppSession.config();
        JSONObject setup = json.getJSONObject("setup");
        // url1 and url2 name the image file, and url6 carries the broadcast text that Home must
        // show.
        setup.getJSONObject("iklan").put("url1", png.getAbsolutePath()).put("url2", png.getAbsolutePath())
                .put("url6", "Promo akhir tahun");
        // With pulsa switched off, the grid must list no "Pulsa" entry.
        setup.getJSONObject("menu").put("pulsa", false);
        // Layout "0" pulls each item under the row above by its own margins.
        setup.getJSONObject("grid").put("grid", "0");
        // The configuration is swapped before the login, so Home reads the changed copy.
        AppSession.useConfig(json);

        ActivityMain home = AppSession.login(AppSession.newReseller(200000));
        // Both ads load into pages of their own height, and the slider moves on after 9 seconds.
        ViewGroup slider = home.findViewById(R.id.imageSlider);
        ViewPager pages = (ViewPager) slider.getChildAt(0);
        // The slider must hold exactly two pages, each with a loaded drawable, within 10 seconds.
        assertTrue(AppSession.waitFor(() -> pages.getChildCount() == 2
                && ((ImageView) pages.getChildAt(0)).getDrawable() != null
                && ((ImageView) pages.getChildAt(1)).getDrawable() != null, 10000));
        assertTrue(slider.isShown() && pages.getChildAt(0).getHeight() > 0);
        int first = pages.getCurrentItem();
        // Ten seconds of main-looper time covers the 9-second slide interval, so the current page
        // must have changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(first, pages.getCurrentItem());
        assertTrue(AppSession.text(home, R.id.broadcast).startsWith("Promo akhir tahun"));
        RecyclerView grid = home.findViewById(R.id.hexa_rcv2);
        List<String> menus = new ArrayList<>();
        // Each grid entry is created and bound through the adapter by hand, so its label can be
        // read from tv_1 without laying out the list.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
            grid.getAdapter().bindViewHolder(holder, i);
            menus.add(((TextView) holder.itemView.findViewById(R.id.tv_1)).getText().toString());
        }
        assertTrue(menus.toString(), menus.contains("Data") && menus.contains("Pln"));
        assertFalse(menus.toString(), menus.contains("Pulsa"));

        NavigationView drawer = home.findViewById(R.id.draw_view);
        // The settings item starts SettingsActivity; Robolectric only records the intent, so the
        // test builds that screen itself.
        drawer.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.findViewById(android.R.id.content));

        // Logout must hide the balance area, meow, within 3 seconds, set it to GONE and show the
        // login button again.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AppSession.waitFor(() -> home.findViewById(R.id.meow).getVisibility() != View.VISIBLE, 3000);
        assertEquals(View.GONE, home.findViewById(R.id.meow).getVisibility());
        assertTrue(home.findViewById(R.id.login).isShown());
    }

    @Test
    public void balanceAreaReplacesTheLoginAndItsTapAsksTheCenter() throws Exception {
        String user = AppSession.newReseller(200000);
        ActivityMain home = AppSession.login(user);
        // After a login, the login button is gone and the balance text shows with a real height,
        // while the commission line stays hidden.
        assertFalse(home.findViewById(R.id.login).isShown());
        TextView saldo = home.findViewById(R.id.saldo_tv);
        assertTrue(saldo.isShown() && saldo.getHeight() > 0);
        assertFalse(home.findViewById(R.id.komisi_tv).isShown());
        // Each of the five action buttons must be on screen, labelled and laid out with a width.
        for (int id : new int[]{R.id.topup, R.id.downline, R.id.qr, R.id.poin, R.id.agen}) {
            TextView button = home.findViewById(id);
            assertTrue(button.isShown() && button.getText().length() > 0 && button.getWidth() > 0);
        }
        ImageView bell = home.findViewById(R.id.notif);
        assertTrue(bell.isShown() && bell.getDrawable() != null && bell.getWidth() > 0);

        // A tap on the balance sends the balance check; the center's answer shows there.
        Center.Reseller me = AppSession.center().getReseller(user);
        // The center answers from this record, so the next balance reply carries 175000 and a
        // commission of 2500.
        me.balance = 175000;
        me.commission = 2500;
        ((View) saldo.getParent()).performClick();
        // The reply first appears as a sneaker notice with dots between the thousands, "Rp
        // 175.000".
        Steps.sneaker(home, "Rp 175.000");
        View notice = home.getWindow().getDecorView().findViewWithTag(Sneaker.class);
        assertEquals(notice.findViewById(R.id.sneaker), notice.findViewById(R.id.message).getParent());
        // Stripping every non-digit turns a text such as "Rp 175.000" into "175000" for the
        // comparison.
        assertTrue(AppSession.waitFor(() -> saldo.getText().toString().replaceAll("\\D", "").equals("175000"), 10000));
        // Once a reply that carries a commission has arrived, the commission line shows.
        assertTrue(home.findViewById(R.id.komisi_tv).isShown());
    }

    @Test
    public void aDestroyedHomeNoLongerFollowsTheConfiguration() throws Exception {
        // No login runs in this test, so the helper singletons are cleared here to follow the
        // fresh application.
        AppSession.resetDatabases();
        ActivityController<ActivityMain> home = Robolectric.buildActivity(ActivityMain.class).setup();
        // Two seconds of idling let Home read the configuration before the ticket code is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String kode = Setup.geTopup(home.get()).getKodeTiket();
        assertNotNull(kode);
        // Home is paused, stopped and destroyed before the configuration changes.
        home.pause().stop().destroy();

        JSONObject json = AppSession.config();
        // Appending "X" makes the ticket code differ, so a Home still listening would store the
        // new value.
        json.getJSONObject("setup").getJSONObject("tiket").put("kodeTiket", kode + "X");
        AppSession.useConfig(json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 more seconds of idling, the stored code must still be the old one.
        assertEquals(kode, Setup.geTopup(home.get()).getKodeTiket());
    }
}
