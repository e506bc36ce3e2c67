package com.talvorio.xmppsdk.models;

import java.io.Serializable;

/** The other side of a chat. Serializable so that screens can pass it in an Intent. */
public class Contact implements Serializable {
    /** User name of the account that owns this contact. */
    public String mId;
    /** Bare JID of the contact, e.g. "center@example.org". */
    public String contactId;

    public Contact(String ownerId, String contactId) {
        this.mId = ownerId;
        this.contactId = contactId;
    }
}
