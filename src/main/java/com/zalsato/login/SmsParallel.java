/*
 * Screen that registers an account on a chosen server domain by sending a filled template to the
 * center by SMS or WhatsApp. getData loads the center numbers and template, initView builds the
 * domain spinner whose selection sets domain and resource, and the button's listener checks name
 * and PIN, builds name@domain/resource and routes the message. When started with the "parallel"
 * extra, the saved username and domain index are filled in and locked. onResume reloads numbers
 * and template but not the spinner.
 */
package com.zalsato.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.model.XmppSetup;
import com.zalsato.utils.LoginData;
import com.zalsato.utils.LoginUser;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class SmsParallel extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "SmsParallel";
    PowerSpinnerView sp_domain;
    TextInputLayout pin_cv;
    private Button sms;
    private TextInputEditText mEmail;
    private TextInputEditText pin;
    String email, mPin;
    String phonenumber = "";
    String wanumber = "";
    String smsPesan;
    String formatParallel = "";
    int domainSp = -1;
    MaterialCheckBox simpan_pin;
    String domain = "", resource = "";
    boolean back = false;
    FirebaseInstanceId id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_parallel);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getResources().getString(R.string.daftarkan_email));
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(getResources().getString(R.string.form_pararel));
        Log.d(TAG, "+++ ON CREATE +++");

        id = FirebaseInstanceId.getInstance();

        getData();
        initView();
        clickListener();

        // Prefilling needs the views from initView, so it runs after it; username and domain are
        // filled only when the saved settings say so, and each is then disabled.
        boolean parallel = getIntent().getBooleanExtra("parallel", false);
        if (parallel) {
            LoginUser loginUser = Util.getLoginUser(this);
            LoginData loginForm = Util.getLoginForm(this);
            boolean loginNama = Util.getLoginName(this);
            if (loginNama) {
                String userName = loginUser.getUserName();
                mEmail.setText(userName);
                mEmail.setEnabled(false);
            }
            boolean loginDomain = Util.getLoginDomain(this);
            if (loginDomain) {
                domainSp = loginForm.getDomainSp();
                sp_domain.selectItemByIndex(domainSp);
                sp_domain.setEnabled(false);
            }


        }
    }

    private void getData() {
        XmppSetup xmppSetup = Setup.getXmppSetup(this);
        phonenumber = xmppSetup.getNomorCenter();
        wanumber = xmppSetup.getWa_center();
        // "0812345" becomes "+62812345". An empty center number is left as it is.
        if (!TextUtils.isEmpty(phonenumber) && !phonenumber.contains("+62")) {
            phonenumber = "+62" + phonenumber.substring(1);
        }


        // The WhatsApp number gets the same rewrite; openWhatsapp takes everything after the "+"
        // as the chat id.
        if (!TextUtils.isEmpty(wanumber)) {
            if (!wanumber.contains("+62")) {
                wanumber = "+62" + wanumber.substring(1);
            }
        }
        formatParallel = xmppSetup.getParallel();
    }

    private void initView() {
        sp_domain = findViewById(R.id.sp_domain);
        mEmail = findViewById(R.id.email);
        pin = findViewById(R.id.pin);
        sms = findViewById(R.id.sms);
        pin_cv = findViewById(R.id.pin_cv);
        // The PIN field is hidden when the template has no [pin] placeholder, and the click
        // handler then skips the PIN check.
        if (!formatParallel.contains("[pin]")) {
            pin_cv.setVisibility(View.GONE);
        }

        XmppSetup xmppSetup = Setup.getXmppSetup(this);
        // Both lists come from comma-separated settings and are matched by position: the spinner
        // shows resource entries but the chosen index is looked up in namaServer, so both need the
        // same order and namaServer at least as many entries.
        String[] namaServer = xmppSetup.getNamaServer().split(",");
        String[] resourceSp = xmppSetup.getResource().split(",");
        ArrayList<Object> domains = new ArrayList<>();
        for (String d : resourceSp) {
            IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(d, null);
            domains.add(iconSpinnerItem);
        }
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(sp_domain);
        sp_domain.setSpinnerAdapter(iconSpinnerAdapter);
        sp_domain.setItems(domains);
        sp_domain.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, item) -> {
            domainSp = newIndex;
            String nDomain = namaServer[domainSp];
            String[] split = nDomain.split("@");
            domain = split[1];
            // For gmail.com domains the resource is cut to its first 10 characters, so
            // Util.getResource must then return at least 10; other domains keep it whole.
            if (domain.contains("gmail.com")) {
                resource = Util.getResource(this).substring(0, 10);
            } else {
                resource = Util.getResource(this);
            }
        });
        if (domainSp > -1) {
            sp_domain.selectItemByIndex(domainSp);
        }
        // With a single server it is selected at once and domain set directly; resource is still
        // set only by the selection listener.
        if (namaServer.length == 1) {
            domainSp = 0;
            sp_domain.selectItemByIndex(domainSp);
            domain = namaServer[domainSp].split("@")[1];
        }

        simpan_pin = findViewById(R.id.simpan_pin);
        simpan_pin.setChecked(true);
    }

    private void clickListener() {

        sms.setOnClickListener(v -> {
            // domainSp stays -1 until a spinner item is chosen or set, and until then the send is
            // refused with a toast.
            if (domainSp > -1) {
                mPin = Objects.requireNonNull(pin.getText()).toString();
                email = Objects.requireNonNull(this.mEmail.getText()).toString();

                if (formatParallel.contains("[pin]")) {
                    if (mPin.isEmpty()) {
                        pin.setError("empty");
                        return;
                    }
                }

                if (email.isEmpty()) {
                    mEmail.setError("empty");
                    return;
                }

                // The name must come without a domain because the domain is appended from the
                // spinner.
                if (email.contains("@")) {
                    mEmail.setError("Isi Email tanpa domain");
                    showToasty("Format Email salah\nIsi Email tanpa domain", 1);
                    return;
                }

                // resource is filled by the spinner listener; while it is empty the click stops
                // with no message.
                if (resource.isEmpty()) {
                    return;
                }

                String myEmail = email + "@" + domain + "/" + resource;

                // The message is built from a copy, so the template keeps its placeholders.
                smsPesan = formatParallel.replace("[email]", myEmail);
                smsPesan = smsPesan.replace("[pin]", mPin);
                if (smsPesan.isEmpty()) return;
                // The PIN is stored through Util only when the box is ticked and the PIN is
                // non-empty.
                if (simpan_pin.isChecked() && !mPin.isEmpty()) {
                    Util.savePin(this, mPin);
                }
                // With a WhatsApp number the user picks WhatsApp or SMS in a dialog; otherwise SMS
                // is opened directly.
                if (!TextUtils.isEmpty(wanumber)) {
                    openDialogSend(smsPesan);
                } else {
                    smsIntentDaftar(smsPesan);
                }
            } else {
                showToasty("Pilih Domain Dahulu", 1);
            }


        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onBackPressed() {

        // Going back opens LoginActivity, clearing activities above it, with an empty "error"
        // extra, then finishes this screen through super.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("error", "");
        startActivity(intent);
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void openDialogSend(String smsPesan) {
        new FancyGifDialog.Builder(this)
                .setTitle("KIRIM PESAN")
                .setMessage("Kirim Pesan PARAREL ke SERVER CENTER\n\n" +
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
     * Opens an SMS app to the center number with the message prefilled and sets back; when no app
     * can handle it, nothing happens.
     */
    private void smsIntentDaftar(String smsPesan) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + phonenumber));
        smsIntent.putExtra("sms_body", smsPesan);
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
            back = true;
        }
    }

    void openWhatsapp(String smsPesan) {
        String phone = wanumber.split("\\+")[1];
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, smsPesan);
        sendIntent.putExtra("jid", phone + "@s.whatsapp.net");
        sendIntent.setPackage("com.whatsapp");

        // The intent is limited to the WhatsApp package, so a toast replaces the send when that
        // app is missing.
        if (sendIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "Error\nApk Whatsapp tidak ada", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(sendIntent);
        back = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
