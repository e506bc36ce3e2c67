/*
 * Lets the user pick a top-up amount from a grid and send a retail-store top-up order to
 * KirimActivity. onCreate reads two store codes, a default destination number and a
 * comma-separated amount list from Setup.geTopup, and the grid is built from that list. A grid tap
 * stores the chosen amount and enables the buy button. The buy button builds the product code from
 * a store code plus the amount in thousands, asking the user to pick a store only when both codes
 * are set. The PIN comes from stored settings or from a PIN dialog before the order is opened.
 */
package com.zalsato.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.adapter.RetailAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.model.TopUp;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class RetailActivity extends BaseActivity {

    private final static String TAG = "RetailActivity";
    private ImageView back;
    private MaterialButton beli;
    TextInputEditText tujuan;

    RetailAdapter mAdapter;
    Context context;
    TextView nom_top;
    String nominalRetail;
    /**
     * The adapter reports grid positions, and those positions are used as indexes into this array,
     * so it and the adapter's list must stay in the same order.
     */
    private String[] nominal;
    /**
     * Label of the tapped amount, such as "100.000"; it stays empty until a tap, and getNominal
     * reads it.
     */
    private String nomSelect = "";
    String kodeAlfa = "";
    String kodeIndo = "";
    /**
     * Destination number: it starts as the configured default, and showDialogAdd replaces it with
     * the tujuan field when that field is not empty.
     */
    String nomorRetail = "";

    /**
     * These order values are built by getNominal and getKodeProduk and sent by openKirim. They are
     * kept in fields because the dialog callbacks run after showDialogAdd has returned.
     */
    String mKodeProduk = "";
    String mRetail = "";
    String mNominal = "";
    String mHargaValue;
    String mProdukValue;



    /**
     * Labels for the store dialog; getKodeProduk switches on these exact strings, so any label
     * change must be matched there.
     */
    private final static String[] listRetail = {
        "ALFAMARET",
        "INDOMARET"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retail);

        Log.d(TAG,"+++ ON CREATE +++");

        context = getApplicationContext();
        setBackColor();


        // The amount list is split on commas, so "100.000,1.000.000" gives two grid labels.
        TopUp top = Setup.geTopup(this);
        kodeAlfa = top.getKodeAlfa();
        kodeIndo = top.getKodeIndo();
        nomorRetail = top.getNomorRetail();
        nominalRetail = top.getNominalRetail();
        nominal = nominalRetail.split(",");

        // initView must run first, because clickListener attaches listeners to the views and
        // adapter that initView creates.
        initView();
        clickListener();


    }

    private void initView() {
        back = findViewById(R.id.back);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);

        RecyclerView nominalRv = findViewById(R.id.nominal_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        nominalRv.setLayoutManager(layoutManager);
        mAdapter = new RetailAdapter(this,nominal);
        nominalRv.setAdapter(mAdapter);
        nom_top = findViewById(R.id.nom_top);
        beli.setEnabled(false);

    }

    private void clickListener() {
        back.setOnClickListener(v -> {
            openMain();
        });
        // A negative position clears the choice and disables buy again. A tapped label that is
        // empty leaves the button in its previous state.
        mAdapter.setOnRecycleClickListener(position -> {
            if(position > -1) {
                nomSelect = nominal[position];
                if (!nomSelect.isEmpty()) {
                    beli.setEnabled(true);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
                }
            }else{
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            }
        });

        beli.setOnClickListener(v -> {
            showDialogAdd();
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showDialogAdd() {

        // A typed destination overrides the configured one; an empty field keeps the configured
        // number.
        String nomor = this.tujuan.getEditableText().toString();
        if(!TextUtils.isEmpty(nomor)){
            nomorRetail = nomor;

        }

        // If both store codes are set, the user chooses a store. If exactly one is set, that store
        // is used without asking. If both are empty, neither branch matches and the tap does
        // nothing.
        if(!TextUtils.isEmpty(kodeAlfa) && !TextUtils.isEmpty(kodeIndo)){

            new AlertDialog.Builder(this)
                .setTitle("Pilih Toko Retail")
                .setSingleChoiceItems(listRetail, -1, (dialog, which) -> {
                    // which indexes listRetail in display order. getNominal must run before
                    // getKodeProduk, because getKodeProduk appends mNominal to the store code.
                    mRetail = listRetail[which];
                    getNominal();
                    getKodeProduk();
                })
                .setPositiveButton("Pilih", (dialog, which) -> {
                    // Nothing is sent until a store has been chosen in this dialog.
                    if (((AlertDialog) dialog).getListView().getCheckedItemPosition() < 0) return;
                    // With a stored PIN the order opens at once; otherwise dialogPin asks for one
                    // and sends the values that were set here.
                    if (Util.getPinB(this)) {
                        Pin pin = Util.getPin(this);
                        String pinTrans = pin.getPin_trx();
                        openKirim(mKodeProduk, nomorRetail, pinTrans,mHargaValue,mProdukValue);
                    } else {
                        dialogPin();
                    }
                    dialog.dismiss();
                })
                .setNeutralButton("Batal", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
        }else {
            if(TextUtils.isEmpty(kodeAlfa) && !TextUtils.isEmpty(kodeIndo)){
                // Only the Indomaret code is set, and the product code has the same format as in
                // getKodeProduk: the amount "100.000" gives kodeIndo followed by "100".
                getNominal();
                mKodeProduk = kodeIndo + mNominal;
                mProdukValue = "TOPUP INDOMARET";
                if (Util.getPinB(this)) {
                    Pin pin = Util.getPin(this);
                    String pinTrans = pin.getPin_trx();
                    openKirim(mKodeProduk, nomorRetail, pinTrans,mHargaValue,mProdukValue);
                } else {
                    dialogPin();
                }
            }else if(!TextUtils.isEmpty(kodeAlfa) && TextUtils.isEmpty(kodeIndo)){
                // Only the Alfamart code is set; for example, "1.000.000" gives kodeAlfa followed
                // by "1000".
                getNominal();
                mKodeProduk = kodeAlfa + mNominal;
                mProdukValue = "TOPUP ALFAMARET";
                if (Util.getPinB(this)) {
                    Pin pin = Util.getPin(this);
                    String pinTrans = pin.getPin_trx();
                    openKirim(mKodeProduk, nomorRetail, pinTrans,mHargaValue,mProdukValue);
                } else {
                    dialogPin();
                }
            }
            
        }

    }


    /**
     * Kirim with a non-empty entry sends the product fields already filled by showDialogAdd and
     * closes the dialog. An empty entry only shows an error and keeps the dialog open.
     */
    private void dialogPin() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogLayout = layoutInflater.inflate(R.layout.dialog_pin,null);
        TextInputEditText pin = dialogLayout.findViewById(R.id.pin);
        MaterialButton kirim = dialogLayout.findViewById(R.id.kirim);
        MaterialButton batal = dialogLayout.findViewById(R.id.batal);

        kirim.setOnClickListener(v -> {
            String pint = Objects.requireNonNull(pin.getText()).toString();
            if(!TextUtils.isEmpty(pint)){
                openKirim(mKodeProduk, nomorRetail, pint,mHargaValue, mProdukValue);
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

    /**
     * mNominal must already be set when this runs, and the price is always passed on as "0". A
     * store name that no case matches leaves the previous code and product name unchanged.
     */
    private void getKodeProduk(){
        Log.d(TAG,"mRetail = " + mRetail);
        mHargaValue = "0";

        switch (mRetail){
            case "ALFAMARET":
                mKodeProduk = kodeAlfa + mNominal;
                mProdukValue = "TOPUP ALFAMARET";
                break;
            case "INDOMARET":
                mKodeProduk = kodeIndo + mNominal;
                mProdukValue = "TOPUP INDOMARET";
                break;
        }

    }

    /**
     * Turns the selected label into mNominal. With no selection, mNominal keeps its previous
     * value, which starts empty.
     */
    private void getNominal(){
        Log.d(TAG,"nomSelect = " + nomSelect);
        // nominal in thousands: "100.000" -> "100", "1.000.000" -> "1000"
        if(!nomSelect.isEmpty()){
            // The length test only tells one dot from two: "10.000.000" is also longer than eight
            // characters and gives "10" + "000" = "10000".
            if(nomSelect.length() > 8){
               String nom1 = nomSelect.split("\\.")[0];
               String nom2 = nomSelect.split("\\.")[1];
               mNominal = nom1 + nom2;

            }else{
               String nom1 = nomSelect.split("\\.")[0];
               mNominal = nom1;
            }
        }
    }


    /**
     * Passes the order to KirimActivity as five string extras. This activity is not finished, so
     * going back returns here.
     */
    private void openKirim(String kodeproduk, String nomor, String pin,String harga,String namaProduk) {
        Intent intent = new Intent(RetailActivity.this, KirimActivity.class);
        intent.putExtra("KODEPRODUK", kodeproduk);
        intent.putExtra("NOMORTUJUAN", nomor);
        intent.putExtra("PIN", pin);
        intent.putExtra("HARGA", harga);
        intent.putExtra("NAMAPRODUK", namaProduk);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The back arrow closes this screen without sending anything.
     */
    private void openMain() {
        finish();
    }

}
