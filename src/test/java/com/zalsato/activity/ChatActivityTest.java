package com.zalsato.activity;

import static com.zalsato.activity.ChatRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import co.eldarix.chatui.ChatView;

/** The chat with the center, opened from the Chat tab: history, free text, bot buttons, menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void chatTabChatsWithTheCenterAndKeepsTheHistory() throws Exception {
        ActivityMain home = AppSession.login(AppSession.newReseller(500000));
        Util.savePin(home, AppSession.PIN);
        ChatActivity chat = openChat(home);
        ChatView view = chat.findViewById(R.id.chat_view);
        assertEquals("CHAT TRANSAKSI", chat.getSupportActionBar().getTitle());
        // The history holds the balance check of the login and its answer.
        assertNotNull(bubbles(view).toString(), reply(view, "INFO SALDO"));

        send(view, "SAL." + AppSession.PIN);
        assertTrue(bubbles(view).contains("SAL.1234"));
        assertTrue(AppSession.waitFor(() -> bubbles(view).stream().filter(b -> b.startsWith("INFO SALDO")).count() == 2, 8000));
        // Typing hid the bot buttons; the bar's menu button shows them again.
        assertEquals(View.GONE, chat.findViewById(R.id.bot).getVisibility());
        click(described(view, "Menu"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bot).getVisibility());
        // The stored PIN fills the bot's balance check without asking.
        bot(chat, "CEK SALDO");
        click(dialog().findViewById(R.id.kirim));
        assertTrue(AppSession.waitFor(() -> bubbles(view).stream().filter(b -> b.startsWith("INFO SALDO")).count() == 3, 8000));

        // Opened again, the history comes from the chat table with the PIN masked.
        ChatView again = openChat(home).findViewById(R.id.chat_view);
        assertTrue(AppSession.waitFor(() -> bubbles(again).size() == bubbles(view).size(), 5000));
        List<String> shown = bubbles(again);
        assertTrue(shown.toString(), shown.contains("SAL.****"));
        assertFalse(shown.toString(), shown.toString().contains("1234"));

        // A picked contact's number is added to what is typed.
        Uri contact = contact();
        chat = (ChatActivity) again.getContext();
        again.getInputEditText().setText("CT.");
        shadowOf(chat).clickMenuItem(R.id.contact);
        pickContact(chat, contact);
        assertEquals("CT." + CONTACT_DIGITS, again.getInputEditText().getText().toString());

        // Clear chat empties the view and the stored history.
        shadowOf(chat).clickMenuItem(R.id.clear_all);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(bubbles(again).isEmpty());
        ChatView cleared = openChat(home).findViewById(R.id.chat_view);
        assertTrue(empty(cleared));
    }

    @Test
    public void botButtonsSendTheCommandsAndShowTheAnswers() throws Exception {
        String user = AppSession.newReseller(500000);
        ActivityMain home = AppSession.login(user);
        ChatActivity chat = openChat(home);
        ChatView view = chat.findViewById(R.id.chat_view);
        String code = AppSession.center().getReseller(user).code;

        // No stored PIN: the balance check asks for it and refuses an empty one.
        bot(chat, "CEK SALDO");
        Dialog pin = dialog();
        click(pin.findViewById(R.id.kirim));
        assertEquals("empty", ((TextView) pin.findViewById(R.id.pin)).getError().toString());
        assertTrue(pin.isShowing());
        type(pin, R.id.pin, AppSession.PIN);
        click(pin.findViewById(R.id.kirim));
        assertFalse(pin.isShowing());
        assertTrue(bubbles(view).contains("SAL.1234"));

        bot(chat, "CEK DOWNLINE");
        assertNotNull(reply(view, "LIST DOWNLINE " + code));

        // Transactions to a number: the number field (with the contact picker) and the PIN field
        // show, the date field does not; nothing is sent while the number is empty.
        Uri contact = contact();
        bot(chat, "CEK TRANSAKSI");
        Dialog trx = dialog();
        assertEquals(View.VISIBLE, trx.findViewById(R.id.til_hp).getVisibility());
        assertEquals(View.GONE, trx.findViewById(R.id.til_tgl).getVisibility());
        assertEquals(View.VISIBLE, trx.findViewById(R.id.til_pin).getVisibility());
        type(trx, R.id.pin, AppSession.PIN);
        int before = bubbles(view).size();
        click(trx.findViewById(R.id.kirim));
        assertTrue(trx.isShowing());
        assertEquals(before, bubbles(view).size());
        click(trx.findViewById(R.id.contact));
        pickContact(chat, contact);
        click(trx.findViewById(R.id.kirim));
        assertTrue(bubbles(view).contains("CT." + CONTACT_DIGITS + ".1234"));
        assertNotNull(reply(view, "TRX " + code + " KE " + CONTACT_DIGITS));

        String today = new SimpleDateFormat("dd/MM/yy").format(new Date());
        bot(chat, "CEK TRANSAKSI2");
        Dialog trx2 = dialog();
        assertEquals(View.GONE, trx2.findViewById(R.id.til_hp).getVisibility());
        type(trx2, R.id.tgl, today);
        type(trx2, R.id.pin, AppSession.PIN);
        click(trx2.findViewById(R.id.kirim));
        assertNotNull(reply(view, "TRX " + code + " TANGGAL " + today));

        bot(chat, "CEK MUTASI");
        Dialog mutasi = dialog();
        type(mutasi, R.id.tgl, today);
        type(mutasi, R.id.pin, AppSession.PIN);
        click(mutasi.findViewById(R.id.kirim));
        assertNotNull(reply(view, "MUTASI " + code + " " + today));

        bot(chat, "KOMPLEN");
        Dialog komplen = dialog();
        type(komplen, R.id.pesan_komplen, "saldo belum masuk");
        button(komplen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(bubbles(view).contains("KOMPLEN saldo belum masuk"));
        assertNotNull(reply(view, "KOMPLEN #"));
    }
}
