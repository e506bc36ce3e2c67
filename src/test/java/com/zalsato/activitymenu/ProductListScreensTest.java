/*
 * Drives four product screens opened from Home through one logged-in reseller. On each screen it
 * checks the price list, then buys one product for a typed destination. The first three purchases
 * use the PIN saved locally. The last one clears that PIN, so the purchase prompts for it, rejects
 * an empty entry, and then goes through Kirim to its receipt. All four purchases charge the same
 * center account, so the closing balance check holds only if every earlier purchase went through.
 */
package com.zalsato.activitymenu;

import static com.zalsato.activitymenu.BuyRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;
import com.zalsato.preview.PreviewGames;
import com.zalsato.preview.PreviewVtk;
import com.zalsato.preview.PreviewVtv;
import com.zalsato.preview.PreviewWallet;
import com.zalsato.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * E-Wallet, V-Games, Voucher TEMBAK and Voucher TV from Home: the spinner entry picks the price
 * document entry, a listed product is bought for the typed destination.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListScreensTest {

    @Test
    public void walletGameVtkAndVtvAreBought() throws Exception {
        String user = AppSession.newReseller(500000);
        ActivityMain home = AppSession.login(user);
        Util.savePin(home, AppSession.PIN);

        WalletActivity wallet = open(home, "E-Wallet", WalletActivity.class);
        // The last argument is the spinner entry chosen: 1 on the E-Wallet and V-Games screens, 0
        // on the TEMBAK and TV screens. The asserted codes are in the order the list shows them.
        assertEquals("[OVO10, OVO25, OVO50]", codes(checkPrice(wallet, R.id.wallet_switch, 1)));
        pick(wallet, "OVO25");
        // No destination yet: Beli refuses it and opens no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(wallet.findViewById(R.id.beli));
        assertEquals("Nomor terlalu pendek", String.valueOf(((TextView) wallet.findViewById(R.id.tujuan)).getError()));
        // The same latest dialog before and after the tap proves that Beli opened no confirmation.
        assertSame(before, ShadowDialog.getLatestDialog());
        type(wallet, "081298765432");
        pick(wallet, "OVO25"); // a second tap clears the choice; bought() picks it again
        bought(wallet, "OVO25", "081298765432", PreviewWallet.class);

        GameActivity game = open(home, "V-Games", GameActivity.class);
        type(game, "123456789");
        assertEquals("[ML86, ML172]", codes(checkPrice(game, R.id.sp_game, 1)));
        bought(game, "ML86", "123456789", PreviewGames.class);

        VtkActivity vtk = open(home, "Voucher TEMBAK", VtkActivity.class);
        type(vtk, "081311112222");
        assertEquals("[VTK5, VTK10]", codes(checkPrice(vtk, R.id.vtk_switch, 0)));
        bought(vtk, "VTK5", "081311112222", PreviewVtk.class);

        // Without a saved PIN the purchase asks for it.
        VtvActivity vtv = open(home, "Voucher TV", VtvActivity.class);
        type(vtv, "7700001234");
        assertEquals("[KV1, KV3]", codes(checkPrice(vtv, R.id.vtv_switch, 0)));
        // The PIN is emptied only after the three earlier purchases, so only this last purchase
        // meets the PIN prompt.
        Util.savePin(home, ""); // emptied in Akun
        pick(vtv, "KV1");
        buy(vtv);
        pin("");
        // An empty PIN puts the "Empty" error on the prompt's own field instead of sending
        // anything.
        assertEquals("Empty", String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pin)).getError()));
        pin(AppSession.PIN);
        KirimActivity kirim = send(vtv);
        assertEquals("Transaksi Berhasil", status(kirim));
        tap(kirim.findViewById(R.id.struk));
        assertEquals(PreviewVtv.class.getName(), shadowOf(kirim).getNextStartedActivity().getComponent().getClassName());

        // 500000 − 26200 − 21000 − 32000 − 55000 leaves 365800, one deduction for each of the four
        // purchases made above.
        assertEquals(500000 - 26200 - 21000 - 32000 - 55000, AppSession.center().getBalance(user));
    }
}
