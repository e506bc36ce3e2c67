package com.talvorio.xmppsdk.chatclient;

import com.talvorio.xmppsdk.datasource.ChatDataSource;

import org.jivesoftware.smack.packet.Message;

/** A chat with a group address (a room the account has joined): messages of type groupchat. */
public class GroupChat extends ChatClient {
    public GroupChat(ChatDataSource dataSource, String contactId) {
        super(dataSource, contactId);
    }

    @Override
    protected Message.Type getType() { return Message.Type.groupchat; }
}
