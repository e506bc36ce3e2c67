package com.talvorio.xmppsdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One chat message, a row of the MessageEntry table. Ids are bare JIDs; the key is the stanza id.
 */
@Entity
public class MessageEntry {
    /** Values of receipt: sending failed, sent, delivered (XEP-0184), displayed (XEP-0333). */
    public static final int RECEIPT_FAILED = -1;
    public static final int RECEIPT_NONE = 0;
    public static final int RECEIPT_DELIVERED = 1;
    public static final int RECEIPT_READ = 2;

    @PrimaryKey
    @NonNull
    private String mId = "";
    private String mFromId;
    private String mToId;
    private String mBody;
    private long mTimeReceived;
    private int mReceipt;
    private boolean mFriendMessage;

    @NonNull
    public String getId() { return mId; }
    public void setId(@NonNull String id) { mId = id; }
    public String getFromId() { return mFromId; }
    public void setFromId(String fromId) { mFromId = fromId; }
    public String getToId() { return mToId; }
    public void setToId(String toId) { mToId = toId; }
    public String getBody() { return mBody; }
    public void setBody(String body) { mBody = body; }
    public long getTimeReceived() { return mTimeReceived; }
    public void setTimeReceived(long timeReceived) { mTimeReceived = timeReceived; }
    public int getReceipt() { return mReceipt; }
    public void setReceipt(int receipt) { mReceipt = receipt; }
    public boolean isFriendMessage() { return mFriendMessage; }
    public void setFriendMessage(boolean friendMessage) { mFriendMessage = friendMessage; }

    /** True for a message this account sent, false for one it received. */
    public boolean isTypeSend() { return !mFriendMessage; }
}
