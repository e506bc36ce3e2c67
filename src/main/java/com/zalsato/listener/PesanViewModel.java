/*
 * Holds the latest chat message text as LiveData for a screen to observe; setPesanChat posts each
 * reply, while init and hapus reset it to the empty string, which observers receive like any other
 * message.
 */
package com.zalsato.listener;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PesanViewModel extends ViewModel {
    private final MutableLiveData<String> pesanChat;

    public PesanViewModel() {
        pesanChat = new MutableLiveData<>();
    }

    public LiveData<String> getPesanChat() {
        return pesanChat;
    }

    public void setPesanChat(String mResult) {
        pesanChat.setValue(mResult);
    }

    public void init() {
        pesanChat.setValue("");
    }

    public final void hapus() {

        try {
            pesanChat.setValue("");
        } catch (Exception e) {
            Log.e("Error", "Clearing PesanViewModel:" + e.getMessage());
        }
    }
}
