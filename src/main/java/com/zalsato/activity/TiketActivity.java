/*
 * Sends a ticket deposit order to KirimTiket, with the amount either typed into a field or chosen
 * from a grid. The product code and the amount list come from Setup.geTopup in onCreate. The
 * activity is its own TextWatcher and enables the send button from three typed characters, while a
 * send only goes ahead when the text has at least four. A grid tap reduces its label to digits and
 * sends at once. Both paths use the stored PIN when Util.getPinB is true and otherwise ask for one
 * in a PIN dialog.
 */
package com.zalsato.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.adapter.RetailAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.login.KirimTiket;
import com.zalsato.model.TopUp;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class TiketActivity extends BaseActivity implements TextWatcher {

    private final static String TAG = "TiketActivity";
    private TextInputEditText insertdep;
    private MaterialButton kirim;

    RetailAdapter mAdapter;
    Context context;
    CardView cv_rv;
    String nominalRetail;
    private String[] nominal;
    String kode_tiket = "";

    /**
     * This is the amount to send. The send button or a grid tap sets it just before the PIN step,
     * and dialogPin reads it when its own button is tapped.
     */
    String mDep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiket);

        Log.d(TAG,"+++ ON CREATE +++");

        context = getApplicationContext();
        setBackColor();

        TopUp top = Setup.geTopup(this);
        kode_tiket = top.getKodeTiket();
        nominalRetail = top.getNominalRetail();
        // An empty nominalRetail still splits into one empty label, so initView tests the raw
        // string, not the array length, to hide the grid card.
        nominal = nominalRetail.split(",");


        initView();
        clickListener();
    }

    private void initView() {
        insertdep = findViewById(R.id.insertdep);
        kirim = findViewById(R.id.kirim);
        // This activity receives the amount field's text callbacks, which enable and disable the
        // send button.
        insertdep.addTextChangedListener(this);


        RecyclerView nominalRv = findViewById(R.id.nominal_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        nominalRv.setHasFixedSize(true);
        nominalRv.setLayoutManager(layoutManager);
        mAdapter = new RetailAdapter(this,nominal);
        mAdapter.clearClick();
        nominalRv.setAdapter(mAdapter);
        // The send button stays disabled until the amount field holds three characters.
        kirim.setEnabled(false);

        cv_rv = findViewById(R.id.cv_rv);
        if(!nominalRetail.isEmpty()){
            cv_rv.setVisibility(View.VISIBLE);
        }else{
            cv_rv.setVisibility(View.GONE);
        }

    }

    private void clickListener() {
        kirim.setOnClickListener(v -> {
            // requireNonNull throws if the field has no Editable.
            mDep = Objects.requireNonNull(insertdep.getText()).toString();
            // Input shorter than four digits (below 1000) is rejected with an error on the field,
            // and no order is sent.
            if(mDep.length() < 4){
                insertdep.setError("Jumlah Minimal 1000");
                return;
            }
            if (Util.getPinB(this)) {
                Pin pin = Util.getPin(this);
                String pinTrans = pin.getPin_trx();
                openKirim(kode_tiket, mDep, pinTrans);
            } else {
                dialogPin();
            }
        });
        // Negative positions are ignored. The label is reduced to digits, so "100.000" becomes
        // "100000", which is the full amount and not thousands as in RetailActivity.
        mAdapter.setOnRecycleClickListener(position -> {
            if(position > -1) {
                mDep = nominal[position];
                mDep = mDep.replaceAll("\\D+","");
                if (Util.getPinB(this)) {
                    Pin pin = Util.getPin(this);
                    String pinTrans = pin.getPin_trx();
                    openKirim(kode_tiket, mDep, pinTrans);
                } else {
                    dialogPin();
                }
            }

        });

    }

    /**
     * A non-empty entry sends kode_tiket with the current mDep and closes the dialog; an empty
     * entry shows an error and keeps the dialog open.
     */
    private void dialogPin() {
        Log.d(TAG,"+++ dialogPin +++");
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = layoutInflater.inflate(R.layout.dialog_pin,null);
        TextInputEditText pin = dialogLayout.findViewById(R.id.pin);
        MaterialButton kirim = dialogLayout.findViewById(R.id.kirim);
        MaterialButton batal = dialogLayout.findViewById(R.id.batal);

        kirim.setOnClickListener(v -> {
            String pint = Objects.requireNonNull(pin.getText()).toString();
            if(!TextUtils.isEmpty(pint)){

                openKirim(kode_tiket, mDep, pint);


                alertDialog.dismiss();
            }else{

                pin.setError("Empty");
            }

        });

        batal.setOnClickListener(v -> {
            alertDialog.dismiss();
        });


        alertDialog.setView(dialogLayout);
        alertDialog.show();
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
     * The amount travels under the NOMORTUJUAN key, together with the ticket code and the PIN.
     */
    private void openKirim(String kodeproduk, String nomor, String pin) {
        Intent intent = new Intent(TiketActivity.this, KirimTiket.class);
        intent.putExtra("KODEPRODUK", kodeproduk);
        intent.putExtra("NOMORTUJUAN", nomor);
        intent.putExtra("PIN", pin);
        startActivity(intent);
    }

    /**
     * TextWatcher requires this method; nothing is needed before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Below three characters the button is disabled. afterTextChanged enables it from three
        // characters on.
        if(s.length() < 3){
            kirim.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() >= 3) {

            kirim.setEnabled(true);
        }
    }
}
