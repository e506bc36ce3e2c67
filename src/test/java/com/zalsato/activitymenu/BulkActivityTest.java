/*
 * Opens Digipos from Home's grid, where the first product, "Digipos 5.000", is already selected. A
 * number that is too short is stopped on the screen itself. A wrong PIN is refused by the center,
 * and the right PIN brings back the bill for the number. Paying it through KirimActivity must take
 * exactly the bill's total from the balance and leave a successful history row for the number.
 */
package com.zalsato.activitymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Digipos from Home's grid: the product's bill for a number is checked, then paid. */
@RunWith(RobolectricTestRunner.class)
public class BulkActivityTest {

    @Test
    public void digiposChecksAndPaysTheFirstProduct() throws Exception {
        String user = AppSession.newReseller(1000000);
        ActivityMain home = AppSession.login(user);
        ActivityController<BulkActivity> screen = BillScreens.fromHome(home, "Digipos", BulkActivity.class);
        BulkActivity s = screen.get();
        assertEquals("Digipos 5.000", BillScreens.text(s, R.id.sp_bulk));

        // Nine digits is one below the ten-digit minimum, so the error sits on the TextInputLayout
        // and no PIN dialog is asked for.
        BillScreens.type(s, "081234567");
        BillScreens.tap(s.findViewById(R.id.cek));
        assertEquals("Nomor terlalu pendek, minimal 10 karakter",
                String.valueOf(((TextInputLayout) s.findViewById(R.id.tujuan_lay)).getError()));

        // "08" plus ten fresh digits makes twelve, long enough and unused by other tests.
        String number = "08" + BillScreens.newId(10);
        BillScreens.type(s, number);
        BillScreens.tap(s.findViewById(R.id.cek));
        BillScreens.pin("9999");
        BillScreens.awaitSneaker(s, number + " PIN salah");

        // The number is kept from the refused attempt; only the check and the PIN are repeated.
        BillScreens.tap(s.findViewById(R.id.cek));
        BillScreens.pin(AppSession.PIN);
        BillScreens.awaitBill(s);
        assertEquals(number, BillScreens.text(s, R.id.idpel));
        assertEquals("Digipos 5.000", BillScreens.text(s, R.id.nama));
        // The total is 5200, above the 5.000 in the product name; the payment is expected to take
        // the same amount from the balance.
        assertEquals("5200", BillScreens.digits(s, R.id.ttag));

        long before = AppSession.center().getBalance(user);
        ActivityController<KirimActivity> kirim = BillScreens.pay(s, AppSession.PIN);
        assertEquals("Transaksi Berhasil", BillScreens.text(kirim.get(), R.id.tv_ket));
        assertEquals(before - 5200, AppSession.center().getBalance(user));
        assertTrue(BillScreens.recorded(s, number));
    }
}
