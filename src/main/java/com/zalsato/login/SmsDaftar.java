/*
 * Registration screen that fills a message template from form fields and sends it to the center by
 * SMS or WhatsApp. getData loads the center SMS and WhatsApp numbers and the template from Setup,
 * initView shows the optional fields the template asks for, and the button's listener validates,
 * fills and routes the message. getData runs in onCreate and again in onResume, while initView
 * runs once, so field visibility follows the template read at creation.
 */
package com.zalsato.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.model.XmppSetup;
import com.zalsato.utils.Setup;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;

import java.util.Objects;

public class SmsDaftar extends BaseActivity {
    private static final String TAG = "PinActivity";
    TextInputLayout nohp, pemilik, referral_til;
    private MaterialButton sms;
    private TextInputEditText nama;
    private TextInputEditText nama_pemilik;
    private TextInputEditText nomor_hp;
    private TextInputEditText alamat;
    private TextInputEditText referral;
    String smsPesan;
    String phonenumber = "";
    String wanumber = "";
    String formatRegis = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);
        Log.d(TAG, "+++ ON CREATE +++");


        getData();
        initView();
        clickListener();
    }

    private void getData() {
        XmppSetup xmppSetup = Setup.getXmppSetup(this);
        phonenumber = xmppSetup.getNomorCenter();
        wanumber = xmppSetup.getWa_center();
        formatRegis = xmppSetup.getRegis();
        // A local number loses its first digit: "0812345" becomes "+62812345". An empty center
        // number is left as it is. Done here, as onResume reloads the numbers.
        if (!TextUtils.isEmpty(phonenumber) && !phonenumber.contains("+62")) {
            phonenumber = "+62" + phonenumber.substring(1);
        }
        // The WhatsApp number gets the same rewrite; openWhatsapp relies on the "+" it adds.
        if (!TextUtils.isEmpty(wanumber)) {
            if (!wanumber.contains("+62")) {
                wanumber = "+62" + wanumber.substring(1);
            }
        }
    }

    private void initView() {
        nama = findViewById(R.id.nama);
        nama_pemilik = findViewById(R.id.nama_pemilik);
        nomor_hp = findViewById(R.id.nomor_hp);
        alamat = findViewById(R.id.alamat);
        sms = findViewById(R.id.sms);
        pemilik = findViewById(R.id.pemilik);
        nohp = findViewById(R.id.nohp);
        referral = findViewById(R.id.referral);
        referral_til = findViewById(R.id.referral_til);
        // Optional fields are only ever made visible here, each when its placeholder appears in
        // the template; nothing hides them again.
        if (formatRegis.contains("[namapemilik]")) {
            pemilik.setVisibility(View.VISIBLE);
        }
        if (formatRegis.contains("[nomorhp]")) {
            nohp.setVisibility(View.VISIBLE);
        }
        if (formatRegis.contains("[referral]")) {
            referral_til.setVisibility(View.VISIBLE);
        }
    }

    private void clickListener() {
        sms.setOnClickListener(v -> {
            String sNama = Objects.requireNonNull(this.nama.getText()).toString();
            String sNamaPemilik = Objects.requireNonNull(this.nama_pemilik.getText()).toString();
            String sNomorhp = Objects.requireNonNull(this.nomor_hp.getText()).toString();
            String sAlamat = Objects.requireNonNull(this.alamat.getText()).toString();
            String sReferral = Objects.requireNonNull(this.referral.getText()).toString();

            // the template stays untouched so its placeholders can be checked below
            smsPesan = formatRegis.replace("[nama]", sNama);
            // For example "REG.[nama].[alamat]" with name "Toko A" and address "Jl 1" becomes
            // "REG.Toko A.Jl 1"; a field whose placeholder is absent from the template is left
            // out.
            smsPesan = smsPesan.replace("[namapemilik]", sNamaPemilik);
            smsPesan = smsPesan.replace("[nomorhp]", sNomorhp);
            smsPesan = smsPesan.replace("[alamat]", sAlamat);
            smsPesan = smsPesan.replace("[referral]", sReferral);

            // Each field is required only when the template contains its placeholder, and the
            // first empty one gets the error and stops the send; referral is never required.
            if (formatRegis.contains("[nama]")) {
                if (sNama.isEmpty()) {
                    nama.setError("empty");
                    return;
                }
            }

            if (formatRegis.contains("[namapemilik]")) {
                if (sNamaPemilik.isEmpty()) {
                    nama_pemilik.setError("empty");
                    return;
                }
            }

            if (formatRegis.contains("[nomorhp]")) {
                if (sNomorhp.isEmpty()) {
                    nomor_hp.setError("empty");
                    return;
                }
            }

            if (formatRegis.contains("[alamat]")) {
                if (sAlamat.isEmpty()) {
                    alamat.setError("empty");
                    return;
                }
            }

            // Still empty only when nothing is left after filling, for example an empty template
            // or one holding just an empty referral.
            if (smsPesan.isEmpty()) {
                return;
            }

            // With a WhatsApp number the user picks the channel in a dialog; without one the SMS
            // route is taken directly.
            if (!TextUtils.isEmpty(wanumber)) {
                openDialogSend(smsPesan);
            } else {
                smsIntentDaftar(smsPesan);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The positive button sends through WhatsApp and the negative one through SMS, both with the
     * same filled message.
     */
    private void openDialogSend(String smsPesan) {
        new FancyGifDialog.Builder(this)
                .setTitle("KIRIM PESAN")
                .setMessage("Kirim Pesan DAFTAR ke SERVER CENTER\n\n" +
                        "Untuk mengirim via WHATSAPP,\n" +
                        "pastikan nomor CENTER kami sudah tersimpan di HP anda")
                .setPositiveBtnBackground("#ff9800")
                .setPositiveBtnText("VIA WHATSAPP")
                .setNegativeBtnText("VIA SMS")
                .setNegativeBtnBackground("#ff9800")
                .setGifResource(R.drawable.send)
                .isCancellable(true)
                .OnPositiveClicked(() -> openWhatsapp(smsPesan))
                .OnNegativeClicked(() -> smsIntentDaftar(smsPesan))
                .build();

    }

    /**
     * Opens an SMS app addressed to the center number with the message prefilled; if no app can
     * handle it, nothing happens and no error is shown.
     */
    private void smsIntentDaftar(String smsPesan) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + phonenumber));
        smsIntent.putExtra("sms_body", smsPesan);
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
        }
    }

    void openWhatsapp(String smsPesan) {
        String phone = wanumber.split("\\+")[1];
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, smsPesan);
        sendIntent.putExtra("jid", phone + "@s.whatsapp.net");
        sendIntent.setPackage("com.whatsapp");

        // The intent targets the WhatsApp package only, so when that app is missing a toast is
        // shown instead.
        if (sendIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "Apk Whatsapp tidak ada", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(sendIntent);

    }
}
