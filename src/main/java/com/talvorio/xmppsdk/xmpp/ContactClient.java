package com.talvorio.xmppsdk.xmpp;

import android.util.Log;

import com.talvorio.xmppsdk.datasource.ChatDataSource;
import com.talvorio.xmppsdk.models.Contact;
import com.talvorio.xmppsdk.models.FriendContact;
import com.talvorio.xmppsdk.utils.JidFormatter;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

/** Contacts of the logged-in account, taken from its roster. */
public class ContactClient {
    private final String mUserName;
    private final XMPPChatConnection mConnection;

    public ContactClient(String userName, XMPPChatConnection connection, ChatDataSource dataSource) {
        // The data source is not needed to look contacts up.
        mUserName = userName;
        mConnection = connection;
    }

    /** The roster entry for jid as a contact, or null when jid is not in the roster. */
    public Contact getFriend(String jid) {
        Roster roster = Roster.getInstanceFor(mConnection);
        try {
            if (!roster.isLoaded()) roster.reloadAndWait();
        } catch (Exception e) {
            Log.w("ContactClient", "roster not loaded", e);
        }
        RosterEntry entry = roster.getEntry(JidFormatter.jid(jid));
        return entry == null ? null : new FriendContact(mUserName, entry.getJid().toString());
    }

    /** A contact for jid, whether or not it is in the roster yet. */
    public Contact newFriend(String jid) {
        return new FriendContact(mUserName, JidFormatter.jid(jid).toString());
    }
}
