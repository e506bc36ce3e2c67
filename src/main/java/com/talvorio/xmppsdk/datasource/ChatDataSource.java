package com.talvorio.xmppsdk.datasource;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;

import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.models.MessageEntry;
import com.talvorio.xmppsdk.utils.ChatExecutors;
import com.talvorio.xmppsdk.xmpp.XMPPChatConnection;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores the chat history of the logged-in account and passes received messages to the open
 * ChatClients. Every method here touches the database, so call them off the main thread.
 */
public class ChatDataSource {
    private final ChatDatabase.MessageDao mDao;
    private final List<ChatClient> mChats = new CopyOnWriteArrayList<>();
    private XMPPChatConnection mConnection;

    public ChatDataSource(Context context) {
        mDao = Room.databaseBuilder(context.getApplicationContext(), ChatDatabase.class, "chat_history.db")
                .build().messageDao();
    }

    public void setConnection(XMPPChatConnection connection) { mConnection = connection; }

    public XMPPChatConnection getConnection() { return mConnection; }

    /** Called by each ChatClient so that it receives its contact's messages. */
    public void addChat(ChatClient chat) { mChats.add(chat); }

    /** Bare JID of the logged-in account, or null before login. */
    public String getMyId() {
        EntityFullJid user = mConnection == null ? null : mConnection.getUser();
        return user == null ? null : user.asEntityBareJidString();
    }

    /**
     * Takes the messages stored while offline, before available presence is sent. A server with
     * flexible offline retrieval (XEP-0013) sends them on request; they arrive as ordinary message
     * stanzas and are then deleted from the server. Other servers push them after the first
     * available presence. Either way the connection holds them until the incoming listener is
     * registered, and addInComing stores them.
     */
    public void fetchOfflineMessages() {
        try {
            OfflineMessageManager offline = OfflineMessageManager.getInstanceFor(mConnection);
            if (offline.supportsFlexibleRetrieval()) {
                offline.getMessages();
                offline.deleteMessages();
            }
        } catch (Exception e) {
            Log.w("ChatDataSource", "offline messages not fetched", e);
        }
    }

    public void addInComing(Message message) {
        MessageEntry entry = newEntry(message);
        entry.setFromId(bare(message.getFrom()));
        entry.setToId(getMyId());
        DelayInformation delay = DelayInformation.from(message);
        if (delay != null) entry.setTimeReceived(delay.getStamp().getTime());
        entry.setFriendMessage(true);
        mDao.add(entry);
        for (ChatClient chat : mChats) {
            if (chat.getContactId().equals(entry.getFromId())) {
                ChatExecutors.onMainThread(() -> chat.dispatch(entry));
            }
        }
    }

    public void addOutGoing(Message message) {
        MessageEntry entry = newEntry(message);
        entry.setFromId(getMyId());
        entry.setToId(bare(message.getTo()));
        mDao.add(entry);
    }

    /** A delivery receipt (XEP-0184) for one of our messages. */
    public void updateReceipt(Message receipt, String receiptId) {
        mark(receipt.getFrom(), receiptId, MessageEntry.RECEIPT_DELIVERED);
    }

    /** A "displayed" chat marker (XEP-0333): the contact has read one of our messages. */
    public void updateRead(Message marker) {
        ExtensionElement displayed = marker.getExtensionElement("displayed", XMPPChatConnection.CHAT_MARKERS_NS);
        if (displayed instanceof StandardExtensionElement) {
            mark(marker.getFrom(), ((StandardExtensionElement) displayed).getAttributeValue("id"), MessageEntry.RECEIPT_READ);
        }
    }

    /** An error reply: the message with that id was not delivered. */
    public void updateState(Message error) {
        mark(error.getFrom(), error.getStanzaId(), MessageEntry.RECEIPT_FAILED);
    }

    /** The conversation with contactId, oldest first. */
    public List<MessageEntry> getMessages(String contactId) {
        return mDao.getByPairChat(contactId, getMyId());
    }

    public void deleteAll(String contactId) {
        mDao.deleteAll(contactId, getMyId());
    }

    private void mark(Jid contact, String id, int receipt) {
        for (MessageEntry entry : mDao.getByPairChat(bare(contact), getMyId())) {
            if (entry.isTypeSend() && entry.getId().equals(id)) {
                // A late delivery receipt does not undo a read mark.
                if (receipt == MessageEntry.RECEIPT_FAILED || entry.getReceipt() < receipt) {
                    entry.setReceipt(receipt);
                    mDao.update(entry);
                }
                return;
            }
        }
    }

    private static MessageEntry newEntry(Message message) {
        MessageEntry entry = new MessageEntry();
        String id = message.getStanzaId();
        entry.setId(id != null ? id : UUID.randomUUID().toString());
        entry.setBody(message.getBody());
        entry.setTimeReceived(System.currentTimeMillis());
        return entry;
    }

    private static String bare(Jid jid) {
        return jid == null ? null : jid.asBareJid().toString();
    }
}
