/*
 * Shows the outcome of one sent transaction. onCreate reads the product code, target, PIN, price
 * and name from the launching intent and picks a message template; the main-thread Handler then
 * posts the task Runnable, which fills the template and sends it through ActivityMain.sendChat.
 * Replies come back through the shared PesanViewModel LiveData to setupChat, which keeps only
 * replies that mention the target and matches them against keyword strings and named-group regexes
 * loaded by Setup, updating the status views. getKey fills per-category lists of space-padded
 * product codes, which getPreview uses to route a successful reply to a receipt screen. A resend
 * dialog re-posts the same task after changing the counter and PIN fields that task reads when it
 * runs.
 */
package com.zalsato.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.HargaData;
import com.zalsato.model.HargaPaket;
import com.zalsato.model.HargaPulsa;
import com.zalsato.model.HargaTransfer;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.MenuMenu;
import com.zalsato.model.RegexInput;
import com.zalsato.model.TagihBulk;
import com.zalsato.preview.PreviewBpjs;
import com.zalsato.preview.PreviewBulk;
import com.zalsato.preview.PreviewEcom;
import com.zalsato.preview.PreviewGames;
import com.zalsato.preview.PreviewHp;
import com.zalsato.preview.PreviewKredit;
import com.zalsato.preview.PreviewKuota;
import com.zalsato.preview.PreviewPasca;
import com.zalsato.preview.PreviewPdam;
import com.zalsato.preview.PreviewPgn;
import com.zalsato.preview.PreviewPpob;
import com.zalsato.preview.PreviewPrabayar;
import com.zalsato.preview.PreviewPulsa;
import com.zalsato.preview.PreviewTelkom;
import com.zalsato.preview.PreviewTv;
import com.zalsato.preview.PreviewVoucher;
import com.zalsato.preview.PreviewVtk;
import com.zalsato.preview.PreviewVtv;
import com.zalsato.preview.PreviewWallet;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * All transaction state lives in instance fields shared by onCreate, setupChat, the click
 * listeners and task. Every one of these runs on the main thread: the Handler is bound to the main
 * Looper, LiveData delivers to observers there, and click listeners run there too.
 */
public class KirimActivity extends BaseActivity {
    private static final String TAG = "KirimActivity";
    private MaterialButton kembali;
    private MaterialButton struk;
    /**
     * no_tujuan, harga and tgl first show the intent values; setupChat later overwrites them with
     * the tujuan, harga and tanggal groups of a matching reply.
     */
    TextView no_tujuan, harga, tgl, nama_produk;
    /**
     * sn shows the serial-number group on a success or double match, and the keterangan group on a
     * failure match.
     */
    TextView sn, tv_ket;
    ImageView gif;
    TextView ulang;
    /**
     * Bound to the main Looper so task, which shows toasts and may touch the UI, runs on the UI
     * thread; the delay also lets onCreate finish before the first send.
     */
    private Handler handler;
    /**
     * The keyword and regex strings start empty, and an empty value turns its check in setupChat
     * off. mcounter starts empty, so the [counter] placeholder becomes empty text when the target
     * had no dot prefix. The n-prefixed fields hold the last success or physical match and feed
     * the receipt button; until such a match they stay null.
     */
    String regexSukses = "", regexDobel = "", tujuanSalah = "", pinSalah = "", saldoKurang = "",
            gangguan = "", diproses = "", masihDiproses = "", gagal = "", mtujuan, mnomor_tujuan,
            mPin, mHarga, tanggal, mResult, regexFisik, kodeKirim, nkode, ntgl, ntujuan, nharga, nsn,
            mTransaksi, mcounter = "", mkode_produk, mProduk, regexGetSaldo = "";
    /**
     * Taken from a static accessor on ActivityMain, so this screen observes the same model
     * instance that ActivityMain holds.
     */
    PesanViewModel viewModel;
    /**
     * Captured when the activity object is built; onCreate formats it once into tanggal in the
     * default locale's date-time style, which differs from the sdf layout used once a reply
     * arrives.
     */
    Date date = new Date();
    /**
     * One list per product category. Each element is a product code with its digits removed and
     * one space on each side, e.g. AX is stored as " AX ". The padding lets containsKeyword
     * compare whole codes: " S " is not found inside " SP ", nor the reverse. The lists are only
     * appended to, so codes that repeat across settings appear more than once, which does not
     * change any match.
     */
    ArrayList<String> kodePulsa = new ArrayList<>(), kodeData = new ArrayList<>(),
            kodeVoucher = new ArrayList<>(), tokenKode = new ArrayList<>(), kodeBpjs = new ArrayList<>(),
            kodeIKredit = new ArrayList<>(), kodePasca = new ArrayList<>(), kodePdam = new ArrayList<>(),
            kodeTelkom = new ArrayList<>(), kodeTv = new ArrayList<>(), kodeHp = new ArrayList<>(),
            kodeWallet = new ArrayList<>(), kodeGames = new ArrayList<>(), kodeBulk = new ArrayList<>(),
            kodeEcom = new ArrayList<>(), kodeVtv = new ArrayList<>(), kodeVtk = new ArrayList<>(),
            kodePgn = new ArrayList<>(), kodePpob = new ArrayList<>();

    /**
     * Used both to parse the tanggal group of a reply and to format every date shown after a
     * reply. A reply date must follow two-digit day, month and year, then 24-hour time, or
     * StringToDate falls back to the arrival time. SimpleDateFormat is not thread-safe; here it is
     * only used from main-thread callbacks.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kirim);
        Log.d(TAG, "+++ ON CREATE +++");

        handler = new Handler(Looper.getMainLooper());
        setBackColor();

        regexGetSaldo = Setup.getRegexSaldo(this).getRegexGetSaldo();

        // Success, physical-goods and double-transaction regex sets. Each set may hold several
        // patterns separated by //, and setupChat tries them one after another.
        RegexInput regexInput = Setup.getSukses(this);
        regexSukses = regexInput.getRegexSukses();
        regexFisik = regexInput.getRegexFisik();
        regexDobel = regexInput.getRegexDobel();

        // Most of these are plain substring keywords checked before any regex; gagal is different,
        // being split on // and compiled as regexes like the sets above.
        KunciTrx kunciTrx = Setup.getKunciTrx(this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        gagal = kunciTrx.getGagal();

        // Each extra is read through getExtras, and requireNonNull turns a launch without extras
        // into a NullPointerException. A value that is not a String under any of these keys fails
        // the cast.
        mkode_produk = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("KODEPRODUK");
        mnomor_tujuan = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("NOMORTUJUAN");
        mPin = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("PIN");
        mHarga = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("HARGA");
        mProduk = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("NAMAPRODUK");

        Log.d("tujuan", mnomor_tujuan);

        // A dot in the target splits it into counter and target: 2.0812 gives mcounter 2, mtujuan
        // 0812 and the trx_format template. With no dot, the whole text is the target and
        // trx_format2 is used. Only the first two dot-separated parts are read, so a.b.c gives
        // target b and counter a.
        if (mnomor_tujuan.contains(".")) {
            mtujuan = mnomor_tujuan.split("\\.")[1];
            mcounter = mnomor_tujuan.split("\\.")[0];
            mTransaksi = getResources().getString(R.string.trx_format);
        } else {
            mtujuan = mnomor_tujuan;
            mTransaksi = getResources().getString(R.string.trx_format2);
        }

        // getKey parses many stored strings. An entry it cannot split throws, the toast shows the
        // exception text, and every list not yet filled stays empty, so getPreview then finds no
        // match for those categories.
        try {
            getKey();
        } catch (Exception e) {
            showToasty(String.valueOf(e), 1);
        }

        // initView must run before clickListener and setTextData, which dereference the views, and
        // before the observer below can call setupChat.
        initView();
        tanggal = DateFormat.getDateTimeInstance().format(date);
        clickListener();

        setTextData();
        // hapus runs before the observer is attached, so whatever it does to the shared model is
        // done before any message reaches setupChat. Each message the LiveData emits overwrites
        // mResult and is then handled in full by setupChat.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mResult = message;
            setupChat();
        });
        // The first send is posted only after the observer is registered, so no reply can arrive
        // before setupChat is wired up.
        handler.postDelayed(task, 200);
    }

    /**
     * Builds the code lists from the price and bill settings Setup returns. Categories with a menu
     * switch (pulsa, data, paket, vdata, wallet, games, vtv, vtk) are parsed only when that switch
     * is on; token, bill, bulk, marketplace, PGN and retail strings are parsed whenever they are
     * non-empty. Priced entries take the text after the first dot before digits are stripped; bill
     * entries skip the dot step.
     */
    private void getKey() {
        MenuMenu menuGet = Setup.getMenu(this);
        boolean pulsaOn = menuGet.isSwitcher_pulsagGet();
        boolean dataOn = menuGet.isSwitcher_dataGet();
        boolean datapaketOn = menuGet.isSwitcher_paketGet();
        boolean voucherOn = menuGet.isSwitcher_vdataGet();
        boolean walletOn = menuGet.isSwitcher_walletGet();
        boolean gamesOn = menuGet.isSwitcher_gamesGet();
        boolean vtvOn = menuGet.isSwitcher_vtvGet();
        boolean vtkOn = menuGet.isSwitcher_vtkGet();

        //cari kodeProduk pulsa
        HargaPulsa pulsa = Setup.getHargaPulsa(this);
        String kodeAxis = pulsa.getAxisPulsa();
        String kodeXl = pulsa.getXlPulsa();
        String kodeIm3 = pulsa.getIndosatPulsa();
        String kodeSim3 = pulsa.getSmartPulsa();
        String kodeTselAs = pulsa.getTelkomselPulsa();
        String kodeThree = pulsa.getThreePulsa();

        // Each operator string is a comma list of groups, and each group is a semicolon list of
        // entries. Every entry must contain a dot, or split("\\.")[1] throws; an empty piece from
        // doubled separators such as a,,b fails the same way. Trailing empty pieces are dropped by
        // split, so a final comma is harmless.
        if (pulsaOn) {
            //AXIS
            if (!kodeAxis.isEmpty()) {
                String[] getProfile = kodeAxis.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String aKode = getDetailprofile.split("\\.")[1];
                        // Two passes strip the price. Take x.S10K: after the dot comes S10K, \d+.+
                        // removes 10K (a digit run plus at least one more character), leaving S.
                        // For x.AX5 nothing follows the 5, so the first pass finds no match and
                        // \d+ removes the 5, leaving AX.
                        aKode = aKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + aKode + " ");
                    }
                }
            }
            //INDOSAT
            if (!kodeIm3.isEmpty()) {
                String[] getProfile = kodeIm3.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + iKode + " ");
                    }
                }
            }

            //TELKOMSEL
            if (!kodeTselAs.isEmpty()) {
                String[] getProfile = kodeTselAs.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String tKode = getDetailprofile.split("\\.")[1];
                        tKode = tKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + tKode + " ");
                    }
                }
            }

            //THREE
            if (!kodeThree.isEmpty()) {
                String[] getProfile = kodeThree.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String trKode = getDetailprofile.split("\\.")[1];
                        trKode = trKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + trKode + " ");
                    }
                }
            }

            //XL
            if (!kodeXl.isEmpty()) {
                String[] getProfile = kodeXl.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String xKode = getDetailprofile.split("\\.")[1];
                        xKode = xKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + xKode + " ");
                    }
                }
            }

            //SMART
            if (!kodeSim3.isEmpty()) {
                String[] getProfile = kodeSim3.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String sKode = getDetailprofile.split("\\.")[1];
                        sKode = sKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + sKode + " ");
                    }
                }
            }
        }

        //cari kodeProduk token
        String mToken = Setup.getHargaToken(this).getToken().toUpperCase();
        // Token codes are uppercased before parsing, unlike the others. containsKeyword uppercases
        // both sides anyway, so this list compares the same way as the rest. Token has no menu
        // switch.
        if (!mToken.isEmpty()) {
            String[] getProfile = mToken.split(",");
            for (String dataP : getProfile) {
                String[] getdata = dataP.split(";");
                for (String getDetailprofile : getdata) {
                    String tKode = getDetailprofile.split("\\.")[1];
                    tKode = tKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                    tokenKode.add(" " + tKode + " ");
                }
            }
        }

        //cari kodeProduk paket data
        HargaData hargaData = Setup.getHargaData(this);
        // Both HargaData and HargaPaket strings feed the single kodeData list, so a code from
        // either opens PreviewKuota. The paket strings are gated by datapaketOn and the data
        // strings by dataOn; with both on, paket codes are appended first.
        String kodeAxisD = hargaData.getAxisData();
        String kodeXlD = hargaData.getXlData();
        String kodeIm3D = hargaData.getIndosatData();
        String kodeSim3D = hargaData.getSmartData();
        String kodeTselAsD = hargaData.getTelkomselData();
        String kodeThreeD = hargaData.getThreeData();

        //cari kodeProduk PakeT data
        HargaPaket hargaPaket = Setup.getHargaPaket(this);
        String kodePaketAxisD = hargaPaket.getAxisPaket();
        String kodePaketIm3D = hargaPaket.getIndosatPaket();
        String kodePaketTselAsD = hargaPaket.getTelkomselPaket();
        String kodePaketThreeD = hargaPaket.getThreePaket();
        String kodePaketXlD = hargaPaket.getXlPaket();
        String kodePaketSim3D = hargaPaket.getSmartPaket();

        //AXIS
        if (datapaketOn) {
            if (!kodePaketAxisD.isEmpty()) {
                String[] getProfile = kodePaketAxisD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String aKode = getDetailprofile.split("\\.")[1];
                        aKode = aKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + aKode + " ");
                    }
                }
            }

            //INDOSAT//
            if (!kodePaketIm3D.isEmpty()) {
                String[] getProfile = kodePaketIm3D.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + iKode + " ");
                    }
                }
            }

            //TELKOMSEL
            if (!kodePaketTselAsD.isEmpty()) {
                String[] getProfile = kodePaketTselAsD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String tKode = getDetailprofile.split("\\.")[1];
                        tKode = tKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + tKode + " ");
                    }
                }
            }

            //THREE//
            if (!kodePaketThreeD.isEmpty()) {
                String[] getProfile = kodePaketThreeD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String trKode = getDetailprofile.split("\\.")[1];
                        trKode = trKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + trKode + " ");
                    }
                }
            }

            //XL
            if (!kodePaketXlD.isEmpty()) {
                String[] getProfile = kodePaketXlD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String xKode = getDetailprofile.split("\\.")[1];
                        xKode = xKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + xKode + " ");
                    }
                }
            }

            //SMART
            if (!kodePaketSim3D.isEmpty()) {
                String[] getProfile = kodePaketSim3D.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String sKode = getDetailprofile.split("\\.")[1];
                        sKode = sKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + sKode + " ");
                    }
                }
            }
        }

        //AXIS
        if (dataOn) {
            if (!kodeAxisD.isEmpty()) {
                String[] getProfile = kodeAxisD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String aKode = getDetailprofile.split("\\.")[1];
                        aKode = aKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + aKode + " ");
                    }
                }
            }

            //INDOSAT//
            if (!kodeIm3D.isEmpty()) {
                String[] getProfile = kodeIm3D.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + iKode + " ");
                    }
                }
            }

            //TELKOMSEL
            if (!kodeTselAsD.isEmpty()) {
                String[] getProfile = kodeTselAsD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String tKode = getDetailprofile.split("\\.")[1];
                        tKode = tKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + tKode + " ");
                    }
                }
            }

            //THREE//
            if (!kodeThreeD.isEmpty()) {
                String[] getProfile = kodeThreeD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String trKode = getDetailprofile.split("\\.")[1];
                        trKode = trKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + trKode + " ");
                    }
                }
            }

            //XL
            if (!kodeXlD.isEmpty()) {
                String[] getProfile = kodeXlD.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String xKode = getDetailprofile.split("\\.")[1];
                        xKode = xKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + xKode + " ");
                    }
                }
            }

            //SMART
            if (!kodeSim3D.isEmpty()) {
                String[] getProfile = kodeSim3D.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String sKode = getDetailprofile.split("\\.")[1];
                        sKode = sKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + sKode + " ");
                    }
                }
            }
        }

        //cari kodeProduk VOUCHER hadphone
        HargaTransfer hargaTransfer = Setup.getHargaTransfer(this);
        String kodeAxisV = hargaTransfer.getAxisTransfer();
        String kodeXlV = hargaTransfer.getXlTransfer();
        String kodeIm3V = hargaTransfer.getIndosatTransfer();
        String kodeSim3V = hargaTransfer.getSmartTransfer();
        String kodeTselAsV = hargaTransfer.getTelkomselTransfer();
        String kodeThreeV = hargaTransfer.getThreeTransfer();

        // These transfer-price strings fill kodeVoucher, which getPreview maps to PreviewVoucher,
        // and they are parsed only when the vdata switch is on.
        if (voucherOn) {
            //AXIS
            if (!kodeAxisV.isEmpty()) {
                String[] getProfile = kodeAxisV.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String aKode = getDetailprofile.split("\\.")[1];
                        aKode = aKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + aKode + " ");
                    }
                }
            }
            //INDOSAT
            if (!kodeIm3V.isEmpty()) {
                String[] getProfile = kodeIm3V.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + iKode + " ");
                    }
                }
            }

            //TELKOMSEL
            if (!kodeTselAsV.isEmpty()) {
                String[] getProfile = kodeTselAsV.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String tKode = getDetailprofile.split("\\.")[1];
                        tKode = tKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + tKode + " ");
                    }
                }
            }

            //THREE//
            if (!kodeThreeV.isEmpty()) {
                String[] getProfile = kodeThreeV.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String trKode = getDetailprofile.split("\\.")[1];
                        trKode = trKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + trKode + " ");
                    }
                }
            }

            //XL
            if (!kodeXlV.isEmpty()) {
                String[] getProfile = kodeXlV.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String xKode = getDetailprofile.split("\\.")[1];
                        xKode = xKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + xKode + " ");
                    }
                }
            }

            //SMART
            if (!kodeSim3V.isEmpty()) {
                String[] getProfile = kodeSim3V.split(",");
                for (String dataP : getProfile) {
                    String[] getdata = dataP.split(";");
                    for (String getDetailprofile : getdata) {
                        String sKode = getDetailprofile.split("\\.")[1];
                        sKode = sKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + sKode + " ");
                    }
                }
            }
        }
        // /// cari kodeProduk tagihan listrik pasca///
        String kodeListrik = Setup.getPasca(this).getKodeBayarPasca();
        // Bill codes are a plain comma list with no dot or price part, so only digits are removed:
        // AB12 is stored as " AB ". An all-digit entry leaves two spaces, which containsKeyword
        // matches only when kodeKirim is itself empty between its pads.
        if (!kodeListrik.isEmpty()) {
            String[] getListrik = kodeListrik.split(",");
            for (String dataBayar : getListrik) {
                String eKode = dataBayar.replaceAll("\\d+", "");
                kodePasca.add(" " + eKode + " ");
            }
        }

        // cari kodeProduk tagihan bpjs
        String kodeBpjs = Setup.getBpjs(this).getKodeBayarBpjs();
        // The local kodeBpjs string hides the list field of the same name, hence this.kodeBpjs.
        // The same hiding happens for kodePdam, kodeTelkom, kodeTv, kodeHp and kodePgn.
        if (!kodeBpjs.isEmpty()) {
            String[] getBPJS = kodeBpjs.split(",");
            for (String dataBpjs : getBPJS) {
                String eKode = dataBpjs.replaceAll("\\d+", "");
                this.kodeBpjs.add(" " + eKode + " ");
            }
        }

        // cari kodeProduk tagihan PDAM
        String kodePdam = Setup.getPdam(this).getKodeBayarPdam();
        if (!kodePdam.isEmpty()) {
            String[] getPDAM = kodePdam.split(",");
            for (String dataPdam : getPDAM) {
                String eKode = dataPdam.replaceAll("\\d+", "");
                this.kodePdam.add(" " + eKode + " ");
            }
        }

        // cari kodeProduk tagihan telkom
        String kodeTelkom = Setup.getTelkom(this).getKodeBayarTelkom();
        if (!kodeTelkom.isEmpty()) {
            String[] getTelkom = kodeTelkom.split(",");
            for (String dataTelkom : getTelkom) {
                String eKode = dataTelkom.replaceAll("\\d+", "");
                this.kodeTelkom.add(" " + eKode + " ");
            }
        }

        // cari kodeProduk inquiry kredit
        String kodeKredit = Setup.getKredit(this).getBayar_kredit();
        // Kredit, TV and HP strings are split on commas and then semicolons but never on dots, so
        // an entry such as A1.B2 keeps its dot and is stored as " A.B ".
        if (!kodeKredit.isEmpty()) {
            String[] getKredit = kodeKredit.split(",");
            for (String dataKredit : getKredit) {
                String[] getData = dataKredit.split(";");
                for (String getKode : getData) {
                    String kKode = getKode.replaceAll("\\d+", "");
                    this.kodeIKredit.add(" " + kKode + " ");
                }
            }
        }

        // cari kodeProduk inquiry TV Kabel
        String kodeTv = Setup.getTv(this).getBayar_tv();
        if (!kodeTv.isEmpty()) {
            String[] getTv = kodeTv.split(",");
            for (String dataTv : getTv) {
                String[] getDataTv = dataTv.split(";");
                for (String getKodeTv : getDataTv) {
                    String tvKode = getKodeTv.replaceAll("\\d+", "");
                    this.kodeTv.add(" " + tvKode + " ");
                }
            }
        }

        //ccari kodeProduk hp
        String kodeHp = Setup.getHp(this).getBayar_hp();
        if (!kodeHp.isEmpty()) {
            String[] getData = kodeHp.split(",");
            for (String dataHp : getData) {
                String[] getDataHp = dataHp.split(";");
                for (String getKodehp : getDataHp) {
                    String hKode = getKodehp.replaceAll("\\d+", "");
                    this.kodeHp.add(" " + hKode + " ");
                }
            }
        }

        //ccari kodeProduk Bulk
        TagihBulk bulkGet = Setup.getBulk(this);
        // Bulk codes are split on semicolons first and commas second, the reverse of the other
        // strings, and each stripped code is prefixed with the bulk pay code. With pay code P and
        // kode_bulk X1,Y2 the list gets " PX " and " PY "; the pay code itself keeps its digits.
        String kode_bayar_bulk = bulkGet.getBayar_bulk();
        String kode_bulk = bulkGet.getKode_bulk();
        Log.d("kode_bulk", String.valueOf(kode_bulk));
        if (!kode_bulk.isEmpty()) {
            String[] getData = kode_bulk.split(";");
            for (String dataBulk : getData) {
                String[] getDataBulk = dataBulk.split(",");
                for (String getKodeBulk : getDataBulk) {
                    String BKode = getKodeBulk.replaceAll("\\d+", "");
                    kodeBulk.add(" " + kode_bayar_bulk + BKode + " ");
                }
            }
        }

        //cari kodeProduk wallet
        String kode_wallet = Setup.getHargaWallet(this).getHarga_wallet();
        // Wallet, games, vtv and vtk strings use the same comma, semicolon and dot layout as the
        // pulsa strings and the same two-pass strip, and each is parsed only when its own menu
        // switch is on.
        if (walletOn) {
            if (!kode_wallet.isEmpty()) {
                String[] getProfile = kode_wallet.split(",");
                for (String dataProfile : getProfile) {
                    String[] getdata = dataProfile.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeWallet.add(" " + iKode + " ");
                    }
                }
            }
        }

        //cari kodeProduk games
        String hargaGame = Setup.getHargaGame(this).getHarga_game();
        Log.d("getKode2", String.valueOf(hargaGame));
        if (gamesOn) {
            if (!hargaGame.isEmpty()) {
                String[] getProfile = hargaGame.split(",");
                Log.d("getKode3", Arrays.toString(getProfile));
                for (String dataProfile : getProfile) {
                    String[] getdata = dataProfile.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeGames.add(" " + iKode + " ");
                    }
                }
            }
        }

        //cari kodeProduk marketplace
        String kodeMarket = Setup.getEcom(this).getBayar_ecom();
        // Marketplace codes follow the bill layout: a comma list with digits removed and no dot
        // step. The PGN and retail blocks below work the same way.
        if (!kodeMarket.isEmpty()) {
            String[] getMarket = kodeMarket.split(",");
            for (String dataMarket : getMarket) {
                String eKode = dataMarket.replaceAll("\\d+", "");
                kodeEcom.add(" " + eKode + " ");
            }
        }

        //cari kodeProduk vtv
        String hargaVtv = Setup.getHargaVtv(this).getHarga_vtv();
        if (vtvOn) {
            if (!hargaVtv.isEmpty()) {
                String[] getProfile = hargaVtv.split(",");
                for (String dataProfile : getProfile) {
                    String[] getdata = dataProfile.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVtv.add(" " + iKode + " ");
                    }
                }
            }
        }

        //cari kodeProduk vtk
        String hargaVtk = Setup.getHargaVtk(this).getHarga_vtk();
        if (vtkOn) {
            if (!hargaVtk.isEmpty()) {
                String[] getProfile = hargaVtk.split(",");
                for (String dataProfile : getProfile) {
                    String[] getdata = dataProfile.split(";");
                    for (String getDetailprofile : getdata) {
                        String iKode = getDetailprofile.split("\\.")[1];
                        iKode = iKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVtk.add(" " + iKode + " ");
                    }
                }
            }
        }

        //cari PGN
        String kodePgn = Setup.getPgn(this).getBayar_pgn();
        if (!kodePgn.isEmpty()) {
            String[] getPgn = kodePgn.split(",");
            for (String dataPgn : getPgn) {
                String ekode = dataPgn.replaceAll("\\d+", "");
                this.kodePgn.add(" " + ekode + " ");
            }
        }

        //cari Retail
        String kodeRetail = Setup.getPpob(this).getBayar_ppob();
        if (!kodeRetail.isEmpty()) {
            String[] getPpob = kodeRetail.split(",");
            for (String dataPpob : getPpob) {
                String ekode = dataPpob.replaceAll("\\d+", "");
                kodePpob.add(" " + ekode + " ");
            }
        }
    }

    /**
     * Handles one reply. It normalizes the text, drops replies that don't contain mtujuan, then
     * checks six plain keywords in a fixed order and returns at the first hit. If none hits, it
     * runs the success, physical, double and failure regex sets in that order. These do not
     * return, so a message matched by several sets ends with the texts of the last matching set in
     * the views.
     */
    private void setupChat() {
        // pesan asli (belum dibersihkan) untuk notifikasi dan regex (?s)
        String pesanAsli = mResult;
        // Line breaks, carriage returns and tabs are removed and apostrophes become dashes, so the
        // keyword checks and single-line patterns see one continuous string.
        mResult = mResult.replaceAll("\\n", "");
        mResult = mResult.replaceAll("\\r", "");
        mResult = mResult.replaceAll("\\t", "");
        mResult = mResult.replaceAll("'", "-");

        Log.d("mtujuan", mtujuan);

        // Only messages whose cleaned text contains mtujuan as a substring are handled; a reply
        // that writes the target differently, such as with inner spaces, is skipped.
        if (!(mResult.contains(mtujuan))) {
            return;
        }
        Log.d("getMessage kirim", mResult);

        // Each keyword check is skipped when its keyword is empty, since every string contains the
        // empty string and that check would then catch every reply. Order decides the label: a
        // reply holding both the PIN and balance keywords is reported as a PIN error.
        if (!pinSalah.isEmpty()) {
            if (mResult.contains(pinSalah)) {
                tv_ket.setText("PIN salah");
                showSneaker(this, pesanAsli);
                return;
            }
        }

        if (!tujuanSalah.isEmpty()) {
            if (mResult.contains(tujuanSalah)) {
                tv_ket.setText("Tujuan salah");
                showSneaker(this, pesanAsli);
                return;
            }
        }

        if (!saldoKurang.isEmpty()) {
            if (mResult.contains(saldoKurang)) {
                tv_ket.setText("Saldo tidak cukup");
                showSneaker(this, pesanAsli);
                return;
            }
        }

        if (!gangguan.isEmpty()) {
            if (mResult.contains(gangguan)) {
                tv_ket.setText("Produk Gangguan");
                showSneaker(this, pesanAsli);
                return;
            }
        }

        // diproses is checked before masihDiproses; if one keyword is a substring of the other and
        // both are present, the diproses label is the one shown.
        if (!diproses.isEmpty()) {
            if (mResult.contains(diproses)) {
                tv_ket.setText("Transaksi Diproses");
                showSneaker(this, pesanAsli);
                return;
            }
        }

        if (!masihDiproses.isEmpty()) {
            if (mResult.contains(masihDiproses)) {
                tv_ket.setText("Masih dalam proses, Mohon menunggu");
                showSneaker(this, pesanAsli);
                return;
            }
        }

        // Arrival time is the default date shown. A tanggal group from any matching pattern
        // replaces it, and getDate is not reset between the four regex sets, so a date found by an
        // earlier set carries into later ones.
        long miliSecond = System.currentTimeMillis();
        Date dateData = new Date(miliSecond);
        String getDate = sdf.format(dateData);

        if (!TextUtils.isEmpty(regexSukses)) {
            String message;
            // A set containing (?s) anywhere is matched against the raw text, so dot can span line
            // breaks; otherwise the cleaned text is used. The test looks at the whole set string,
            // so one (?s) pattern moves every pattern of that set onto the raw text.
            if (regexSukses.contains("(?s)")) {
                message = pesanAsli;
            } else {
                message = mResult;
            }
            // Patterns are separated by //, so no pattern can contain two slashes in a row. Each
            // pattern is compiled twice, once for the date and once for the fields, so an
            // exception in the date pass does not stop the field pass.
            String[] regexToken = regexSukses.split("//");
            for (String regexS : regexToken) {
                try {
                    MatcherMakbul matcher1 = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher1.find()) {
                        // With several matches the last date wins. A tanggal that sdf can't parse
                        // yields the arrival time, which overwrites a date an earlier pattern had
                        // found.
                        String tanggal1 = matcher1.group("tanggal");
                        Date dateData1 = StringToDate(tanggal1, miliSecond);
                        getDate = sdf.format(dateData1);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }

                try {
                    MatcherMakbul matcher = PatternMakbul.compile(regexS).matcher(message);
                    // Each match overwrites the views and the n-fields and shows the success
                    // sneaker again, so the receipt uses the last match. struk is made visible
                    // only here and in the physical set.
                    while (matcher.find()) {
                        String kode = matcher.group("nominal");
                        String no = matcher.group("tujuan");
                        String sn = matcher.group("sn");
                        String hrg = matcher.group("harga");

                        this.sn.setText(sn);
                        tv_ket.setText("Transaksi Berhasil");
                        ntgl = getDate;
                        nkode = kode;
                        ntujuan = no;
                        nharga = hrg;
                        nsn = sn;
                        struk.setVisibility(View.VISIBLE);
                        showSneakerSukses(KirimActivity.this, pesanAsli);
                        no_tujuan.setText(no);
                        harga.setText(hrg);
                        tgl.setText(getDate);
                        ulang.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception from compiling or matching this pattern is logged and
                    // hideProgressDialog is called; the loop still goes on to the next pattern of
                    // the set.
                    Log.d("getMessage", e.toString());
                    hideProgressDialog();
                }
            }
        }

        // Handled exactly as the success set, including the receipt fields and the receipt button;
        // only the regex source differs.
        if (!TextUtils.isEmpty(regexFisik)) {
            String message;
            if (regexFisik.contains("(?s)")) {
                message = pesanAsli;
            } else {
                message = mResult;
            }
            String[] regexToken = regexFisik.split("//");
            for (String regexS : regexToken) {
                try {
                    MatcherMakbul matcher1 = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher1.find()) {
                        String tanggal1 = matcher1.group("tanggal");
                        Date dateData1 = StringToDate(tanggal1, miliSecond);
                        getDate = sdf.format(dateData1);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }

                try {
                    MatcherMakbul matcher = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher.find()) {
                        String kode = matcher.group("nominal");
                        String no = matcher.group("tujuan");
                        String sn = matcher.group("sn");
                        String hrg = matcher.group("harga");

                        this.sn.setText(sn);
                        tv_ket.setText("Transaksi Berhasil");
                        ntgl = getDate;
                        nkode = kode;
                        ntujuan = no;
                        nharga = hrg;
                        nsn = sn;
                        struk.setVisibility(View.VISIBLE);
                        showSneakerSukses(KirimActivity.this, pesanAsli);
                        no_tujuan.setText(no);
                        harga.setText(hrg);
                        tgl.setText(getDate);
                        ulang.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    hideProgressDialog();
                }
            }
        }

        // Three passes per pattern: harga first, then tanggal, then tujuan and sn for display. The
        // receipt fields and struk are left untouched, so the receipt button keeps any data from
        // an earlier success match.
        if (!TextUtils.isEmpty(regexDobel)) {
            String message;
            if (regexDobel.contains("(?s)")) {
                message = pesanAsli;
            } else {
                message = mResult;
            }
            String[] regexToken = regexDobel.split("//");
            for (String regexS : regexToken) {
                // nominal restarts at 0 for each pattern, so one pattern's harga is never shown
                // for another pattern's match; it also stays 0 when a pass throws or finds
                // nothing.
                String nominal = "0";

                try {
                    MatcherMakbul matcher2 = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher2.find()) {
                        // Only the last match's harga survives the loop.
                        nominal = matcher2.group("harga");
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    nominal = "0";
                }

                try {
                    MatcherMakbul matcher1 = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher1.find()) {
                        String tanggal1 = matcher1.group("tanggal");
                        Date dateData1 = StringToDate(tanggal1, miliSecond);
                        getDate = sdf.format(dateData1);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }

                try {
                    MatcherMakbul matcher = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher.find()) {
                        String no = matcher.group("tujuan");
                        String sn = matcher.group("sn");

                        no_tujuan.setText(no);
                        harga.setText(nominal);
                        tgl.setText(getDate);
                        this.sn.setText(sn);
                        tv_ket.setText("Transaksi DOBEL");
                        showSneaker(KirimActivity.this, pesanAsli);
                        ulang.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    hideProgressDialog();
                }
            }
        }

        // Failure texts are regexes, unlike the other kunciTrx keywords. The keterangan group goes
        // into the serial-number view, harga defaults to 0, the date is the one found so far, and
        // ulang is hidden, so a failed transaction offers no resend button.
        if (!gagal.isEmpty()) {
            String message;
            if (gagal.contains("(?s)")) {
                message = pesanAsli;
            } else {
                message = mResult;
            }
            String[] regexToken = gagal.split("//");
            for (String regexS : regexToken) {
                // keterangan and nominal restart for each pattern so values from one pattern never
                // appear beside another pattern's match.
                String keterangan = "";
                try {
                    MatcherMakbul matcher3 = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher3.find()) {
                        keterangan = matcher3.group("keterangan");
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    keterangan = "";
                }

                String nominal = "0";
                try {
                    MatcherMakbul matcher2 = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher2.find()) {
                        nominal = matcher2.group("harga");
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    nominal = "0";
                }

                try {
                    MatcherMakbul matcher1 = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher1.find()) {
                        String tanggal1 = matcher1.group("tanggal");
                        Date dateData1 = StringToDate(tanggal1, miliSecond);
                        getDate = sdf.format(dateData1);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }

                try {
                    MatcherMakbul matcher = PatternMakbul.compile(regexS).matcher(message);
                    while (matcher.find()) {
                        String no = matcher.group("tujuan");

                        sn.setText(keterangan);
                        tv_ket.setText("Transaksi Gagal");
                        showSneaker(KirimActivity.this, pesanAsli);
                        no_tujuan.setText(no);
                        harga.setText(nominal);
                        tgl.setText(getDate);
                        ulang.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
        }
    }

    /**
     * Reduces the product code with the same two passes getKey uses, pads it with spaces and tests
     * it against every list. The checks are separate ifs, not else-ifs, so a code found in several
     * lists starts one preview activity per list, and a code found in none starts nothing. The
     * preview receives the raw kode with its digits.
     */
    private void getPreview(String tanggal, String kode, String no, String hrg, String sn) {
        //mencari kode apakah ada di kumpulan kode-kode
        kodeKirim = kode;
        // For example AB25 becomes AB: the first pass finds 2 followed by 5 and cuts both. Unlike
        // getKey there is no dot split here, so a code that still holds a dot keeps it and only
        // matches a stored code with the same dot.
        kodeKirim = kodeKirim.replaceAll("\\d+.+", "");
        kodeKirim = kodeKirim.replaceAll("\\d+", "");
        kodeKirim = " " + kodeKirim + " ";
        Log.d("getKodeKirim", kodeKirim);

        if (containsKeyword(kodeKirim, kodePulsa)) {
            openReview(PreviewPulsa.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeData)) {
            openReview(PreviewKuota.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeVoucher)) {
            openReview(PreviewVoucher.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, tokenKode)) {
            openReview(PreviewPrabayar.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodePasca)) {
            openReview(PreviewPasca.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeBpjs)) {
            openReview(PreviewBpjs.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeTelkom)) {
            openReview(PreviewTelkom.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodePdam)) {
            openReview(PreviewPdam.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeIKredit)) {
            openReview(PreviewKredit.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeWallet)) {
            openReview(PreviewWallet.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeGames)) {
            openReview(PreviewGames.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeTv)) {
            openReview(PreviewTv.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeHp)) {
            openReview(PreviewHp.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeBulk)) {
            openReview(PreviewBulk.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeEcom)) {
            openReview(PreviewEcom.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeVtv)) {
            openReview(PreviewVtv.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodeVtk)) {
            openReview(PreviewVtk.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodePgn)) {
            openReview(PreviewPgn.class, tanggal, kode, no, hrg, sn);
        }

        if (containsKeyword(kodeKirim, kodePpob)) {
            openReview(PreviewPpob.class, tanggal, kode, no, hrg, sn);
        }
    }

    private void initView() {
        kembali = findViewById(R.id.kembali);
        tgl = findViewById(R.id.tgl);
        nama_produk = findViewById(R.id.nama_produk);
        no_tujuan = findViewById(R.id.no_tujuan);
        sn = findViewById(R.id.sn);
        tv_ket = findViewById(R.id.tv_ket);
        harga = findViewById(R.id.harga);
        gif = findViewById(R.id.gif);
        struk = findViewById(R.id.struk);
        ulang = findViewById(R.id.ulang);
    }

    /**
     * The receipt button sends the n-fields captured by the last success or physical match; ulang
     * opens the resend dialog.
     */
    private void clickListener() {
        kembali.setOnClickListener(v -> openMain());

        struk.setOnClickListener(v -> getPreview(ntgl, nkode, ntujuan, nharga, nsn));

        ulang.setOnClickListener(v -> sentToKirim());
    }

    /**
     * Shows the intent values before any reply. The target is shown without its counter prefix,
     * and the date uses the locale date-time style until a reply replaces it with the sdf layout.
     */
    private void setTextData() {
        nama_produk.setText(mProduk);
        no_tujuan.setText(mtujuan);
        harga.setText(mHarga);
        tgl.setText(tanggal);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Delegates to the superclass; unlike openMain, it neither starts ActivityMain nor adds the
     * back extra.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Starts ActivityMain with back set to true, then finishes this screen so it does not stay on
     * the back stack.
     */
    private void openMain() {
        Intent menu = new Intent(this, ActivityMain.class);
        menu.putExtra("back", true);
        startActivity(menu);
        KirimActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

    /**
     * Case-insensitive substring test of input against each list item. Because both sides carry a
     * space on each end, it works as a whole-code comparison: input " AX " matches item " ax " but
     * not " A ". An empty list gives false.
     */
    private boolean containsKeyword(String input, ArrayList<String> list) {
        for (String item : list) {
            if (input.toUpperCase().contains(item.toUpperCase()))
                return true;
        }
        return false;
    }

    /**
     * The KODEPRODUK, NOMORTUJUAN and HARGA keys reuse the names this activity reads in onCreate;
     * TANGGAL and SN carry the reply date and serial number.
     */
    private void openReview(Class<?> cls, String tanggal, String kode, String tujuan, String harga, String sn) {
        Intent preview = new Intent(KirimActivity.this, cls);
        preview.putExtra("TANGGAL", tanggal);
        preview.putExtra("KODEPRODUK", kode);
        preview.putExtra("NOMORTUJUAN", tujuan);
        preview.putExtra("HARGA", harga);
        preview.putExtra("SN", sn);
        startActivity(preview);
    }

    /**
     * Parses text with sdf and returns the arrival time passed in miliSecond when parsing fails.
     * Only ParseException is caught here; any other exception reaches the catch in setupChat,
     * which leaves getDate unchanged.
     */
    private Date StringToDate(String text, Long miliSecond) {
        Date parsed = new Date(miliSecond);
        try {
            parsed = sdf.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Resend dialog. It shows the balance, the code and name, the full target including any
     * counter prefix, the price, and a number stepper whose value becomes the new counter. It uses
     * the stored PIN when Util.getPinB is true and otherwise asks for one; either way this dialog
     * closes right after.
     */
    private void sentToKirim() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_transaksi, null);
        TextView saldo = view.findViewById(R.id.saldo);
        TextView nama = view.findViewById(R.id.nama_produk);
        TextView nomor = view.findViewById(R.id.no_tujuan);
        TextView harga = view.findViewById(R.id.harga);
        MaterialButton kirim = view.findViewById(R.id.kirim);
        MaterialButton batal = view.findViewById(R.id.batal);
        ElegantNumberButton counter = view.findViewById(R.id.counter);

        saldo.setText(R.string.rp4);
        saldo.append(Util.getSaldo(this));
        nama.setText(mkode_produk);
        nama.append("-");
        nama.append(mProduk);
        nomor.setText(mnomor_tujuan);
        harga.setText(mHarga);

        kirim.setOnClickListener(v22 -> {
            if (Util.getPinB(this)) {
                Pin pin = Util.getPin(this);
                // counter.getNumber() gives the stepper value as text, which becomes mcounter; the
                // PIN comes from the stored Pin object.
                openTrxKirim1(mkode_produk, counter.getNumber(), mnomor_tujuan, pin.getPin_trx(), mHarga, mProduk);
            } else {
                dialogTrxPin1(mkode_produk, counter.getNumber(), mnomor_tujuan, mHarga, mProduk);
            }
            alertDialog.dismiss();
        });

        batal.setOnClickListener(v24 -> alertDialog.dismiss());

        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Asks for the PIN. An empty entry shows an error and keeps the dialog open; otherwise the
     * entered PIN is passed on and the dialog closes. Cancel closes it without sending. The
     * parameters hide the fields of the same names.
     */
    private void dialogTrxPin1(String mkode_produk, String counter, String mnomor_tujuan, String mHarga, String mProduk) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = KirimActivity.this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_pin, null);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        TextInputEditText pin = dialogView.findViewById(R.id.pin);
        MaterialButton kirim = dialogView.findViewById(R.id.kirim);
        MaterialButton batal = dialogView.findViewById(R.id.batal);
        kirim.setOnClickListener(v -> {
            // The entered PIN is kept only in mPin by openTrxKirim1 for this send.
            String getPin = Objects.requireNonNull(pin.getText()).toString();
            if (!TextUtils.isEmpty(getPin)) {
                openTrxKirim1(mkode_produk, counter, mnomor_tujuan, getPin, mHarga, mProduk);
                alertDialog.dismiss();
            } else {
                pin.setError("Empty");
            }
        });

        batal.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Stores the values in the fields task reads, then posts task. mTransaksi and mtujuan keep the
     * values onCreate set, so the resent message differs from the first only in counter and PIN.
     */
    private void openTrxKirim1(String kode, String counter, String tujuan, String pin, String harga, String nama) {
        mkode_produk = kode;
        mnomor_tujuan = tujuan;
        mPin = pin;
        mHarga = harga;
        mProduk = nama;
        mcounter = counter;
        // task reads the fields only when it runs, so a second call within these 500 ms changes
        // what the pending send uses.
        handler.postDelayed(task, 500);
    }

    /**
     * Sends through ActivityMain's chat only when its mChat field is non-null; otherwise it shows
     * a failure toast and nothing is sent. Removing its own callbacks at the end drops any other
     * pending post of this Runnable: if send is tapped twice within the 500 ms delay, the first
     * run cancels the second and only one message goes out.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // The template stays unfilled, so a resend fills in the new counter and PIN.
            String pesan = mTransaksi.replace("[nominal]", mkode_produk).replace("[tujuan]", mtujuan)
                    .replace("[counter]", mcounter).replace("[pin]", mPin);
            if (ActivityMain.mChat != null) {
                ActivityMain.sendChat(KirimActivity.this, pesan);
            } else {
                showToasty("Kirim Pesan GAGAL", 1);
            }
            handler.removeCallbacks(task);
        }
    };
}
