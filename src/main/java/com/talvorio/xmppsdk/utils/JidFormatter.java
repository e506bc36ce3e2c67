package com.talvorio.xmppsdk.utils;

import com.talvorio.xmppsdk.xmpp.XMPPClient;

import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/** Turns the user names and addresses the app stores into JIDs. */
public class JidFormatter {

    /** The local part: "alice@example.org/phone" and "alice" both give "alice". */
    public static String userName(String user) {
        return user == null ? "" : user.trim().split("[@/]", 2)[0];
    }

    /** The bare JID of a user; a name without "@" is taken to be on XMPPClient.DOMAIN. */
    public static EntityBareJid jid(String user) {
        String address = user.trim();
        try {
            return JidCreate.entityBareFrom(address.contains("@") ? address : address + "@" + XMPPClient.DOMAIN);
        } catch (XmppStringprepException e) {
            throw new IllegalArgumentException("Not a valid JID: " + user, e);
        }
    }

    public static DomainBareJid domain(String domain) {
        try {
            return JidCreate.domainBareFrom(domain.trim());
        } catch (XmppStringprepException e) {
            throw new IllegalArgumentException("Not a valid XMPP domain: " + domain, e);
        }
    }
}
