/*
 * Keeps a Boolean login flag in LiveData; init sets it false and setBoo sets any value, both on
 * the main thread.
 */
package com.zalsato.listener;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LoginViewModel extends ViewModel {
    private MutableLiveData<Boolean> boo;

    public LoginViewModel() {
        boo = new MutableLiveData<>();
    }

    public LiveData<Boolean> isBoo() {
        return boo;
    }

    public void setBoo(boolean b) {
        boo.setValue(b);
    }

    public void init() {
        boo.setValue(false);
    }

    /**
     * A new, empty holder replaces the old one, so observers of the LiveData that isBoo returned
     * before this call get no later values.
     */
    public final void hapusLogin() {

        try {
            boo = new MutableLiveData<>();
        } catch (Exception e) {
            Log.e("Error", "Clearing PesanViewModel:" + e.getMessage());
        }
    }
}
