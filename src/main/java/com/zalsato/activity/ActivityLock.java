/*
 * Guards a chat screen behind an optional PIN. onCreate reads the Contact from the intent extras
 * and opens its chat through XMPPClient, keeping both in static fields; if the lock switch is off
 * the chat fragment is shown straight away, otherwise the PIN library is asked whether a key
 * exists and a create or unlock screen follows. Creating or entering the code swaps the chat
 * fragment into the same container. Because onStop finishes the activity, each visit asks for the
 * code again, and the left button leads to a full logout.
 */
package com.zalsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;
import com.beautycoder.pflockscreen.viewmodels.PFPinCodeViewModel;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.login.LoginActivity;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.Util;
import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.models.Contact;
import com.talvorio.xmppsdk.xmpp.XMPPClient;

import java.util.Objects;

public class ActivityLock extends BaseActivity {

    /**
     * Public and static so other classes can reach the current contact and chat; both are
     * overwritten on every onCreate.
     */
    public static Contact mContact;
    public static ChatClient mChat;

    /**
     * Used when a new code is created: the encoded code is saved to preferences before the chat is
     * shown, so later visits open in unlock mode.
     */
    private final PFLockScreenFragment.OnPFLockScreenCodeCreateListener mCodeCreateListener =
            new PFLockScreenFragment.OnPFLockScreenCodeCreateListener() {
                @Override
                public void onCodeCreated(String encodedCode) {
                    Toast.makeText(ActivityLock.this, "Code created", Toast.LENGTH_SHORT).show();
                    PreferencesSettings.saveToPref(ActivityLock.this, encodedCode);
                    showChatFragment();
                }

                @Override
                public void onNewCodeValidationFailed() {
                    Toast.makeText(ActivityLock.this, "Code validation error", Toast.LENGTH_SHORT).show();
                }
            };

    /**
     * Attached only when a code already exists; failed attempts just show a message and leave the
     * lock screen in place.
     */
    private final PFLockScreenFragment.OnPFLockScreenLoginListener mLoginListener
            = new PFLockScreenFragment.OnPFLockScreenLoginListener() {

        @Override
        public void onCodeInputSuccessful() {
            Toast.makeText(ActivityLock.this, "Code successfull", Toast.LENGTH_SHORT).show();
            showChatFragment();
        }

        @Override
        public void onBiometricAuthSuccessful() {
            Toast.makeText(ActivityLock.this, "Fingerprint successfull", Toast.LENGTH_SHORT).show();
            showChatFragment();
        }

        @Override
        public void onPinLoginFailed() {
            Toast.makeText(ActivityLock.this, "Pin failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onBiometricAuthLoginFailed() {
            Toast.makeText(ActivityLock.this, "Fingerprint failed", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        try {
            // requireNonNull turns missing extras or a missing contact into an exception, which
            // ends the activity.
            mContact = (Contact) Objects.requireNonNull(getIntent().getExtras()).getSerializable("CONTACT");
            mChat = XMPPClient.getInstance().getChat(this, Objects.requireNonNull(mContact));
        } catch (Exception e){
            finish();
        }
        showLockScreenFragment();
    }

    private void showLockScreenFragment() {
        if (PreferencesSettings.getSwitch(ActivityLock.this)) {
            final PFPinCodeViewModel pinCodeViewModel =
                    new PFPinCodeViewModel();
            // The key check is asynchronous, so the lock fragment is chosen only when the observer
            // fires; a null result is ignored and an error shows a message with no lock screen.
            pinCodeViewModel.isPinCodeEncryptionKeyExist()
                    .observe(this, result ->
                    {
                        if (result == null) {
                            return;
                        }
                        if (result.getError() != null) {
                            Toast.makeText(ActivityLock.this, "Can not get pin code info",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            showLockScreenFragment(result.getResult());
                        }
                    });
        } else {
            showChatFragment();
        }
    }

    /**
     * isPinCodeExists picks both the title and the mode: unlock an existing code or create a new
     * one.
     */
    private void showLockScreenFragment(final boolean isPinCodeExists){
        final PFFLockScreenConfiguration.Builder builder =
                new PFFLockScreenConfiguration.Builder(this)
                        .setTitle(isPinCodeExists ? "Buka dengan KODE PIN" : "Buat KODE PIN")
                        .setLeftButton("Lupa KODE")
                        .setNewCodeValidation(true)
                        .setUseBiometric(false)
                        .setNewCodeValidationTitle("Masukkan KODE kembali");
        final PFLockScreenFragment fragment = new PFLockScreenFragment();
        // Forgotten code cannot be recovered; the button only offers to wipe chat data and log
        // out.
        fragment.setOnLeftButtonClickListener(view -> {
            Toast.makeText(ActivityLock.this, "Lupa KODE pressed",
                    Toast.LENGTH_LONG).show();
            clearLock();

            });


        // Code length comes from the saved preference, so it must match the length used when the
        // code was created.
        builder.setCodeLength(PreferencesSettings.getLock(ActivityLock.this));
        builder.setMode(isPinCodeExists ? PFFLockScreenConfiguration.MODE_AUTH
                : PFFLockScreenConfiguration.MODE_CREATE);
        if (isPinCodeExists) {
            // The stored encoded code is handed to the fragment so it can check the entered digits
            // against it.
            fragment.setEncodedPinCode(PreferencesSettings.getCode(ActivityLock.this));
            fragment.setLoginListener(mLoginListener);
        }
        fragment.setConfiguration(builder.build());
        // The create listener is set in both modes, while the login listener was set only for
        // unlock mode.
        fragment.setCodeCreateListener(mCodeCreateListener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_view, fragment).commit();
    }

    private void showChatFragment(){
        ChatFragment lockedContentFragment = new ChatFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_view, lockedContentFragment)
                .commit();
    }

    @Override
    protected void onStop() {
        // Finishing on every stop means leaving the screen, even by going to the background,
        // closes it, and the next launch must pass the lock again.
        super.onStop();
        finish();
    }

    /**
     * After confirmation, the saved code, the lock switch, the PIN key, the chat data and the
     * stored login and PIN are all cleared, then LoginActivity is started at the top of a new task
     * with the splash flag.
     */
    private void clearLock(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Hapus data Chat dan LOGOUT ?");
        dialog.setPositiveButton("Ya", (dialogInterface, i) ->
        {
            PreferencesSettings.cleanCode(ActivityLock.this);
            PreferencesSettings.saveSwitch(ActivityLock.this, false);
            final PFPinCodeViewModel pinCodeViewModel = new PFPinCodeViewModel();
            pinCodeViewModel.delete();
            XMPPClient.getInstance().deleteAll(mChat);
            Util.cleanLoginUser(ActivityLock.this);
            Util.cleanPin(ActivityLock.this);
            Intent intent = new Intent(ActivityLock.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("splash", true);
            startActivity(intent);
        });
        // Declining only closes the dialog and leaves the lock screen as it was.
        dialog.setNegativeButton("Tidak", (dialogInterface, i) ->
                dialogInterface.dismiss());
        dialog.show();
    }
}
