/*
 * Screen that sends a ticket order over chat and shows the reply. onCreate loads the ticket
 * success and failure texts and the wrong-PIN text from Setup, reads product code, destination and
 * PIN from the intent extras, and observes the PesanViewModel returned by
 * ActivityMain.getViewModel. 300 ms later the runnable sends the order, and each message the view
 * model receives goes to setupChat, which sets the status and reply text.
 */
package com.zalsato.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.TopUp;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Setup;
import com.google.android.material.button.MaterialButton;

import java.util.Objects;

public class KirimTiket extends BaseActivity {
    private static final String TAG = "KirimTiket";
    private String[] cSukses;
    private String[] cGagal;
    Context context;
    DBHandler dbHandler;
    private MaterialButton kembali;
    String mPin, mkode_produk, mnomor_tujuan;
    String mTransaksi;
    String mResult;
    String tiketSukses = "";
    String tiketGagal = "";
    String regexSukses = "";
    String pinSalah = "";
    TextView sn, tv_ket, harga;
    PesanViewModel viewModel;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Builds the order as code.destination.PIN, so "T10", "0812" and "1234" give "T10.0812.1234",
     * and sends it through ActivityMain; removing the callback drops any copy still pending.
     */
    private Runnable task = new Runnable() {
        public void run() {
            mTransaksi = mkode_produk +
                    "." +
                    mnomor_tujuan +
                    "." +
                    mPin;
            ActivityMain.sendChat(KirimTiket.this, mTransaksi);
            handler.removeCallbacks(task);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiket_kirim);
        Log.d(TAG, "+++ ON CREATE +++");
        context = this.getApplicationContext();
        dbHandler = new DBHandler(this);
        regexSukses = Setup.getSukses(this).getRegexSukses();
        TopUp topUp = Setup.geTopup(this);
        tiketSukses = topUp.getTiketSukses();
        tiketGagal = topUp.getTiketGagal();

        pinSalah = Setup.getKunciTrx(this).getPinSalah();

        // All three extras must be present: missing extras make requireNonNull throw, and a value
        // that is not a String fails the cast.
        mkode_produk = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mnomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mPin = (String) Objects.requireNonNull(getIntent().getExtras()).get("PIN");

        initView();

        viewModel = ActivityMain.getViewModel();
        // The previous reply is cleared before observing, so the observer's first call gets the
        // empty string rather than an older message.
        viewModel.hapus();
        viewModel.getPesanChat().observe(this, message -> {
            mResult = message;
            setupChat();
        });

        clickListener();

        // A template containing "(?" is used only as a pattern and cSukses stays null; otherwise
        // it is also split into comma-separated keywords, so "OK,SUKSES" becomes two.
        if (!tiketSukses.contains("(?")) {
            cSukses = tiketSukses.split(",");
        }
        cGagal = tiketGagal.split(",");

        handler.postDelayed(task, 300);
    }

    /**
     * Checks run in order: a wrong-PIN match stops early, success texts come next and the failure
     * check runs last, so a message matching both ends up shown as failed.
     */
    private void setupChat() {
        Log.d("getMessage kirim", mResult);
        if (!pinSalah.isEmpty()) {
            if (mResult.contains(pinSalah)) {
                tv_ket.setText("PIN salah");
                showSneaker(this, mResult);
                return;
            }
        }

        if (!tiketSukses.isEmpty()) {
            try {
                MatcherMakbul m = PatternMakbul.compile(tiketSukses).matcher(mResult);
                while (m.find()) {
                    tv_ket.setText("PESAN TIKET SUKSES");
                    sn.setText(mResult);
                }
            } catch (Exception e) {
                Log.d("getMessage tiketSukses", e.toString());
            }

            try {
                // When cSukses is null the loop throws and this catch logs it, leaving only the
                // pattern result above.
                if (containsKeyword(mResult, cSukses)) {
                    tv_ket.setText("PESAN TIKET SUKSES");
                    sn.setText(mResult);
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
        }

        // The emptiness checks matter because splitting an empty string yields one empty keyword,
        // and every message contains the empty string.
        if (!tiketGagal.isEmpty()) {
            if (containsKeyword(mResult, cGagal)) {
                tv_ket.setText("PESAN TIKET GAGAL");
                sn.setText(mResult);
            }
        }
    }

    /**
     * Returns true on the first keyword found anywhere in the message; an empty array gives false.
     */
    private boolean containsKeyword(String message, String[] keywords) {
        for (String keyword : keywords) {
            if (message.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private void initView() {
        kembali = findViewById(R.id.kembali);
        sn = findViewById(R.id.sn);
        tv_ket = findViewById(R.id.tv_ket);
        harga = findViewById(R.id.harga);
    }

    private void clickListener() {
        kembali.setOnClickListener(v -> openMain());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns to ActivityMain with "back" set and finishes this screen so it is not left on the
     * back stack.
     */
    private void openMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("back", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }
}
