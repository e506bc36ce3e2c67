/*
 * Shows an XMPP chat with one contact and a grid of shortcut buttons that send preset command
 * messages. onCreate loads the command templates, builds buttons only for the templates that are
 * set, then gets the contact from the launching intent and binds the chat view to the chat client.
 * A template containing "[" first opens a dialog that fills in its placeholders, and a template
 * without one is sent as it is. Every send checks the contact's presence first. Loaded history has
 * the stored transaction PIN masked, and numbers picked from the phone book go into either the
 * chat input or the destination field.
 */
package com.zalsato.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.eldarix.chatui.ChatView;
import co.eldarix.chatui.models.ChatMessage;

import com.beautycoder.pflockscreen.viewmodels.PFPinCodeViewModel;
import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.adapter.ChatAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.login.LoginActivity;
import com.zalsato.model.SetupTrx;
import com.zalsato.utils.ChatMenu;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.models.Contact;
import com.talvorio.xmppsdk.models.MessageEntry;
import com.talvorio.xmppsdk.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class ChatActivity extends BaseActivity implements BaseActivity.OnKeyboardVisibilityListener {
    /**
     * Static, so every instance shares it; each successful onCreate replaces it with the chat for
     * the new contact.
     */
    public static ChatClient mChat;
    /**
     * Request code for a contact pick whose number is appended to the chat input;
     * CONTACT_PICKER_REQUEST2 sends the number to the transaction dialog's destination field
     * instead.
     */
    private static final int CONTACT_PICKER_REQUEST = 991;
    public XMPPClient mXMPPClient;
    private ChatView mChatView;
    private Contact mContact;
    private String mRemark;
    /**
     * Template being completed by dialogChatPin; openCekSaldo and openCekLdl set it before that
     * dialog opens.
     */
    private String mChatText;
    private String mPin;
    DBHandler dbHandler;

    /**
     * Received messages are added to the view only while this is true.
     */
    boolean chatB = true;
    /**
     * Tracks whether the shortcut grid is shown, so showbot knows which way to toggle.
     */
    boolean botVisible = true;
    String contact;
    RecyclerView bot;
    private ArrayList<ChatMenu> menuLay = new ArrayList<>();
    /**
     * Template being completed by dialogTrx; its placeholders are overwritten in place when the
     * dialog sends.
     */
    String formatFormat;
    private static final int CONTACT_PICKER_REQUEST2 = 992;
    /**
     * Kept as a field so onActivityResult can write a picked number into the open transaction
     * dialog.
     */
    TextInputEditText hp;
    String formatcekSaldo,kode_ldl, formatkomplen;
    String formatCekTrx, formatCekTrx2, formatCekMutasi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_chat);
        Toolbar toolbar = findViewById(R.id.toolbar_chat);
        setSupportActionBar(toolbar);

        mXMPPClient = XMPPClient.getInstance();
        dbHandler = new DBHandler(this);

        // getData must run before initView, because initView picks its buttons from the templates
        // getData loads.
        getData();
        initView();

        // Any failure here, such as missing extras, a null contact or getChat throwing, sends the
        // user to ActivityMain and finishes this screen.
        try {
            Bundle extras = getIntent().getExtras();
            assert extras != null;
            mContact = (Contact) extras.getSerializable("CONTACT");
            mRemark = (String) extras.get("REMARK");
            // Turns a missing contact into an exception, so the catch below handles it.
            Objects.requireNonNull(mContact);
            mChat = mXMPPClient.getChat(this, mContact);
            // Runs only after mChat is assigned and mChatView is found, since it registers
            // listeners on both.
            setupChat();
        } catch (Exception e){
            startActivity(new Intent(this, ActivityMain.class));
            finish();
        }
        Objects.requireNonNull(getSupportActionBar()).setTitle(mRemark);
        setKeyboardVisibilityListener(this);
        setBackColor();
    }

    /**
     * Reads every command template from Setup; it is called again when the transaction dialog
     * closes.
     */
    private void getData() {
        formatcekSaldo = Setup.getRegexSaldo(this).getFormatCekSaldo();
        kode_ldl = Setup.getDownList(this).getKode_ldl();
        formatkomplen = Setup.getXmppSetup(this).getCs();
        SetupTrx setupTrx = Setup.getFormatTrx(this);
        formatCekTrx = setupTrx.getCek_trx();
        formatCekTrx2 = setupTrx.getCek_trx2();
        formatCekMutasi = setupTrx.getCek_mutasi();
    }



    /**
     * A button is added only for a non-empty template, in a fixed order. For example, if only the
     * saldo and cek_trx templates are set, the 3-column grid shows "CEK SALDO" and "CEK
     * TRANSAKSI".
     */
    private void initView(){
        mChatView = findViewById(R.id.chat_view);
        bot = findViewById(R.id.bot);
        menuLay.clear();
        if (!TextUtils.isEmpty(formatcekSaldo)) {
            menuLay.add(new ChatMenu("CEK SALDO"));
        }
        if (!TextUtils.isEmpty(kode_ldl)) {
            menuLay.add(new ChatMenu("CEK DOWNLINE"));
        }
        if (!TextUtils.isEmpty(formatkomplen)) {
            menuLay.add(new ChatMenu("KOMPLEN"));
        }
        if (!TextUtils.isEmpty(formatCekTrx)) {
            menuLay.add(new ChatMenu("CEK TRANSAKSI"));
        }
        if (!TextUtils.isEmpty(formatCekTrx2)) {
            menuLay.add(new ChatMenu("CEK TRANSAKSI2"));
        }
        if (!TextUtils.isEmpty(formatCekMutasi)) {
            menuLay.add(new ChatMenu("CEK MUTASI"));
        }
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        bot.setLayoutManager(manager);
        ChatAdapter adapter = new ChatAdapter(this, menuLay);
        bot.setAdapter(adapter);
        // Clicks are routed by label text, so every label created above must match a case in
        // buttonListener.
        adapter.setOnTextClickListener((textView, label) -> {
            buttonListener(label);
        });
    }

    /**
     * A label with no matching case does nothing.
     */
    private void buttonListener(String btn) {
        switch (btn) {
            case "CEK SALDO": {
                openCekSaldo();
                break;
            }

            case "CEK DOWNLINE": {
                openCekLdl();
                break;
            }

            case "CEK TRANSAKSI": {
                openCekTrx();
                break;
            }

            case "CEK MUTASI": {
                openCekMutasi();
                break;
            }

            case "CEK TRANSAKSI2": {
                openCekTrx2();
                break;
            }
            case "KOMPLEN": {
                openKomplen();
                break;
            }
        }
    }

    /**
     * Any "[" in the template means it needs input, so the PIN dialog fills it in; otherwise it is
     * sent unchanged. openCekLdl works the same way with the downline code.
     */
    private void openCekSaldo(){
        mChatText = formatcekSaldo;
        if (mChatText.contains("[")){
            dialogChatPin();
        } else {
            sendChatBot(mChatText);
        }
    }

    private void openCekLdl(){
        mChatText = kode_ldl;
        if (mChatText.contains("[")){
            dialogChatPin();
        } else {
            sendChatBot(mChatText);
        }
    }

    /**
     * A transaction template with "[" goes to the multi-field dialog; openCekTrx2 and
     * openCekMutasi do the same with their own templates.
     */
    private void openCekTrx(){
        formatFormat = formatCekTrx;
        if (formatFormat.contains("[")){
            dialogTrx();
        } else {
            sendChatBot(formatFormat);
        }
    }

    private void openCekTrx2(){
        formatFormat = formatCekTrx2;
        if (formatFormat.contains("[")){
            dialogTrx();
        } else {
            sendChatBot(formatFormat);
        }
    }

    private void openCekMutasi(){
        formatFormat = formatCekMutasi;
        if (formatFormat.contains("[")){
            dialogTrx();
        } else {
            sendChatBot(formatFormat);
        }
    }

    /**
     * Only the fields whose placeholder appears in formatFormat are made visible. The PIN field
     * stays hidden when a transaction PIN is already stored, because that stored PIN is used
     * instead.
     */
    private void dialogTrx() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_trx, null);
        dialog.setView(view);

        hp = view.findViewById(R.id.hp);
        TextInputEditText tgl = view.findViewById(R.id.tgl);
        TextInputEditText pin = view.findViewById(R.id.pin);
        RelativeLayout hplay = view.findViewById(R.id.til_hp);
        RelativeLayout tgllay = view.findViewById(R.id.til_tgl);
        TextInputLayout pinlay = view.findViewById(R.id.til_pin);

        ImageView cont = view.findViewById(R.id.contact);
        MaterialButton kirim = view.findViewById(R.id.kirim);
        MaterialButton batal = view.findViewById(R.id.batal);

        if (formatFormat.contains("[tujuan]")) {
            hplay.setVisibility(View.VISIBLE);
        }
        if (formatFormat.contains("[tanggal]")) {
            tgllay.setVisibility(View.VISIBLE);
        }
        if (formatFormat.contains("[pin]")) {
            if (TextUtils.isEmpty(Util.getPin(this).getPin_trx())) {
                pinlay.setVisibility(View.VISIBLE);
            }
        }

        // Each placeholder present must get a non-empty value, or the click returns and the dialog
        // stays open. For example, "CT.[tujuan].[pin]" with destination 0812 and stored PIN 1234
        // becomes "CT.0812.1234".
        kirim.setOnClickListener(v -> {
            String sHp = "";
            if (formatFormat.contains("[tujuan]")) {
                sHp = hp.getEditableText().toString();
                if (TextUtils.isEmpty(sHp)) {
                    return;
                }
            }
            String sTgl = "";
            if (formatFormat.contains("[tanggal]")) {
                sTgl = tgl.getEditableText().toString();
                if (TextUtils.isEmpty(sTgl)) {
                    return;
                }
            }
            String sPin = "";
            if (formatFormat.contains("[pin]")) {
                sPin = Util.getPin(this).getPin_trx();
                if (TextUtils.isEmpty(sPin)) {
                    sPin = pin.getEditableText().toString();
                }
                if (TextUtils.isEmpty(sPin)) {
                    return;
                }
            }


            // Replacing a placeholder that is absent changes nothing, so the empty values of
            // unused fields have no effect.
            formatFormat = formatFormat.replace("[tujuan]", sHp);
            formatFormat = formatFormat.replace("[tanggal]", sTgl);
            formatFormat = formatFormat.replace("[pin]", sPin);
            sendChatBot(formatFormat);
            dialog.dismiss();
        });
        batal.setOnClickListener(v -> dialog.dismiss());
        cont.setOnClickListener(v -> openCont2());
        dialog.show();

        // Fires on any dismissal, whether sent or cancelled, and reloads the templates from Setup.
        dialog.setOnDismissListener(dialog1 -> getData());
    }

    /**
     * The typed text is appended straight after the complaint template with no separator. An empty
     * message sends nothing.
     */
    private void openKomplen() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_komplen, null);
        ad.setView(view);
        TextInputEditText pesan = view.findViewById(R.id.pesan_komplen);
        ad.setPositiveButton("Kirim", (dialog, which) -> {
            String sPesan = pesan.getEditableText().toString();
            if (TextUtils.isEmpty(sPesan)) {
                return;
            }
            sendChatBot(formatkomplen + sPesan);
            dialog.dismiss();
        });
        ad.setNeutralButton("Batal", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = ad.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Wires the chat view's input events and the chat client's message callbacks. It needs mChat
     * and mChatView to be set.
     */
    private void setupChat() {



        mChatView.setTypingListener(new ChatView.TypingListener() {
            @Override
            public void userStartedTyping() {
                botVisible = false;
                bot.setVisibility(View.GONE);
            }

            @Override
            public void userStoppedTyping() {

            }
        });

        // Sends the typed text through sendChat. Unlike sendChatBot, this path does not add the
        // message to the view itself.
        mChatView.setOnSentMessageListener(message -> {
            sendChat(mChatView.getTypedMessage());
            return true;
        });

        // The attach button toggles the shortcut grid rather than attaching anything.
        mChatView.setOnAttachListener(this::showbot);

        mChatView.setOnContactListener(this::openCont);
        // Clears the history stored by the client as well as the messages on screen.
        mChatView.setOnClearListener(() -> {
            mXMPPClient.deleteAll(mChat);
            mChatView.clearMessages();
        });


        // Incoming messages are labelled with the app's own name as the sender.
        mChat.setOnReceivedListener(messageEntry -> {
            if (chatB) {
                final ChatMessage message = new ChatMessage(
                        messageEntry.getBody(),
                        messageEntry.getTimeReceived(),
                        ChatMessage.Type.RECEIVED,
                        ChatMessage.ContentType.TEXT,
                        getApplicationInfo().loadLabel(getPackageManager()).toString());
                mChatView.addMessage(message);
            }
        });

        // Rebuilds the view from stored history, marking each entry as sent or received by its
        // type.
        mChat.setOnLoadedListener(messageEntries -> {
            for (MessageEntry entry : messageEntries) {
                String body = entry.getBody();

                // Mask the stored transaction PIN in the chat history
                String pin = Util.getPin(ChatActivity.this).getPin_trx();
                // Only PINs longer than one character are masked, and only where a "." comes right
                // before them. For example, PIN 1234 turns "S.0812.1234" into "S.0812.****".
                if (pin.length()>1) {
                    if (body.contains("." + pin)) {
                        StringBuilder cpin = new StringBuilder();
                        for (int i = 0; i < pin.length(); i++) {
                            cpin.append("*");
                        }
                        body = body.replace("." + pin, "." + cpin.toString());
                    }
                }



                if (entry.isTypeSend()) {
                    ChatMessage message = new ChatMessage(
                            body, entry.getTimeReceived(),
                            ChatMessage.Type.SENT,
                            ChatMessage.ContentType.TEXT);
                    mChatView.addMessage(message);
                } else {
                    ChatMessage message = new ChatMessage(
                            body, entry.getTimeReceived(),
                            ChatMessage.Type.RECEIVED,
                            ChatMessage.ContentType.TEXT,
                            getApplicationInfo().loadLabel(getPackageManager()).toString());
                    mChatView.addMessage(message);
                }
            }
        });
    }


    /**
     * Checks the connection first and offers a relogin if it is down. A presence of "unavailable"
     * or "Not Subscribed" blocks the send with a toast.
     */
    private void sendChat(String s) {
        if (XMPPClient.connected()) {
            String sts = XMPPClient.getInstance().getPresence(mContact);
            if (sts.equals("unavailable")) {
                Toast.makeText(this, "Pesan tidak terkirim\nServer sedang OFFLINE\nmohon hubungi CS", Toast.LENGTH_SHORT).show();
            } else if (sts.equals("Not Subscribed")) {
                Toast.makeText(this, "Pesan tidak terkirim\nAkun belum diSubscribed\nmohon hubungi CS", Toast.LENGTH_SHORT).show();
            } else {
                mChat.send(s);
            }
        } else {
            reloginDialog();
            Toast.makeText(this, "Koneksi terputus\nmohon untuk login ulang",  Toast.LENGTH_LONG).show();
        }
    }


    public void reloginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Koneksi terputus");
        builder.setMessage("Login Ulang ?");

        builder.setPositiveButton("Relogin", (dialog, i) -> {
            reLogin();
        });

        builder.setNeutralButton("Batal", (dialog, i) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clears activities above LoginActivity and passes the splash flag; this activity does not
     * finish itself.
     */
    private void reLogin() {
        Intent i = new Intent(ChatActivity.this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("splash", true);
        startActivity(i);
    }

    /**
     * When Util.getPinB is true, the stored transaction PIN is used and the typed input is
     * ignored. The empty check applies only when the template has "[pin]" and no stored PIN is
     * used, so a template whose "[" is not "[pin]" is sent with the PIN left blank.
     */
    public void dialogChatPin() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_pin, null);
        TextInputEditText input_pin = view.findViewById(R.id.pin);
        MaterialButton kirim = view.findViewById(R.id.kirim);
        MaterialButton batal = view.findViewById(R.id.batal);

        kirim.setOnClickListener(v -> {
            if(Util.getPinB(this)){
                mPin = Util.getPin(this).getPin_trx();
            }else {
                Editable inputPin = input_pin.getEditableText();
                assert inputPin != null;
                mPin = inputPin.toString();
            }
            if (mChatText.contains("[pin]") && !Util.getPinB(this)) {
                if (TextUtils.isEmpty(mPin)) {
                    input_pin.setError("empty");
                    return;
                }
            }

            // Fills the PIN into the template and sends it; any other bracketed text stays as it
            // is.
            mChatText = mChatText.replace("[pin]", mPin);
            sendChatBot(mChatText);
            dialog.dismiss();
        });
        batal.setOnClickListener(v -> dialog.dismiss());
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Has no connection check, unlike sendChat. When presence allows, it shows the message as
     * sent, stamped with the current time, before handing it to the chat client.
     */
    private void sendChatBot(String s) {
        String sts = XMPPClient.getInstance().getPresence(mContact);
        if (sts.equals("unavailable")) {
            Toast.makeText(this, "Pesan tidak terkirim\nServer sedang OFFLINE\nmohon hubungi CS", Toast.LENGTH_SHORT).show();
        } else if (sts.equals("Not Subscribed")) {
            Toast.makeText(this, "Pesan tidak terkirim\nAkun belum diPARALEL\nmohon hubungi CS", Toast.LENGTH_SHORT).show();
        } else {
            ChatMessage message = new ChatMessage(
                    s,
                    System.currentTimeMillis(),
                    ChatMessage.Type.SENT,
                    ChatMessage.ContentType.TEXT
            );
            mChatView.addMessage(message);
            mChat.send(s);
        }
    }

    /**
     * Without READ_CONTACTS it requests the permission instead of opening the picker.
     */
    private void openCont() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Same as openCont, but tags the pick so its result goes to the dialog's destination field.
     */
    private void openCont2() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST2);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Both branches read the NUMBER column of the first row and normalise it: "+62" becomes "0",
     * then every non-digit is removed. For example, "+62 812-3456" becomes "0 812-3456" and then
     * "08123456".
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getContentResolver();
                assert contactData != null;
                Cursor cur = cr.query(contactData, null, null, null, null);
                assert cur != null;
                cur.moveToFirst();
                contact = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cur.close();
                Log.e("Number", contact);

                if (contact.contains("+62")) {
                    contact = contact.replace("+62", "0");
                }
                contact = contact.replaceAll("\\D+", "");
                // Appends to whatever is already typed rather than replacing it.
                mChatView.getInputEditText().append(contact);
            }
        }
        if (reqCode == CONTACT_PICKER_REQUEST2) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getContentResolver();
                assert contactData != null;
                Cursor cur = cr.query(contactData, null, null, null, null);
                assert cur != null;
                cur.moveToFirst();
                contact = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cur.close();
                Log.e("Number", contact);

                if (contact.contains("+62")) {
                    contact = contact.replace("+62", "0");
                }
                contact = contact.replaceAll("\\D+", "");
                // hp is only set once dialogTrx has opened, so this result only makes sense while
                // that dialog is up.
                hp.setText(contact);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("TAG", "---ONDESTROY--");
        super.onDestroy();
    }


    /**
     * Each call flips the grid between shown and hidden and keeps botVisible in step.
     */
    private void showbot() {
        if (botVisible) {
            botVisible = false;
            bot.setVisibility(View.GONE);
        } else {
            botVisible = true;
            bot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    /**
     * The clear-lock entry appears only while the lock switch setting is on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.clear_lock).setVisible(PreferencesSettings.getSwitch(this));
        return true;
    }

    /**
     * Returns true for every item, including ones without a case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.contact: {
                openCont();
                break;
            }
            case R.id.clear_all: {
                deleteChat();
                break;
            }
            case R.id.clear_lock: {
                clearLock();
                break;
            }
        }
        return true;
    }

    /**
     * After confirmation it removes the stored lock code, turns the lock switch off and deletes
     * the PIN held by the lock-screen view model.
     */
    private void clearLock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Yakin Menghapus KODE KUNCI ?");
        builder.setPositiveButton("Ya", (dialog, which) -> {
            PreferencesSettings.cleanCode(this);
            PreferencesSettings.saveSwitch(this, false);
            new PFPinCodeViewModel().delete();
        });
        builder.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * After confirmation it clears the stored history and the on-screen messages, the same as the
     * chat view's clear action.
     */
    private void deleteChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Yakin Menghapus Data Chat?");
        builder.setPositiveButton("Ya", (dialog, which) -> {
            mXMPPClient.deleteAll(mChat);
            mChatView.clearMessages();
            dialog.dismiss();
        });
        builder.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Any keyboard visibility change, shown or hidden, hides the shortcut grid.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        botVisible = false;
        bot.setVisibility(View.GONE);
    }
}
