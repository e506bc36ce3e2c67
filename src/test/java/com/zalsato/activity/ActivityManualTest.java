/*
 * Tests ActivityManual, which turns a pasted chat reply into a receipt. The paste helper puts text
 * on the clipboard, clears the input, presses paste and checks that the input holds exactly that
 * text. The receipt tiles stay hidden until a pasted text is read as a success reply. Tapping a
 * tile then starts that tile's preview activity, with the parsed fields as extras. Text that is
 * not a success reply opens nothing, even after an earlier text did parse.
 */
package com.zalsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.preview.PreviewPulsa;
import com.zalsato.preview.PreviewVoucher;
import com.zalsato.preview.ReceiptRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Drawer "struk": a pasted success reply becomes the receipt of the tile that is tapped. */
@RunWith(RobolectricTestRunner.class)
public class ActivityManualTest {

    @Test
    public void pastedSuccessReplyOpensTheReceipt() throws Exception {
        ReceiptRig.config();
        ReceiptRig.shop();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityManual.class);
        start.putExtra("REMARK", "Cetak Struk Manual"); // as ActivityMain.openCetak
        ActivityManual a = Robolectric.buildActivity(ActivityManual.class, start).setup().get();
        assertEquals("Cetak Struk Manual", ReceiptRig.text(a, R.id.remark));
        RecyclerView tiles = a.findViewById(R.id.struk_list);
        // No reply has been read yet, so no tiles are shown.
        assertEquals(View.GONE, tiles.getVisibility());

        // Text that is not a success reply opens nothing.
        paste(a, "GAGAL 05/03/24 14:20:00 S10.081234567890 Produk S10 sedang gangguan. Harga Rp 0 Saldo Rp 500.000");
        tap(a, "Pulsa");
        assertNull(shadowOf(a).getNextStartedActivity());

        // Worked example: "S10.081234567890" is expected to split at the dot into KODEPRODUK S10
        // and NOMORTUJUAN 081234567890; "Harga Rp 10.150" gives HARGA "10.150" with its dot kept;
        // the value after "SN:" becomes SN.
        paste(a, "SUKSES 05/03/24 14:20:00 S10.081234567890 Pulsa Telkomsel 10.000 SN:0412345678901234 "
                + "Harga Rp 10.150 Saldo Rp 489.850 Info: Poin anda 3");
        assertEquals(View.VISIBLE, tiles.getVisibility());
        // TANGGAL is expected to hold the current time to the minute, not the reply's own 05/03/24
        // date.
        String now = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date());
        tap(a, "Pulsa");
        Intent receipt = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewPulsa.class.getName(), receipt.getComponent().getClassName());
        assertEquals("S10", receipt.getStringExtra("KODEPRODUK"));
        assertEquals("081234567890", receipt.getStringExtra("NOMORTUJUAN"));
        assertEquals("10.150", receipt.getStringExtra("HARGA"));
        assertEquals("0412345678901234", receipt.getStringExtra("SN"));
        assertTrue(receipt.getStringExtra("TANGGAL").startsWith(now));

        PreviewPulsa pulsa = ReceiptRig.open(PreviewPulsa.class, receipt);
        // The operator name is expected in upper case, from the reply's "Telkomsel".
        assertEquals("TELKOMSEL", ReceiptRig.text(pulsa, R.id.nama));
        assertEquals("0412345678901234", ReceiptRig.text(pulsa, R.id.ref));

        // A physical-voucher reply matches only the fisik pattern; text that matches neither
        // opens nothing, not the receipt parsed before it.
        paste(a, "SUKSES VOUCHER 05/03/24 14:20:00 VS2.081234567890 Voucher Telkomsel 2 GB "
                + "KODE:1234-5678-9012-3456 Harga Rp 17.000 Saldo Rp 483.000");
        // The voucher reply is opened through the "V-Data" tile, which starts PreviewVoucher.
        tap(a, "V-Data");
        receipt = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewVoucher.class.getName(), receipt.getComponent().getClassName());
        assertEquals("VS2", receipt.getStringExtra("KODEPRODUK"));
        // After a successful voucher parse, a failed reply must still open nothing.
        paste(a, "GAGAL 05/03/24 14:20:00 S10.081234567890 Produk S10 sedang gangguan. Harga Rp 0 Saldo Rp 500.000");
        tap(a, "Pulsa");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void paste(ActivityManual a, String text) {
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", text));
        // Clearing first keeps earlier text out, so the input equals the new paste alone.
        a.findViewById(R.id.clearText).performClick();
        a.findViewById(R.id.pasteText).performClick();
        ReceiptRig.idle(0);
        assertEquals(text, ReceiptRig.text(a, R.id.input_text));
    }

    /** Taps the tile whose label is name. */
    private static void tap(ActivityManual a, String name) {
        RecyclerView tiles = a.findViewById(R.id.struk_list);
        // Only the tile views currently laid out in the list are searched.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.tv_1)).getText().toString())) {
                // The label is read from tv_1, but the click goes to the image iv_1.
                tile.findViewById(R.id.iv_1).performClick();
                ReceiptRig.idle(0);
                return;
            }
        }
        // A missing label fails the test instead of passing without a tap.
        throw new AssertionError("no tile " + name);
    }
}
