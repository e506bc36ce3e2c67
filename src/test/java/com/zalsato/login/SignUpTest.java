/*
 * Tests the login screen's sign-up paths with Robolectric. They cover the sign-up button's
 * visibility for each stored server name, an XMPP registration followed by the PARALLEL SMS, and
 * the DAFTAR and PARALLEL forms with their validation. phoneApps registers handlers for the SMS
 * and WhatsApp intents before each test, so the forms have something to start. register fills and
 * sends the registration dialog. The second test keeps the success dialog open through a failed
 * re-registration, then uses it to reach the PARALLEL form.
 */
package com.zalsato.login;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.model.XmppSetup;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from the login screen: an XMPP account, DAFTAR to the center and PARALLEL, by SMS or WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void phoneApps() {
        // Registers the SMS package for SENDTO with the smsto scheme, and the WhatsApp package for
        // SEND with no scheme.
        handler("com.android.mms", Intent.ACTION_SENDTO, "smsto");
        handler("com.whatsapp", Intent.ACTION_SEND, null);
    }

    @Test
    public void signUpIsOfferedOnlyOnBissDomains() {
        Context c = RuntimeEnvironment.getApplication();
        // Each pass saves a setup and builds a fresh LoginActivity with the splash extra, so the
        // screen reads the setup just saved. Only the name containing "biss" must show the button.
        for (String server : new String[]{"center@bissnet.id", "center@localhost"}) {
            XmppSetup setup = new XmppSetup();
            setup.setHost("127.0.0.1");
            setup.setResource("Server");
            setup.setNamaServer(server);
            Setup.saveXmppSetup(c, setup);
            // As the relogin and logout paths open it, from the stored setup.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    new Intent(c, LoginActivity.class).putExtra("splash", true)).setup().get();
            // The server name is the assertion message, so a failure names the case.
            assertEquals(server, server.contains("biss") ? View.VISIBLE : View.GONE,
                    login.findViewById(R.id.sign_up_button).getVisibility());
        }
    }

    /** The registration dialog (the sign-up button's), filled and sent. */
    private static Dialog register(LoginActivity login, String user, String pass, String again) {
        login.findViewById(R.id.sign_up_button).performClick();
        Dialog d = dialog();
        type(d, R.id.user_id, user);
        type(d, R.id.pass, pass);
        type(d, R.id.pass2, again);
        // The dialog is returned still open, so a caller can correct a field and press daftar
        // again.
        d.findViewById(R.id.daftar).performClick();
        return d;
    }

    @Test
    public void newAccountIsRegisteredThenParallelSent() throws Exception {
        LoginActivity login = AppSession.openLogin();
        // The nanoTime suffix gives each run its own user id, so registration doesn't hit an id
        // from an earlier run.
        String user = "baru" + System.nanoTime() % 100000000L;
        // On localhost the button is hidden (no "biss" in the name); its handler is the same.
        Dialog form = register(login, user, "rahasia9", "rahasia8");
        // Mismatched passwords put "salah" on the pass field. Correcting pass2 and sending again
        // registers the account.
        assertEquals("salah", error(form, R.id.pass));
        type(form, R.id.pass2, "rahasia9");
        form.findViewById(R.id.daftar).performClick();
        // Waits up to 10 seconds for the success dialog. The stored login user must then be the
        // new id.
        Dialog ok = dialogOn(login, "Buat Akun Sukses", 10000);
        assertEquals(user, Util.getLoginUser(login).getUserName());
        xmppLogin(user, "rahasia9");

        // Registering the same id again fails. waitFor polls for the toast, and the assertion
        // repeats the check so that a timeout shows the actual toast.
        register(login, user, "lainlain1", "lainlain1");
        AppSession.waitFor(() -> "Daftar GAGAL\n\nUser ID sudah terpakai".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Daftar GAGAL\n\nUser ID sudah terpakai", ShadowToast.getTextOfLatestToast());

        // The success dialog from the first registration opens SmsParallel, with the new id
        // prefilled and locked.
        click(ok, Dialog.BUTTON_POSITIVE);
        SmsParallel parallel = opened(login, SmsParallel.class);
        assertEquals(user, AppSession.text(parallel, R.id.email));
        assertFalse(parallel.findViewById(R.id.email).isEnabled());
        parallel.findViewById(R.id.sms).performClick();
        // An empty PIN is refused with "empty". With 4321, the SMS is sent as "PARALLEL
        // id@localhost/resource 4321", and the PIN is stored as the transaction PIN.
        assertEquals("empty", error(parallel, R.id.pin));
        type(parallel, R.id.pin, "4321");
        parallel.findViewById(R.id.sms).performClick();
        Intent sms = shadowOf(parallel).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+6281100000000", sms.getDataString());
        assertEquals("PARALLEL " + user + "@localhost/" + Util.getResource(parallel) + " 4321", sms.getStringExtra("sms_body"));
        assertEquals("4321", Util.getPin(parallel).getPin_trx());
    }

    @Test
    public void daftarAndParallelFormsFromTheLoginScreen() {
        LoginActivity login = AppSession.openLogin();
        SmsDaftar daftar = open(login, login.findViewById(R.id.daftar_baru), SmsDaftar.class);
        // The DAFTAR form shows the owner field. Sending with no name sets the error and starts
        // nothing.
        assertEquals(View.VISIBLE, daftar.findViewById(R.id.pemilik).getVisibility());
        daftar.findViewById(R.id.sms).performClick();
        assertEquals("empty", error(daftar, R.id.nama));
        assertNull(shadowOf(daftar).getNextStartedActivity());
        type(daftar, R.id.nama, "Toko Maju");
        type(daftar, R.id.nama_pemilik, "Budi");
        type(daftar, R.id.nomor_hp, "081234500001");
        type(daftar, R.id.alamat, "Jl. Melati 1");
        type(daftar, R.id.referral, "R0001");
        daftar.findViewById(R.id.sms).performClick();
        Intent sms = shadowOf(daftar).getNextStartedActivity();
        assertEquals("smsto:+6281100000000", sms.getDataString());
        // The fields are joined with # in this order: name, owner, phone, address, referral.
        assertEquals("DAFTAR Toko Maju#Budi#081234500001#Jl. Melati 1#R0001", sms.getStringExtra("sms_body"));

        // With a WhatsApp number the user chooses; WhatsApp gets the text for the center's number.
        XmppSetup setup = Setup.getXmppSetup(login);
        // Once a WhatsApp center number is set, sending offers a choice. The WhatsApp route turns
        // the leading 0 into 62 for the jid. With no referral, the text ends with an empty field
        // after the last #.
        setup.setWa_center("081200000009");
        Setup.saveXmppSetup(login, setup);
        daftar = open(login, login.findViewById(R.id.daftar_baru), SmsDaftar.class);
        type(daftar, R.id.nama, "Toko Maju");
        type(daftar, R.id.nama_pemilik, "Budi");
        type(daftar, R.id.nomor_hp, "081234500001");
        type(daftar, R.id.alamat, "Jl. Melati 1");
        daftar.findViewById(R.id.sms).performClick();
        button(dialog(), "VIA WHATSAPP").performClick();
        Intent wa = shadowOf(daftar).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("6281200000009@s.whatsapp.net", wa.getStringExtra("jid"));
        assertEquals("DAFTAR Toko Maju#Budi#081234500001#Jl. Melati 1#", wa.getStringExtra(Intent.EXTRA_TEXT));

        SmsParallel parallel = open(login, login.findViewById(R.id.daftar_email), SmsParallel.class);
        type(parallel, R.id.email, "agen1@localhost");
        type(parallel, R.id.pin, "1234");
        parallel.findViewById(R.id.sms).performClick();
        // PARALLEL refuses an email that has a domain: the field gets the error and nothing is
        // started.
        assertEquals("Isi Email tanpa domain", error(parallel, R.id.email));
        assertNull(shadowOf(parallel).getNextStartedActivity());
    }
}
