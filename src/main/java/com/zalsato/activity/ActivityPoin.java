/*
 * Shows the user's point balance and a grid of redeemable prizes, and sends the balance-check,
 * prize-list and redeem commands either as a chat message through ActivityMain or as an SMS.
 * onCreate loads the command templates and regexes from Setup, builds the views, and observes the
 * shared PesanViewModel. Each incoming reply runs setupChat, which reads the balance with
 * regexCekSaldo, fills the prize grid with regexPoin, and opens a result dialog when the reply
 * holds the success or failure text. Tapping a prize fills the redeem template with its code and,
 * when the template asks for it, the PIN.
 */
package com.zalsato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.adapter.GridPoinAdapter;
import com.zalsato.adapter.SliderAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.PoinHadiah;
import com.zalsato.model.RegexSaldo;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.PoinGrid;
import com.zalsato.utils.Setup;
import com.zalsato.utils.SliderItem;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActivityPoin extends BaseActivity implements View.OnClickListener {

    RecyclerView grid_poin;
    SliderAdapter sliderAdapter;
    TextView poin;
    SliderView poinSlider;
    TextView refresh_point;
    TextView refresh_hadiah, tv_ket, pesan;
    String mMessage;
    PesanViewModel viewModel;
    /**
     * opendialog is true while a redeem result dialog is showing, so further matching replies do
     * not open a second dialog on top of it.
     */
    boolean switchPoin, opendialog;
    String regexCekSaldo;
    String formatcekSaldo;
    String mPin;
    private RecyclerView.LayoutManager rv_lm;
    private String cekPoin, tukarPoin, regexPoin, tukarSukses, tukarGagal, urlPoin1, urlPoin2, urlPoin3, urlPoin4, urlPoin5, smsPoin;
    private final ArrayList<PoinGrid> poinGrids = new ArrayList<>();
    GridPoinAdapter gridAdapter;
    /**
     * Set once an SMS app has been started, and read in onResume.
     */
    boolean back = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poin);
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Every message posted while this screen is active is stored in mMessage and parsed by
        // setupChat.
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });
        setBackColor();
        // The order matters: getData supplies the slider URLs that setListener reads through
        // sliderSetup, initView creates rv_lm before setAdapter uses it, and setAdapter creates
        // gridAdapter before setListener attaches the click listener to it.
        getData();
        initView();
        setAdapter();
        setListener();
        setData();
    }

    private void getData(){
        PoinHadiah poinHadiah = Setup.getPoin(this);
        switchPoin = poinHadiah.isSwitchPoin();
        cekPoin = poinHadiah.getCekPoin();
        tukarPoin = poinHadiah.getTukarPoin();
        regexPoin = poinHadiah.getRegexPoin();
        tukarSukses = poinHadiah.getTukarSukses();
        tukarGagal = poinHadiah.getTukarGagal();
        urlPoin1 = poinHadiah.getUrlPoin1();
        urlPoin2 = poinHadiah.getUrlPoin2();
        urlPoin3 = poinHadiah.getUrlPoin3();
        urlPoin4 = poinHadiah.getUrlPoin4();
        urlPoin5 = poinHadiah.getUrlPoin5();
        smsPoin = poinHadiah.getSmsPoin();
        // A number without "+62" has its first character replaced, so "08xx" becomes "+628xx"; an
        // empty smsPoin stays empty and means replies go by chat.
        if (!smsPoin.isEmpty()) {
            if (!smsPoin.contains("+62")) smsPoin = "+62" + smsPoin.substring(1);
        }
        RegexSaldo regexSaldo = Setup.getRegexSaldo(this);

        formatcekSaldo = regexSaldo.getFormatCekSaldo();
        regexCekSaldo = regexSaldo.getRegexCekSaldo();
    }

    private void setAdapter() {
        grid_poin.setHasFixedSize(true);
        grid_poin.setLayoutManager(rv_lm);

        gridAdapter = new GridPoinAdapter(this, poinGrids);
        grid_poin.setAdapter(gridAdapter);

    }

    private void initView() {
        poin = findViewById(R.id.poin);
        refresh_point = findViewById(R.id.refresh_point);
        refresh_hadiah = findViewById(R.id.refresh_hadiah);
        grid_poin = findViewById(R.id.grid_poin);
        poinSlider = findViewById(R.id.poinSlider);
        rv_lm = new LinearLayoutManager(this);
    }

    private void setListener() {
        refresh_point.setOnClickListener(this);
        refresh_hadiah.setOnClickListener(this);
        sliderSetup();
        gridAdapter.setOnTextClickListener((v, kode) -> buttonListener(kode));
    }

    private void setData() {
        String getPoin = Util.getPoin(this);
        poin.setText(getPoin);

    }

    /**
     * Builds the redeem command for the tapped prize code and sends it by chat when smsPoin is
     * empty, otherwise through the SMS app.
     */
    private void buttonListener(String kode) {
        // Only templates with a [pin] placeholder need a PIN; the else branch fills just [kode].
        if (tukarPoin.contains("[pin]")) {
            // When getPinB returns true, the stored transaction PIN from getPin is used without
            // asking the user.
            if (Util.getPinB(this)) {
                showProgressDialogSmall();

                mPin = Util.getPin(this).getPin_trx();
                tukarPoin = tukarPoin.replace("[pin]", mPin);
                tukarPoin = tukarPoin.replace("[kode]", kode);
                if (smsPoin.isEmpty()) ActivityMain.sendChat(this, tukarPoin);
                else smsIntentSend(tukarPoin);
                // The replacements above overwrite tukarPoin, so getData reloads the template with
                // its placeholders ready for the next tap.
                getData();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                View view = getLayoutInflater().inflate(R.layout.dialog_pin, null);
                TextInputEditText kode_et = view.findViewById(R.id.pin);
                MaterialButton kirim = view.findViewById(R.id.kirim);
                MaterialButton batal = view.findViewById(R.id.batal);
                // The PIN is taken as typed, with no length or empty check, before it is put into
                // the template.
                kirim.setOnClickListener(v -> {
                    mPin = Objects.requireNonNull(kode_et.getText()).toString();
                    tukarPoin = tukarPoin.replace("[pin]", mPin);
                    tukarPoin = tukarPoin.replace("[kode]", kode);
                    if (smsPoin.isEmpty()) ActivityMain.sendChat(this, tukarPoin);
                    else smsIntentSend(tukarPoin);
                    dialog.dismiss();
                });
                batal.setOnClickListener(v -> dialog.dismiss());
                dialog.setView(view);
                dialog.show();
                // Runs after either button closes the dialog, so the template is restored whether
                // or not a command was sent.
                dialog.setOnDismissListener(dialog1 -> getData());
            }
        } else {
            tukarPoin = tukarPoin.replace("[kode]", kode);
            if (smsPoin.isEmpty()) ActivityMain.sendChat(this, tukarPoin);
            else smsIntentSend(tukarPoin);
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh_point:
                showProgressDialogSmall();
                Pin pin = Util.getPin(this);
                // The PIN is substituted into the stored formatcekSaldo itself; the field gets its
                // placeholder back only when getData runs again, for example after a redeem.
                formatcekSaldo = formatcekSaldo.replace("[pin]", pin.getPin_trx());
                ActivityMain.sendChat(this, formatcekSaldo);
                break;
            case R.id.refresh_hadiah:
                // The grid is emptied before the prize list is requested, so only the entries from
                // the next reply are shown.
                gridAdapter.clearData();
                showProgressDialogSmall();
                ActivityMain.sendChat(this, cekPoin);
        }
    }

    private void setupChat() {
        // Each reply rebuilds the prize list from scratch, including replies that carry only a
        // balance or a redeem result.
        poinGrids.clear();
        // Line breaks and tabs are removed so the balance regex can match across lines of the
        // reply.
        String cleanMessage = mMessage.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\t", "");
        Log.d("getMessage poin", mMessage);
        try {
            MatcherMakbul matcherMakbul = PatternMakbul.compile(regexCekSaldo).matcher(cleanMessage);
            // Each match saves and shows its "poin" group, so with several matches the last one
            // stays on screen.
            while (matcherMakbul.find()) {
                String getPoin = matcherMakbul.group("poin");
                Util.savePoin(this, getPoin);
                poin.setText(getPoin);
                hideProgressDialog();
            }
        } catch (Exception e) {
            hideProgressDialog();
            Log.d("getMessage", e.toString());
        }
        try {
            // The prize regex runs on each raw line, so one line of the reply can give one
            // PoinGrid from its jmlpoin, kodepoin and namapoin groups.
            for (String mSplit : mMessage.split("\\n")) {
                MatcherMakbul matcherMakbul = PatternMakbul.compile(regexPoin).matcher(mSplit);
                while (matcherMakbul.find()) {
                    String jmlPoin = matcherMakbul.group("jmlpoin");
                    String kodePoin = matcherMakbul.group("kodepoin");
                    String namaPoin = matcherMakbul.group("namapoin");
                    poinGrids.add(new PoinGrid(jmlPoin, kodePoin, namaPoin, ""));
                }
                hideProgressDialog();
                gridAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.d("getMessage", e.toString());
        }

        // The success text is checked first and returns early, so a reply holding both texts shows
        // only the success dialog.
        if (!tukarSukses.isEmpty() && mMessage.contains(tukarSukses)) {
            if (!opendialog) {
                hideProgressDialog();
                openDialog();
                // tv_ket and pesan are assigned by openDialog, so these calls must come after it.
                tv_ket.setText("TukarPoin Sukses");
                pesan.setText(mMessage);
            }
            return;
        }
        // Unlike the success case, a failure reply still reaches the final hideProgressDialog
        // call.
        if (!tukarGagal.isEmpty() && mMessage.contains(tukarGagal) && !opendialog) {
            openDialog();
            tv_ket.setText("TukarPoin Gagal");
            pesan.setText(mMessage);
        }
        hideProgressDialog();

    }

    /**
     * Sets opendialog until the dialog is dismissed, by the close button or any other way.
     */
    private void openDialog() {
        opendialog = true;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_downline, null);
        // tv_ket and pesan are fields so setupChat can fill the dialog right after opening it;
        // they always point at the newest dialog's views.
        tv_ket = view.findViewById(R.id.tv_ket);
        pesan = view.findViewById(R.id.pesan);
        MaterialButton confirm = view.findViewById(R.id.close);
        confirm.setOnClickListener(v -> {
            tv_ket.setText("");
            pesan.setText("");
            opendialog = false;
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialog1 -> opendialog = false);
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Collects the non-null, non-empty prize banner URLs in order 1 to 5, hides the slider when
     * there are none, and auto-cycles only when there are two or more.
     */
    private void sliderSetup() {
        ArrayList<String> url = new ArrayList<>();
        List<SliderItem> sliderItems = new ArrayList<>();

        if (urlPoin1 != null) {
            if (!urlPoin1.isEmpty()) url.add(urlPoin1);
        }
        if (urlPoin2 != null) {
            if (!urlPoin2.isEmpty()) url.add(urlPoin2);
        }
        if (urlPoin3 != null) {
            if (!urlPoin3.isEmpty()) url.add(urlPoin3);
        }
        if (urlPoin4 != null) {
            if (!urlPoin4.isEmpty()) url.add(urlPoin4);
        }
        if (urlPoin5 != null) {
            if (!urlPoin5.isEmpty()) url.add(urlPoin5);
        }
        if (url.isEmpty()) poinSlider.setVisibility(View.GONE);
        else poinSlider.setVisibility(View.VISIBLE);
        sliderAdapter = new SliderAdapter(this);
        poinSlider.setSliderAdapter(sliderAdapter);
        for (int i = 0; i < url.size(); i++) {
            SliderItem item = new SliderItem();
            item.setImageUrl(url.get(i));
            sliderItems.add(item);
        }
        sliderAdapter.renewItems(sliderItems);
        poinSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
        poinSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        poinSlider.setAutoCycleDirection(2);
        // Each slide stays for nine seconds before the slider moves on.
        poinSlider.setScrollTimeInSec(9);
        if (url.size() > 1) poinSlider.startAutoCycle();
    }

    @Override
    protected void onResume() {
        // back is set once an SMS app has been launched. The next resume then starts a new
        // instance of this screen.
        if (back) {
            back = false;
            startActivity(new Intent(this, ActivityPoin.class));
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the SMS app with the number and text filled in; the user still sends the message
     * there.
     */
    private void smsIntentSend(String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + smsPoin));
        sendIntent.putExtra("sms_body", text);
        // When no app can handle smsto: nothing is started, back stays false and the command is
        // not sent.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendIntent);
            back = true;
        }
    }
}
