package com.zalsato.activity;

import static com.zalsato.activity.ChatRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.fragment.FragmentChat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.eldarix.chatui.ChatView;

/** Live CS from the Chat tab, with the CS (cs@localhost in stubs/firestore.json) played here. */
@RunWith(RobolectricTestRunner.class)
public class CsActivityTest {

    /** Resets the CS account; the CS is offline until {@link #online}. */
    private static void resetCs() throws Exception {
        // Runs the script as "add cs <password>", with error output merged into the same stream.
        Process add = new ProcessBuilder("bash", "stubs/xmpp-server.sh", "add", "cs", AppSession.PASSWORD)
                .redirectErrorStream(true).start();
        // Reading the merged output to its end before waitFor keeps the script from stalling on a
        // full pipe.
        add.getInputStream().readAllBytes();
        add.waitFor();
    }

    /** The CS online: it accepts every subscription and answers each message with "CS: " + it. */
    private static XMPPTCPConnection online() throws Exception {
        // Security is off and the domain is localhost, so this account is the cs@localhost the app
        // waits on.
        XMPPTCPConnection cs = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setUsernameAndPassword("cs", AppSession.PASSWORD)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Set before login, so a subscription request delivered when the roster loads is accepted
        // too.
        Roster.getInstanceFor(cs).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // The MESSAGE filter lets only messages through, which is what makes the cast hold.
        cs.addAsyncStanzaListener(s -> {
            Message m = (Message) s;
            // Messages without a body, and error bounces, get no answer; answering a bounce could
            // bounce again.
            if (m.getBody() == null || m.getType() == Message.Type.error) return;
            try {
                // Answers the sender's address as a chat message, so "halo" comes back as "CS:
                // halo".
                cs.sendStanza(cs.getStanzaFactory().buildMessageStanza().to(m.getFrom()).ofType(Message.Type.chat)
                        .setBody("CS: " + m.getBody()).build());
            } catch (Exception e) {
                // The listener lambda cannot throw a checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
        }, StanzaTypeFilter.MESSAGE);
        cs.connect().login();
        return cs;
    }

    private static CsActivity openCs(ActivityMain home) {
        // The ngobrol card opens Live CS; ChatRig.openLock taps the separate chat card instead.
        click(tab(home, CHAT, FragmentChat.class).findViewById(R.id.ngobrol));
        return next(home, CsActivity.class);
    }

    @Test
    public void liveCsOpensOnceTheCsAcceptedAndChatsBothWays() throws Exception {
        resetCs();
        ActivityMain home = AppSession.login(AppSession.newReseller(100000));
        View tab = tab(home, CHAT, FragmentChat.class);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ngobrol).getVisibility());
        // The login asked the CS for a subscription; it has not accepted yet.
        click(tab.findViewById(R.id.ngobrol));
        assertEquals("Akun anda belum diSubscribed oleh CS", ShadowToast.getTextOfLatestToast());
        // peek leaves the started intent on the list, so a stray start would still be seen here.
        assertNull(shadowOf(home).peekNextStartedActivity());

        XMPPTCPConnection cs = online();
        try {
            // Polls for up to 5 s until the app's client sees cs@localhost as subscribed.
            assertTrue(AppSession.waitFor(() -> ActivityMain.mXMPPClient.getSubscribed("cs@localhost"), 5000));
            CsActivity live = openCs(home);
            assertEquals("Live CS", live.getSupportActionBar().getTitle());
            ChatView view = live.findViewById(R.id.chat_view);
            send(view, "saldo saya belum masuk");
            assertTrue(bubbles(view).contains("saldo saya belum masuk"));
            assertNotNull(reply(view, "CS: saldo saya belum masuk"));

            // The conversation is kept, and "Hapus Chat" removes it.
            ChatView again = openCs(home).findViewById(R.id.chat_view);
            // The reopened screen reloads the kept history: the sent text and its echo make 2
            // bubbles.
            assertTrue(AppSession.waitFor(() -> bubbles(again).size() == 2, 5000));
            CsActivity shown = (CsActivity) again.getContext();
            shadowOf(shown).clickMenuItem(R.id.clear_all);
            button(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(bubbles(again).isEmpty());
            ChatView cleared = openCs(home).findViewById(R.id.chat_view);
            // empty waits 1.5 s, so a history that loads late would still fail this.
            assertTrue(empty(cleared));
        } finally {
            cs.disconnect();
        }
    }
}
