package com.talvorio.xmppsdk.chatclient;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.talvorio.xmppsdk.datasource.ChatDataSource;
import com.talvorio.xmppsdk.models.MessageEntry;
import com.talvorio.xmppsdk.utils.ChatExecutors;
import com.talvorio.xmppsdk.utils.JidFormatter;
import com.talvorio.xmppsdk.xmpp.XMPPChatConnection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with one contact. Listeners are set and called on the main thread; each belongs to a
 * Lifecycle (one listener per Lifecycle) and is dropped once that Lifecycle is destroyed.
 */
public class ChatClient {
    public interface OnLoadedListener { void onLoaded(List<MessageEntry> messages); }
    public interface OnReceivedListener { void onReceived(MessageEntry message); }

    protected final ChatDataSource mDataSource;
    protected final String mContactId;
    private Lifecycle mLifecycle;
    private final Map<Lifecycle, OnReceivedListener> mReceived = new LinkedHashMap<>();

    public ChatClient(ChatDataSource dataSource, String contactId) {
        mDataSource = dataSource;
        mContactId = JidFormatter.jid(contactId).toString();
        dataSource.addChat(this);
    }

    public String getContactId() { return mContactId; }

    protected Message.Type getType() { return Message.Type.chat; }

    /** Sends text to the contact; the connection's outgoing listener stores it once sent. */
    public void send(String text) {
        XMPPChatConnection connection = mDataSource.getConnection();
        try {
            connection.sendStanza(connection.getStanzaFactory().buildMessageStanza()
                    .to(JidFormatter.jid(mContactId)).ofType(getType()).setBody(text).build());
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            Log.w("ChatClient", "message not sent", e);
        }
    }

    /** The Lifecycle that listeners set without one belong to. */
    public void setLifecycle(Lifecycle lifecycle) { mLifecycle = lifecycle; }

    /** Loads the stored conversation in the background and hands it over on the main thread. */
    public void setOnLoadedListener(OnLoadedListener listener) {
        Lifecycle lifecycle = mLifecycle;
        ChatExecutors.inBackground(() -> {
            List<MessageEntry> messages = mDataSource.getMessages(mContactId);
            ChatExecutors.onMainThread(() -> {
                if (isAlive(lifecycle)) listener.onLoaded(messages);
            });
        });
    }

    public void setOnReceivedListener(OnReceivedListener listener) {
        setOnReceivedListener(mLifecycle, listener);
    }

    public void setOnReceivedListener(Lifecycle lifecycle, OnReceivedListener listener) {
        if (mReceived.put(lifecycle, listener) == null && lifecycle != null) {
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) mReceived.remove(lifecycle);
            };
            lifecycle.addObserver(observer);
        }
    }

    /** Deletes the stored conversation; call it off the main thread. */
    public void deleteAll() {
        mDataSource.deleteAll(mContactId);
    }

    /** Called by ChatDataSource on the main thread with each stored message from the contact. */
    public void dispatch(MessageEntry message) {
        for (Map.Entry<Lifecycle, OnReceivedListener> entry : new ArrayList<>(mReceived.entrySet())) {
            if (isAlive(entry.getKey())) entry.getValue().onReceived(message);
            else mReceived.remove(entry.getKey());
        }
    }

    private static boolean isAlive(Lifecycle lifecycle) {
        return lifecycle == null || lifecycle.getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
