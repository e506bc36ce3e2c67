package com.zalsato.activity;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import center.Center;

/** Home's top-up at a retail store, offered when both store codes are set: a code paid at the till. */
@RunWith(RobolectricTestRunner.class)
public class RetailActivityTest {

    /** Taps the amount at position, Beli, the store at position and the PIN: the started order. */
    private static Intent buy(RetailActivity retail, int amount, int store) {
        tap(retail, amount);
        assertTrue(retail.findViewById(R.id.beli).isEnabled());
        retail.findViewById(R.id.beli).performClick();
        Dialog stores = dialog();
        choose(stores, store);
        click(stores, Dialog.BUTTON_POSITIVE);
        Dialog ask = dialog();
        type(ask, R.id.pin, AppSession.PIN);
        ask.findViewById(R.id.kirim).performClick();
        return shadowOf(retail).peekNextStartedActivity();
    }

    private static void tap(RetailActivity retail, int amount) {
        row(retail.<RecyclerView>findViewById(R.id.nominal_rv), amount).findViewById(R.id.rl_nom).performClick();
    }

    @Test
    public void storeCodeForTheChosenAmountIsBought() throws Exception {
        String user = AppSession.newReseller(300000);
        Center.Reseller me = AppSession.center().getReseller(user);
        ActivityMain home = AppSession.login(user);
        home.findViewById(R.id.topup).performClick();
        button(dialog(), "RETAIL").performClick();
        RetailActivity retail = opened(home, RetailActivity.class);
        assertFalse(retail.findViewById(R.id.beli).isEnabled());

        // "1.000.000" is 1000 thousands at Alfamart.
        Intent order = buy(retail, 4, 0);
        assertEquals(KirimActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("ALFA1000", order.getStringExtra("KODEPRODUK"));
        assertEquals("TOPUP ALFAMARET", order.getStringExtra("NAMAPRODUK"));
        shadowOf(retail).getNextStartedActivity();
        // A second tap on the chosen amount clears the choice.
        tap(retail, 4);
        assertFalse(retail.findViewById(R.id.beli).isEnabled());

        order = buy(retail, 1, 1);
        assertEquals("INDO100", order.getStringExtra("KODEPRODUK"));
        assertEquals("", order.getStringExtra("NOMORTUJUAN"));
        assertEquals(AppSession.PIN, order.getStringExtra("PIN"));
        KirimActivity kirim = opened(retail, KirimActivity.class);
        assertTrue(AppSession.waitFor(() -> AppSession.text(kirim, R.id.sn).contains("KODE BAYAR"), 10000));
        // The balance comes once the code is paid at the till.
        assertEquals(300000, me.balance);
    }
}
