/*
 * Keeps one Boolean balance flag in LiveData; init and hapus set it false and setSaldoData sets
 * any value it is given, including null.
 */
package com.zalsato.listener;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SaldoViewModel extends ViewModel {
    private final MutableLiveData<Boolean> saldoGet;

    public SaldoViewModel() {
        saldoGet = new MutableLiveData<>();
    }

    public LiveData<Boolean> getSaldoData() {
        return saldoGet;
    }

    /**
     * Returns the same holder as getSaldoData, so observers of either one see every value set
     * through setSaldoData.
     */
    public LiveData<Boolean> getKomisiData() {
        return saldoGet;
    }

    public void setSaldoData(Boolean saldoData) {
        saldoGet.setValue(saldoData);
    }

    public void init() {
        saldoGet.setValue(false);
    }

    public final void hapus() {

        try {
            saldoGet.setValue(false);
        } catch (Exception e) {
            Log.e("Error", "Clearing SaldoViewModel:" + e.getMessage());
        }
    }
}
