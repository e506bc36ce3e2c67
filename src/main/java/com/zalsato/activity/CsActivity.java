/*
 * Runs a customer-service chat screen over XMPP. onCreate sets up the layout and toolbar, takes
 * the shared XMPPClient and the REMARK extra (shown as the title), then calls openChat. openChat
 * picks a CS account, adds it as a contact and opens a ChatClient, and setupChat then wires that
 * client and the ChatView together. The client is kept in the static mChat field, shared across
 * instances. Sends are gated on the contact's presence, and clearing, from the view or the menu
 * dialog, deletes stored history through the client before emptying the view.
 */
package com.zalsato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import co.eldarix.chatui.ChatView;
import co.eldarix.chatui.models.ChatMessage;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.models.Contact;
import com.talvorio.xmppsdk.models.MessageEntry;
import com.talvorio.xmppsdk.xmpp.ContactClient;
import com.talvorio.xmppsdk.xmpp.XMPPClient;

import java.util.Objects;

public class CsActivity extends BaseActivity {
    private static final String TAG = "CsActivity";
    private ChatView mChatView;

    private Contact mContact;
    /**
     * Static, so every instance sees the client most recently assigned by openChat; setupChat,
     * sendChat and both clear paths read it.
     */
    public static ChatClient mChat;
    public XMPPClient mXMPPClient;

    String mRemark;
    String cs_server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_cs);

        Toolbar toolbar = findViewById(R.id.toolbar_cs);
        setSupportActionBar(toolbar);

        initView();

        try {
            mXMPPClient = XMPPClient.getInstance();
            // requireNonNull throws when the intent has no extras, and the catch below handles
            // that, so mRemark can stay null.
            mRemark = (String) Objects.requireNonNull(getIntent().getExtras()).get("REMARK");
        } catch (Exception e) {
            openChat();
            Log.e(TAG, "Failed to read client or remark", e);
        }

        openChat();

        ActionBar actionBar = getSupportActionBar();
        // The toolbar registered above supplies the action bar, and a null mRemark just gives an
        // empty title.
        Objects.requireNonNull(actionBar).setTitle(mRemark);
        clickListener();
        setBackColor();
    }

    /**
     * The setup string is split on commas and indexed by the login domain, e.g. "a@x,b@y" with
     * index 1 gives "b@y". An index past the list throws, and the catch then closes the screen.
     */
    private void openChat() {
        // The CS account is picked from the comma-separated list by the login domain index
        String cs = Setup.getXmppSetup(this).getCs_center();
        String[] server = cs.split(",");
        int x = Util.getLoginForm(this).getDomainSp();

        try {
            cs_server = server[x];
            ContactClient contactClient = mXMPPClient.getContact();

            // When addUser returns false no chat is opened and setupChat is skipped, so no
            // listeners are attached.
            if (mXMPPClient.addUser(cs_server)){
                mContact = contactClient.newFriend(cs_server);

                mChat = XMPPClient.getInstance().getChat(this, Objects.requireNonNull(mContact));

                setupChat();
            }

        }   catch (Exception e) {
            finish();
        }
    }

    private void initView() {
        mChatView = findViewById(R.id.chat_view);
    }

    private void setupChat() {
        // The text sent is read from the view's typed message, not from the lambda argument.
        mChatView.setOnSentMessageListener(chatMessage -> {
            sendChat(mChatView.getTypedMessage());
            return true;
        });

        mChatView.setOnClearListener(() -> {
            // Same effect as the menu's confirm button, but with no confirmation step.
            mXMPPClient.deleteAll(mChat);
            mChatView.clearMessages();

        });

        // Tied to the activity lifecycle; each incoming message is shown as received, labelled
        // with the app's own name as sender.
        mChat.setOnReceivedListener(getLifecycle(), messageEntry -> {
            ChatMessage msg = new ChatMessage(
                    messageEntry.getBody(),
                    messageEntry.getTimeReceived(),
                    ChatMessage.Type.RECEIVED,
                    ChatMessage.ContentType.TEXT,
                    getApplicationInfo().loadLabel(getPackageManager()).toString()
            );

            mChatView.addMessage(msg);
        });

        // Replays stored history in the order given, and isTypeSend decides which side each entry
        // is drawn on.
        mChat.setOnLoadedListener(messages -> {
            for (MessageEntry msgEntry : messages) {
                if (msgEntry.isTypeSend()) {
                    ChatMessage msg = new ChatMessage(
                            msgEntry.getBody(),
                            msgEntry.getTimeReceived(),
                            ChatMessage.Type.SENT,
                            ChatMessage.ContentType.TEXT
                    );

                    mChatView.addMessage(msg);
                } else {
                    ChatMessage msg = new ChatMessage(
                            msgEntry.getBody(),
                            msgEntry.getTimeReceived(),
                            ChatMessage.Type.RECEIVED,
                            ChatMessage.ContentType.TEXT,
                            getApplicationInfo().loadLabel(getPackageManager()).toString()
                    );

                    mChatView.addMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

    private void sendChat(String text) {
        // The presence string decides the outcome: "unavailable" and "Not Subscribed" each show a
        // toast and drop the text, any other value sends it.
        String status = XMPPClient.getInstance().getPresence(mContact);
        if (status.equals("unavailable")){
            Toast.makeText(this, "Pesan tidak terkirim\nServer sedang OFFLINE\nmohon hubungi CS", Toast.LENGTH_SHORT).show();
        } else if (status.equals("Not Subscribed")){
            Toast.makeText(this, "Pesan tidak terkirim\nAkun belum diPARALEL\nmohon hubungi CS", Toast.LENGTH_SHORT).show();
        } else {
            mChat.send(text);
        }

    }

    private void clickListener(){

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cs_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.clear_all){
            deleteChat();
        }

        // Returns true for every item, so items other than clear_all are also reported as handled.
        return true;
    }

    private void deleteChat(){
        // Asks for confirmation first, and only the positive button deletes the history and clears
        // the view.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Yakin Menghapus Data Chat?");
        builder.setPositiveButton("Ya",
                (dialog, which) -> {
                    mXMPPClient.deleteAll(mChat);
                    mChatView.clearMessages();
                    dialog.dismiss();
                });
        builder.setNegativeButton("Tidak",
                (dialog, which) -> dialog.dismiss());
        builder.show();
        return;
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

}
