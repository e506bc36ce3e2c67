package com.talvorio.xmppsdk.chatclient;

import com.talvorio.xmppsdk.datasource.ChatDataSource;

/** A one-to-one chat with a roster contact (messages of type chat). */
public class PrivateChat extends ChatClient {
    public PrivateChat(ChatDataSource dataSource, String contactId) {
        super(dataSource, contactId);
    }
}
