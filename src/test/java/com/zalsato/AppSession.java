package com.zalsato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalsato.database.DBDownline;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DBInfo;
import com.zalsato.database.DBKios;
import com.zalsato.database.DBProduk;
import com.zalsato.login.LoginActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.json.JSONObject;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import center.Center;

/**
 * Test fixture: the center stand-in on the local XMPP server (stubs/xmpp-server.sh), resellers with
 * their own accounts, and the app logged in through LoginActivity as a user does it.
 */
public final class AppSession {
    public static final String PASSWORD = "rahasia1";
    public static final String PIN = "1234";
    private static Center center;
    private static int count;

    private AppSession() {
    }

    /** The center, started once per test JVM. */
    public static synchronized Center center() throws Exception {
        if (center == null || !center.isConnected()) {
            // The center's account is (re)set by the server script, whatever an earlier run left.
            Process add = new ProcessBuilder("bash", "stubs/xmpp-server.sh", "add", "center", PASSWORD)
                    .redirectErrorStream(true).start();
            add.getInputStream().readAllBytes();
            add.waitFor();
            // Each test JVM (and Robolectric sandbox) runs its own center on the shared account,
            // answering only the resellers it made.
            center = new Center(null);
            center.resource = "center" + System.nanoTime();
            center.answerUnknown = false;
            center.connect("127.0.0.1", 5222, "localhost", "center", PASSWORD);
        }
        return center;
    }

    /**
     * A new reseller known to the center, with an account on the XMPP server that is already
     * paired with the center (the operator's PARALLEL: each is in the other's roster); returns its
     * user.
     */
    public static String newReseller(long balance) throws Exception {
        String user = "agen" + (System.nanoTime() % 100000000L) + (++count);
        provision(user, PASSWORD, "R" + user.substring(4), balance);
        return user;
    }

    /** Makes the reseller known to the center and pairs its XMPP account (created if missing). */
    public static void provision(String user, String password, String code, long balance) throws Exception {
        center().addReseller(user, code, "Toko " + user, PIN, balance);
        XMPPTCPConnection c = connection();
        try {
            c.connect();
            AccountManager am = AccountManager.getInstance(c);
            am.sensitiveOperationOverInsecureConnection(true);
            try {
                am.createAccount(Localpart.from(user), password);
            } catch (XMPPException.XMPPErrorException e) {
                // an account that is already there is used as it is
            }
            c.login(user, password);
            Roster roster = Roster.getInstanceFor(c);
            roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            BareJid center = JidCreate.bareFrom("center@localhost");
            roster.createItemAndRequestSubscription(center, "center", null);
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && !(roster.getEntry(center) != null
                    && roster.getEntry(center).getType() == RosterPacket.ItemType.both)) {
                Thread.sleep(50);
            }
        } finally {
            c.disconnect();
        }
    }

    static XMPPTCPConnection connection() throws Exception {
        return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
    }

    /** Idles the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Opens LoginActivity as from the launcher: it reads the operator configuration. */
    public static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.sign_in_button).hasOnClickListeners(), 5000);
        // Once the configuration is in, this launch also opens ActivityMain; the user stays here.
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    /** Types the user name and password and taps login; returns the intent it started, if any. */
    public static Intent typeLogin(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.jid)).setText(user);
        ((TextView) login.findViewById(R.id.passlogin)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> false, 300);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Logs the user in as a user does and returns ActivityMain once Home shows the balance from the
     * center's reply: ActivityMain logs in, restarts itself, and asks for the balance.
     */
    public static ActivityMain login(String user) throws Exception {
        return login(openLogin(), user, PASSWORD);
    }

    public static ActivityMain login(LoginActivity login, String user, String password) throws Exception {
        center();
        resetDatabases();
        Intent main = typeLogin(login, user, password);
        ActivityMain first = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        waitFor(() -> shadowOf(first).getNextStartedActivity() != null || first.isFinishing(), 15000);
        Intent again = shadowOf(first).peekNextStartedActivity();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class,
                again != null ? again : main).setup();
        ActivityMain home = controller.get();
        waitFor(() -> home.findViewById(R.id.meow).getVisibility() == View.VISIBLE
                && !text(home, R.id.saldo_tv).matches("(Rp\\.? ?0?)?"), 15000);
        return home;
    }

    /** The operator configuration that the system property firestore.json names. */
    public static JSONObject config() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("firestore.json")).toPath()), StandardCharsets.UTF_8));
    }

    /** Points the Firestore stand-in at a copy of json; the caller sets firestore.json back afterwards. */
    public static void useConfig(JSONObject json) throws Exception {
        File changed = File.createTempFile("firestore", ".json");
        Files.write(changed.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firestore.json", changed.getAbsolutePath());
    }

    /** Each test has a fresh application; the database helpers' singletons must follow it. */
    public static void resetDatabases() {
        for (Class<?> helper : new Class<?>[]{DBHandler.class, DBInfo.class, DBKios.class, DBProduk.class, DBDownline.class}) {
            ReflectionHelpers.setStaticField(helper, "mInstance", null);
        }
    }

    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
