/*
 * Integration tests that drive the XMPPClient singleton through login, contact subscription, chat
 * and account registration. Helpers create accounts over an anonymous connection and set the
 * client's static settings before init. The await helper turns the client's callback results into
 * return values by repeatedly idling the Robolectric main looper. Each test leaves the shared
 * client connected, so teardown disconnects it and closes every helper connection.
 */
package com.talvorio.xmppsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.models.Contact;
import com.talvorio.xmppsdk.models.MessageEntry;
import com.talvorio.xmppsdk.utils.ChatExecutors;
import com.talvorio.xmppsdk.xmpp.XMPPClient;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The chat SDK against the XMPP server on 127.0.0.1:5222 (VirtualHost "localhost"), called the way
 * the app calls it; the other side is a plain Smack connection. Accounts are new on every run.
 */
@RunWith(RobolectricTestRunner.class)
public class XMPPClientTest {

    /**
     * The one password given to every account that account() and other() create.
     */
    private static final String PASS = "pw-1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Connections opened by other(), closed in dropConnections after the client itself.
     */
    private final List<XMPPTCPConnection> others = new ArrayList<>();

    @After
    public void dropConnections() throws Exception {
        XMPPClient.disconnect();
        // After the disconnect, a countdown is queued on the background executor and the test
        // waits for it. This gives that executor a chance to run what was queued earlier. await's
        // result is ignored, so after 10 s teardown simply continues.
        CountDownLatch done = new CountDownLatch(1);
        ChatExecutors.inBackground(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        for (XMPPTCPConnection c : others) c.disconnect();
    }

    private static XMPPTCPConnectionConfiguration config(String user, String pass) throws Exception {
        XMPPTCPConnectionConfiguration.Builder b = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
                .setSecurityMode(SecurityMode.disabled);
        // With a null user the connection has no credentials; account() uses this for in-band
        // registration.
        if (user != null) b.setUsernameAndPassword(user, pass);
        return b.build();
    }

    private static String account(String prefix) throws Exception {
        // The nanoTime suffix keeps names unique across runs, so a registration never collides
        // with an earlier account.
        String name = prefix + System.nanoTime();
        XMPPTCPConnection c = new XMPPTCPConnection(config(null, null));
        c.connect();
        AccountManager am = AccountManager.getInstance(c);
        // Allows account creation over the unencrypted connection, which Smack's AccountManager
        // otherwise refuses.
        am.sensitiveOperationOverInsecureConnection(true);
        am.createAccount(Localpart.from(name), PASS);
        c.disconnect();
        return name;
    }

    /** Another account online, leaving subscription requests unanswered and answering every chat message with "re: " and its body. */
    private XMPPTCPConnection other(String name) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(config(name, PASS));
        // Manual mode leaves the tested user's subscription request unanswered. The SDK therefore
        // reports "Not Subscribed" until this side explicitly sends subscribed.
        Roster.getInstanceFor(c).setSubscriptionMode(Roster.SubscriptionMode.manual);
        // MessageWithBodiesFilter passes only messages that have a body, which is what the reply's
        // "re: " plus body relies on.
        c.addAsyncStanzaListener(s -> {
            Message m = (Message) s;
            try {
                c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(m.getFrom()).ofType(Message.Type.chat)
                        .setBody("re: " + m.getBody()).build());
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so it is wrapped. It is raised on
                // Smack's listener thread and does not reach the test thread.
                throw new IllegalStateException(e);
            }
        }, MessageWithBodiesFilter.INSTANCE);
        // The roster mode and listener are set before login, so they are already in place when the
        // first stanza arrives.
        c.connect().login();
        others.add(c);
        return c;
    }

    private XMPPClient client(String user, String pass) {
        // The static settings are applied before init on every call.
        // loginSucceedsAndAWrongPasswordIsRefused relies on a security mode set before init taking
        // effect.
        XMPPClient.setDomain("localhost");
        XMPPClient.setHost("127.0.0.1");
        XMPPClient.setPort(5222);
        XMPPClient.init(app);
        XMPPClient c = XMPPClient.getInstance();
        c.setUserName(user);
        c.setPassword(pass);
        c.setResource("phone");
        return c;
    }

    private static String login(XMPPClient c) {
        AtomicReference<String> result = new AtomicReference<>();
        // The result arrives later through the callback: "true" on success, otherwise an error
        // text.
        c.login(result::set);
        return await(result::get);
    }

    /** Runs the main looper until value gives something other than null or false, for at most 20 s. */
    private static <T> T await(Supplier<T> value) {
        // Each round advances the main looper by 100 ms so that posted callbacks run. It then
        // sleeps 30 ms of real time so network threads can progress; the deadline is 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            // Boolean.FALSE counts as not ready yet, so boolean suppliers such as the presence
            // check at 436 can be polled. They then return TRUE.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static LifecycleOwner resumed() {
        LifecycleOwner[] owner = new LifecycleOwner[1];
        // The one-element array lets the registry's provider lambda refer to an owner that is only
        // created on the next line.
        LifecycleRegistry registry = new LifecycleRegistry(() -> owner[0].getLifecycle());
        owner[0] = () -> registry;
        registry.setCurrentState(Lifecycle.State.RESUMED);
        return owner[0];
    }

    @Test
    public void loginSucceedsAndAWrongPasswordIsRefused() throws Exception {
        String user = account("u");
        assertEquals("Invalid Username or Password", login(client(user, "wrong")));
        // A security mode set before init is used: this server offers no TLS, so "required" fails.
        XMPPClient.setSecurityMode("required");
        try {
            assertTrue(login(client(user, PASS)).contains("SecurityRequired"));
        } finally {
            // Reset in finally, so later client() calls in this or other tests do not inherit
            // "required".
            XMPPClient.setSecurityMode(null);
        }
        XMPPClient c = client(user, PASS);
        assertEquals("true", login(c));
        assertTrue(c.isAuthenticated());
    }

    @Test
    public void chatWithASubscribedContactIsSentReceivedAndStored() throws Exception {
        // user logs in through the SDK, while center is driven by a plain connection via other().
        String user = account("u"), center = account("center"), centerJid = center + "@localhost";
        XMPPTCPConnection other = other(center);
        XMPPClient c = client(user, PASS);
        login(c);
        // addUser returns before the roster entry shows up, so the contact is polled for.
        assertTrue(c.addUser(centerJid));
        Contact contact = await(() -> c.getContact().getFriend(centerJid));

        assertEquals("Not Subscribed", c.getPresence(contact));
        assertFalse(c.getSubscribed(centerJid));
        // center grants the subscription to user's bare JID. Since center is online, the SDK's
        // presence then turns "available".
        other.sendStanza(other.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.subscribed)
                .to(JidCreate.bareFrom(user + "@localhost")).build());
        await(() -> "available".equals(c.getPresence(contact)));
        assertTrue(c.getSubscribed(centerJid));

        ChatClient chat = c.getChat(resumed(), contact);
        List<MessageEntry> received = new CopyOnWriteArrayList<>();
        // The listener is set before send so that the reply cannot arrive unobserved. The list is
        // copy-on-write because the listener may add to it while the test reads.
        chat.setOnReceivedListener(received::add);
        chat.send("sal");
        MessageEntry reply = await(() -> received.isEmpty() ? null : received.get(0));
        assertEquals("re: sal", reply.getBody());
        // The sender id is compared with the bare JID, without the resource.
        assertEquals(centerJid, reply.getFromId());

        AtomicReference<List<MessageEntry>> stored = new AtomicReference<>();
        // The loaded listener receives the stored history, expected in send order. The test marks
        // its own message " >" and the friend's reply " <", e.g. "sal >" then "re: sal <".
        chat.setOnLoadedListener(stored::set);
        List<String> bodies = new ArrayList<>();
        for (MessageEntry e : await(stored::get)) bodies.add(e.getBody() + (e.isFriendMessage() ? " <" : " >"));
        assertEquals(Arrays.asList("sal >", "re: sal <"), bodies);
    }

    @Test
    public void registeredAccountLogsInAndItsPasswordCanBeChanged() throws Exception {
        String name = "reg" + System.nanoTime();
        XMPPClient c = client(name, PASS);
        AtomicReference<String> result = new AtomicReference<>();
        // name was never created with account(), so this registration goes through the SDK itself.
        c.register(result::set, name, PASS);
        assertEquals("true", await(result::get));
        assertEquals("true", login(c));

        // Cleared so that await waits for the new callback instead of returning the earlier
        // "true".
        result.set(null);
        c.changePass(result::set, "pw-2");
        assertEquals("Ganti Password Berhasil", await(result::get));
        // Teardown runs mid-test so the next login starts a new session; the old password must
        // then be refused and the new one accepted.
        dropConnections();
        assertEquals("Invalid Username or Password", login(client(name, PASS)));
        assertEquals("true", login(client(name, "pw-2")));

        result.set(null);
        client(name, PASS).register(result::set, name, PASS);
        // Registering an existing name again reports an error containing "conflict".
        assertTrue(await(result::get).contains("conflict"));
    }
}
