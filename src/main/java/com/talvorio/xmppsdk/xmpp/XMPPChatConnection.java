/*
 * Routes the message stanzas of a Smack TCP connection to single-slot listeners by kind. Every
 * incoming message passes through a synchronous stanza listener into onMessage, which checks for
 * an error, then a read marker, then a body; sent messages that carry a body go to the outgoing
 * listener, and receipts arrive through Smack's DeliveryReceiptManager. Incoming bodies that come
 * before an incoming listener exists are queued and handed over when one is registered. login
 * connects and authenticates only when needed, so calling it on a live session just runs the
 * callback.
 */
package com.talvorio.xmppsdk.xmpp;

import android.util.Log;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat connection: reports incoming and outgoing chat messages, delivery receipts
 * (XEP-0184), read marks (XEP-0333 "displayed") and failed sends (error replies) to one
 * listener each.
 */
public class XMPPChatConnection extends XMPPTCPConnection {
    /**
     * The namespace onMessage checks for the "displayed" element.
     */
    public static final String CHAT_MARKERS_NS = "urn:xmpp:chat-markers:0";

    public interface LoginListener { void onLogin(XMPPChatConnection connection); }
    public interface InComingListener { void onInComing(Message message); }
    public interface OutGoingListener { void onOutGoing(Message message); }
    public interface ReceiptListener { void onReceipt(Message receipt, String receiptId); }
    public interface ReadListener { void onRead(Message marker); }
    public interface StateListener { void onState(Message error); }

    /**
     * Volatile, so a listener set on one thread is seen by Smack's listener threads without
     * locking; a null slot drops the event.
     */
    private volatile OutGoingListener mOutGoing;
    private volatile ReceiptListener mReceipt;
    private volatile ReadListener mRead;
    private volatile StateListener mState;
    // Guarded by mPending: messages that came before an incoming listener was registered (the
    // server pushes offline messages as soon as available presence is sent).
    private InComingListener mInComing;
    /**
     * Kept in arrival order and replayed in that order, then cleared, so each queued message
     * reaches the listener exactly once.
     */
    private final List<Message> mPending = new ArrayList<>();

    public XMPPChatConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
        // The MESSAGE filter makes the cast hold; a synchronous listener runs in stanza order, so
        // queued and live messages keep their arrival order.
        addSyncStanzaListener(stanza -> onMessage((Message) stanza), StanzaTypeFilter.MESSAGE);
        // Only sent messages with a body pass the filter, so receipts and markers this client
        // sends are not reported as outgoing chat.
        addStanzaSendingListener(stanza -> {
            OutGoingListener listener = mOutGoing;
            if (listener != null) listener.onOutGoing((Message) stanza);
        }, new AndFilter(StanzaTypeFilter.MESSAGE, MessageWithBodiesFilter.INSTANCE));
        DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(this);
        // Outgoing messages get a receipt request; the answers come back through the listener
        // added below.
        receipts.autoAddDeliveryReceiptRequests();
        receipts.addReceiptReceivedListener((from, to, receiptId, receipt) -> {
            ReceiptListener listener = mReceipt;
            // receiptId is the id of the message the peer acknowledges.
            if (listener != null) listener.onReceipt((Message) receipt, receiptId);
        });
    }

    /** Connects when needed, logs in unless already logged in, then calls back on this thread. */
    public void login(String user, String password, String resource, LoginListener listener)
            throws XMPPException, SmackException, IOException, InterruptedException {
        // Each step is skipped when already done, so a second call on an authenticated connection
        // only runs the callback.
        if (!isConnected()) connect();
        if (!isAuthenticated()) {
            // A null or empty resource passes null, so no resource of our own is asked for.
            login(user, password, resource == null || resource.isEmpty() ? null : Resourcepart.from(resource));
        }
        // Runs on the calling thread and only after both steps succeeded; any failure throws
        // before it.
        listener.onLogin(this);
    }

    public void notifyPresence(Presence.Type type) {
        try {
            // A presence with no recipient goes to the server for the account; a send failure is
            // only logged, so callers never see it.
            sendStanza(getStanzaFactory().buildPresenceStanza().ofType(type).build());
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Log.w("XMPPChatConnection", "presence not sent", e);
        }
    }

    /**
     * Checked in this order: an error reply that carries a body goes only to the state listener,
     * and a displayed marker only to the read listener. Messages with none of the three are
     * dropped.
     */
    private void onMessage(Message message) {
        if (message.getType() == Message.Type.error) {
            StateListener listener = mState;
            if (listener != null) listener.onState(message);
        } else if (message.hasExtension("displayed", CHAT_MARKERS_NS)) {
            ReadListener listener = mRead;
            if (listener != null) listener.onRead(message);
        } else if (message.getBody() != null) {
            // The same lock as registration, so no message can arrive between flushing the queue
            // and setting the listener; the listener runs while the lock is held.
            synchronized (mPending) {
                if (mInComing == null) mPending.add(message);
                else mInComing.onInComing(message);
            }
        }
    }

    public void registryInComingListener(InComingListener listener) {
        synchronized (mPending) {
            // Set before the flush, inside the lock: with A and B queued, registration delivers A
            // then B, and every later message goes straight to the listener.
            mInComing = listener;
            for (Message message : mPending) listener.onInComing(message);
            mPending.clear();
        }
    }

    /**
     * Each registration replaces the previous listener for its slot.
     */
    public void registryOutGoingListener(OutGoingListener listener) { mOutGoing = listener; }

    public void registryReceiptListener(ReceiptListener listener) { mReceipt = listener; }

    public void registryOnNotifyReadListener(ReadListener listener) { mRead = listener; }

    public void registryStateListener(StateListener listener) { mState = listener; }
}
