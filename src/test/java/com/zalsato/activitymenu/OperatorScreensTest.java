package com.zalsato.activitymenu;

import static com.zalsato.activitymenu.BuyRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.material.textfield.TextInputLayout;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.preview.PreviewKuota;
import com.zalsato.preview.PreviewVoucher;
import com.zalsato.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Data, Telpon & SMS and V-Data from Home: the number's prefix picks the operator, whose price
 * document is asked, and a listed product is bought; each answer opens its own receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorScreensTest {

    @Test
    public void dataPaketAndVoucherAreBought() throws Exception {
        String user = AppSession.newReseller(500000);
        ActivityMain home = AppSession.login(user);
        Util.savePin(home, AppSession.PIN);

        DataActivity data = open(home, "Data", DataActivity.class);
        type(data, "080012345678");
        assertEquals("Nomor tidak dikenal", String.valueOf(((TextInputLayout) data.findViewById(R.id.tujuan_lay)).getError()));
        assertFalse(data.findViewById(R.id.sp_cek).isEnabled());
        type(data, ""); // cleared, as a user deletes the number
        type(data, "081712345678"); // XL
        assertEquals("[XD2, XD5, XD10]", codes(checkPrice(data, R.id.sp_cek, 0)));
        bought(data, "XD5", "081712345678", PreviewKuota.class);

        PaketActivity paket = open(home, "Telpon & SMS", PaketActivity.class);
        type(paket, "085712345678"); // Indosat
        assertEquals("[IT1, IT7, IT30]", codes(checkPrice(paket, R.id.sp_cek, 0)));
        bought(paket, "IT7", "085712345678", PreviewKuota.class);

        VoucherActivity voucher = open(home, "V-Data", VoucherActivity.class);
        type(voucher, "085912345678"); // Axis by its five-digit prefix (0859 alone is XL)
        assertEquals("[VAX2, VAX5]", codes(checkPrice(voucher, R.id.sp_cek, 0)));
        // A voucher's answer carries its code (regex/sukses.fisik).
        bought(voucher, "VAX2", "085912345678", PreviewVoucher.class);

        assertEquals(500000 - 45000 - 19000 - 15000, AppSession.center().getBalance(user));
    }
}
