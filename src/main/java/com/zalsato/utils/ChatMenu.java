/*
 * Serializable holder for a single chat text value, set in the constructor and changeable through
 * its setter.
 */
package com.zalsato.utils;

import java.io.Serializable;

public class ChatMenu implements Serializable {

    private String chat_tv;


    public ChatMenu(String chat_tv) {
        this.chat_tv = chat_tv;
    }

    public String getChat_tv() {
        return chat_tv;
    }

    public void setChat_tv(String chat_tv) {
        this.chat_tv = chat_tv;
    }
}
