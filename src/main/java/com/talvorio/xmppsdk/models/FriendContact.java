package com.talvorio.xmppsdk.models;

/** A contact that is a single user (a roster entry), chatted with one to one. */
public class FriendContact extends Contact {
    public FriendContact(String ownerId, String contactId) {
        super(ownerId, contactId);
    }
}
