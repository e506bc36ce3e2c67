package com.zalsato.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsato.model.HargaData;
import com.zalsato.model.HargaGame;
import com.zalsato.model.HargaPaket;
import com.zalsato.model.HargaPulsa;
import com.zalsato.model.HargaToken;
import com.zalsato.model.HargaTransfer;
import com.zalsato.model.HargaVtk;
import com.zalsato.model.HargaVtv;
import com.zalsato.model.HargaWallet;
import com.zalsato.model.IklanImage;
import com.zalsato.model.KodeDownDft;
import com.zalsato.model.KodeDownList;
import com.zalsato.model.KodeDownMark;
import com.zalsato.model.KodeDownTrf;
import com.zalsato.model.KodeTagihan;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.MenuIcon;
import com.zalsato.model.MenuMenu;
import com.zalsato.model.PoinHadiah;
import com.zalsato.model.RegexInput;
import com.zalsato.model.RegexSaldo;
import com.zalsato.model.SetupTrx;
import com.zalsato.model.StrukLogo;
import com.zalsato.model.TagihBulk;
import com.zalsato.model.TagihEcom;
import com.zalsato.model.TagihHp;
import com.zalsato.model.TagihKredit;
import com.zalsato.model.TagihPgn;
import com.zalsato.model.TagihPpob;
import com.zalsato.model.TagihTv;
import com.zalsato.model.TopUp;
import com.zalsato.model.TukarKomisi;
import com.zalsato.model.XmppSetup;

/**
 * Static load/save pairs that keep each settings model in its own SharedPreferences file. A save
 * and its get must use the same file name and the same key strings. If either is renamed, values
 * already on the device read back as the defaults. Each save puts all of its keys through one
 * editor and one apply(). Within the process the whole group changes at once, so a get straight
 * after a save already sees the new values, while the disk write happens later.
 */
public class Setup {

    public static void saveHargaData(Context context, HargaData setupHEP) {
        // MODE_PRIVATE limits the file to this app. Keys axis, indosat, telkomsel, three, xl,
        // smart and their Nama variants repeat in harga_paket, harga_transfer and harga_pulsa, but
        // each set lives in its own file.
        SharedPreferences share = context.getSharedPreferences("harga_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // If setupHEP is null, the first getter throws NullPointerException before apply() runs,
        // so none of the twelve keys change. A getter that returns null removes that key, because
        // putString with null acts as remove. The next getHargaData then returns "" for it.
        editor.putString("axis", setupHEP.getAxisData());
        editor.putString("indosat", setupHEP.getIndosatData());
        editor.putString("telkomsel", setupHEP.getTelkomselData());
        editor.putString("three", setupHEP.getThreeData());
        editor.putString("xl", setupHEP.getXlData());
        editor.putString("smart", setupHEP.getSmartData());
        editor.putString("axisNama", setupHEP.getAxisNama());
        editor.putString("indosatNama", setupHEP.getIndosatNama());
        editor.putString("telkomselNama", setupHEP.getTelkomselNama());
        editor.putString("threeNama", setupHEP.getThreeNama());
        editor.putString("xlNama", setupHEP.getXlNama());
        editor.putString("smartNama", setupHEP.getSmartNama());
        // apply() does not block the caller on the disk write and reports no result. A failed
        // write is not seen here. The in-memory values are updated either way.
        editor.apply();
    }

    /**
     * Every key defaults to "", so a file that was never saved yields a HargaData whose twelve
     * fields are empty strings, not null.
     */
    public static HargaData getHargaData(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_data", MODE_PRIVATE);
        String axisDataGet = share.getString("axis", "");
        String indosatDataGet = share.getString("indosat", "");
        String telkomselDataGet = share.getString("telkomsel", "");
        String threeDataGet = share.getString("three", "");
        String xlDataGet = share.getString("xl", "");
        String smartDataGet = share.getString("smart", "");
        String axisNamaGet = share.getString("axisNama", "");
        String indosatNamaGet = share.getString("indosatNama", "");
        String telkomselNamaGet = share.getString("telkomselNama", "");
        String threeNamaGet = share.getString("threeNama", "");
        String xlNamaGet = share.getString("xlNama", "");
        String smartNamaGet = share.getString("smartNama", "");

        HargaData setupHEP = new HargaData();
        setupHEP.setAxisData(axisDataGet);
        setupHEP.setIndosatData(indosatDataGet);
        setupHEP.setTelkomselData(telkomselDataGet);
        setupHEP.setThreeData(threeDataGet);
        setupHEP.setXlData(xlDataGet);
        setupHEP.setSmartData(smartDataGet);
        setupHEP.setAxisNama(axisNamaGet);
        setupHEP.setIndosatNama(indosatNamaGet);
        setupHEP.setTelkomselNama(telkomselNamaGet);
        setupHEP.setThreeNama(threeNamaGet);
        setupHEP.setXlNama(xlNamaGet);
        setupHEP.setSmartNama(smartNamaGet);
        return setupHEP;
    }

    /**
     * Same twelve-key layout as harga_data, stored in "harga_paket". Prices come from the
     * get...Paket getters and names from the get...Nama getters.
     */
    public static void saveHargaPaket(Context context, HargaPaket setupHEP) {
        SharedPreferences share = context.getSharedPreferences("harga_paket", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("axis", setupHEP.getAxisPaket());
        editor.putString("indosat", setupHEP.getIndosatPaket());
        editor.putString("telkomsel", setupHEP.getTelkomselPaket());
        editor.putString("three", setupHEP.getThreePaket());
        editor.putString("xl", setupHEP.getXlPaket());
        editor.putString("smart", setupHEP.getSmartPaket());
        editor.putString("axisNama", setupHEP.getAxisNama());
        editor.putString("indosatNama", setupHEP.getIndosatNama());
        editor.putString("telkomselNama", setupHEP.getTelkomselNama());
        editor.putString("threeNama", setupHEP.getThreeNama());
        editor.putString("xlNama", setupHEP.getXlNama());
        editor.putString("smartNama", setupHEP.getSmartNama());
        editor.apply();
    }

    /**
     * Keys missing from the file come back as "". The key "axis" here is independent of "axis" in
     * the data, transfer and pulsa files.
     */
    public static HargaPaket getHargaPaket(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_paket", MODE_PRIVATE);
        String AxisPaketGet = share.getString("axis", "");
        String IndosatPaketGet = share.getString("indosat", "");
        String TelkomselPaketGet = share.getString("telkomsel", "");
        String ThreePaketGet = share.getString("three", "");
        String XlPaketGet = share.getString("xl", "");
        String SmartPaketGet = share.getString("smart", "");
        String AxisPaketNamaGet = share.getString("axisNama", "");
        String IndosatPaketNamaGet = share.getString("indosatNama", "");
        String TelkomselPaketNamaGet = share.getString("telkomselNama", "");
        String ThreePaketNamaGet = share.getString("threeNama", "");
        String XlPaketNamaGet = share.getString("xlNama", "");
        String SmartPaketNamaGet = share.getString("smartNama", "");

        HargaPaket setupHEP = new HargaPaket();
        setupHEP.setAxisPaket(AxisPaketGet);
        setupHEP.setIndosatPaket(IndosatPaketGet);
        setupHEP.setTelkomselPaket(TelkomselPaketGet);
        setupHEP.setThreePaket(ThreePaketGet);
        setupHEP.setXlPaket(XlPaketGet);
        setupHEP.setSmartPaket(SmartPaketGet);
        setupHEP.setAxisNama(AxisPaketNamaGet);
        setupHEP.setIndosatNama(IndosatPaketNamaGet);
        setupHEP.setTelkomselNama(TelkomselPaketNamaGet);
        setupHEP.setThreeNama(ThreePaketNamaGet);
        setupHEP.setXlNama(XlPaketNamaGet);
        setupHEP.setSmartNama(SmartPaketNamaGet);
        return setupHEP;
    }

    /**
     * Same twelve-key layout, stored in "harga_transfer". Prices come from the get...Transfer
     * getters.
     */
    public static void saveHargaTransfer(Context context, HargaTransfer setupHEP) {
        SharedPreferences share = context.getSharedPreferences("harga_transfer", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("axis", setupHEP.getAxisTransfer());
        editor.putString("indosat", setupHEP.getIndosatTransfer());
        editor.putString("telkomsel", setupHEP.getTelkomselTransfer());
        editor.putString("three", setupHEP.getThreeTransfer());
        editor.putString("xl", setupHEP.getXlTransfer());
        editor.putString("smart", setupHEP.getSmartTransfer());
        editor.putString("axisNama", setupHEP.getAxisNama());
        editor.putString("indosatNama", setupHEP.getIndosatNama());
        editor.putString("telkomselNama", setupHEP.getTelkomselNama());
        editor.putString("threeNama", setupHEP.getThreeNama());
        editor.putString("xlNama", setupHEP.getXlNama());
        editor.putString("smartNama", setupHEP.getSmartNama());
        editor.apply();
    }

    /**
     * Each field is read back from the same key it was saved under, and missing keys become "".
     */
    public static HargaTransfer getHargaTransfer(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_transfer", MODE_PRIVATE);
        String AxisTransferGet = share.getString("axis", "");
        String IndosatTransferGet = share.getString("indosat", "");
        String TelkomselTransferGet = share.getString("telkomsel", "");
        String ThreeTransferGet = share.getString("three", "");
        String XlTransferGet = share.getString("xl", "");
        String SmartTransferGet = share.getString("smart", "");
        String AxisTransferNamaGet = share.getString("axisNama", "");
        String IndosatTransferNamaGet = share.getString("indosatNama", "");
        String TelkomselTransferNamaGet = share.getString("telkomselNama", "");
        String ThreeTransferNamaGet = share.getString("threeNama", "");
        String XlTransferNamaGet = share.getString("xlNama", "");
        String SmartTransferNamaGet = share.getString("smartNama", "");

        HargaTransfer setupHEP = new HargaTransfer();
        setupHEP.setAxisTransfer(AxisTransferGet);
        setupHEP.setIndosatTransfer(IndosatTransferGet);
        setupHEP.setTelkomselTransfer(TelkomselTransferGet);
        setupHEP.setThreeTransfer(ThreeTransferGet);
        setupHEP.setXlTransfer(XlTransferGet);
        setupHEP.setSmartTransfer(SmartTransferGet);
        setupHEP.setAxisNama(AxisTransferNamaGet);
        setupHEP.setIndosatNama(IndosatTransferNamaGet);
        setupHEP.setTelkomselNama(TelkomselTransferNamaGet);
        setupHEP.setThreeNama(ThreeTransferNamaGet);
        setupHEP.setXlNama(XlTransferNamaGet);
        setupHEP.setSmartNama(SmartTransferNamaGet);
        return setupHEP;
    }

    /**
     * This group has one set of five keys rather than one entry per operator. Its getter,
     * getHargaToken, sits after saveHargaPulsa; the order of methods in the class has no effect.
     */
    public static void saveHargaToken(Context context, HargaToken ecom) {
        SharedPreferences share = context.getSharedPreferences("harga_token", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("token", ecom.getToken());
        editor.putString("tokenNama", ecom.getTokenNama());
        editor.putString("tokenCek", ecom.getTokenCek());
        editor.putString("tokenRegex", ecom.getTokenRegex());
        editor.putString("tokenGagal", ecom.getTokenGagal());

        editor.apply();
    }

    /**
     * Same twelve-key layout as harga_data, stored in "harga_pulsa". It pairs with getHargaPulsa
     * below.
     */
    public static void saveHargaPulsa(Context context, HargaPulsa setupHEP) {
        SharedPreferences share = context.getSharedPreferences("harga_pulsa", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("axis", setupHEP.getAxisPulsa());
        editor.putString("indosat", setupHEP.getIndosatPulsa());
        editor.putString("telkomsel", setupHEP.getTelkomselPulsa());
        editor.putString("three", setupHEP.getThreePulsa());
        editor.putString("xl", setupHEP.getXlPulsa());
        editor.putString("smart", setupHEP.getSmartPulsa());
        editor.putString("axisNama", setupHEP.getAxisNama());
        editor.putString("indosatNama", setupHEP.getIndosatNama());
        editor.putString("telkomselNama", setupHEP.getTelkomselNama());
        editor.putString("threeNama", setupHEP.getThreeNama());
        editor.putString("xlNama", setupHEP.getXlNama());
        editor.putString("smartNama", setupHEP.getSmartNama());

        editor.apply();
    }

    /**
     * All five token fields default to "" when the harga_token file has no value for them.
     */
    public static HargaToken getHargaToken(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_token", MODE_PRIVATE);
        String tokenGet = share.getString("token", "");
        String tokenNamaGet = share.getString("tokenNama", "");
        String tokenCekGet = share.getString("tokenCek", "");
        String tokenRegexGet = share.getString("tokenRegex", "");
        String tokenGagalGet = share.getString("tokenGagal", "");

        HargaToken setupHEP = new HargaToken();
        setupHEP.setToken(tokenGet);
        setupHEP.setTokenNama(tokenNamaGet);
        setupHEP.setTokenCek(tokenCekGet);
        setupHEP.setTokenRegex(tokenRegexGet);
        setupHEP.setTokenGagal(tokenGagalGet);
        return setupHEP;
    }

    /**
     * Reads the twelve keys written by saveHargaPulsa. The local for "three" still feeds
     * setThreePulsa.
     */
    public static HargaPulsa getHargaPulsa(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_pulsa", MODE_PRIVATE);
        String AxisPulsaGet = share.getString("axis", "");
        String IndosatPulsaGet = share.getString("indosat", "");
        String TelkomselPulsaGet = share.getString("telkomsel", "");
        String ThreePuslaGet = share.getString("three", "");
        String XlPulsaGet = share.getString("xl", "");
        String SmartPulsaGet = share.getString("smart", "");
        String AxisPulsaNamaGet = share.getString("axisNama", "");
        String IndosatPulsaNamaGet = share.getString("indosatNama", "");
        String TelkomselPulsaNamaGet = share.getString("telkomselNama", "");
        String ThreePulsaNamaGet = share.getString("threeNama", "");
        String XlPulsaNamaGet = share.getString("xlNama", "");
        String SmartPulsaNamaGet = share.getString("smartNama", "");

        HargaPulsa setupHEP = new HargaPulsa();
        setupHEP.setAxisPulsa(AxisPulsaGet);
        setupHEP.setIndosatPulsa(IndosatPulsaGet);
        setupHEP.setTelkomselPulsa(TelkomselPulsaGet);
        setupHEP.setThreePulsa(ThreePuslaGet);
        setupHEP.setXlPulsa(XlPulsaGet);
        setupHEP.setSmartPulsa(SmartPulsaGet);
        setupHEP.setAxisNama(AxisPulsaNamaGet);
        setupHEP.setIndosatNama(IndosatPulsaNamaGet);
        setupHEP.setTelkomselNama(TelkomselPulsaNamaGet);
        setupHEP.setThreeNama(ThreePulsaNamaGet);
        setupHEP.setXlNama(XlPulsaNamaGet);
        setupHEP.setSmartNama(SmartPulsaNamaGet);
        return setupHEP;
    }

    /**
     * The key "harga_wallet" has the same name as its file. That is allowed because keys are
     * scoped per file.
     */
    public static void saveHargaWallet(Context context, HargaWallet idHAP) {
        SharedPreferences share = context.getSharedPreferences("harga_wallet", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_wallet", idHAP.getHarga_wallet());
        editor.putString("nama_wallet", idHAP.getNama_wallet());

        editor.apply();
    }

    /**
     * Both fields fall back to "". The vtk, vtv and game getters follow the same two-key shape.
     */
    public static HargaWallet getHargaWallet(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_wallet", MODE_PRIVATE);
        String wallet = share.getString("harga_wallet", "");
        String namaWallet = share.getString("nama_wallet", "");

        HargaWallet idHAP = new HargaWallet();
        idHAP.setHarga_wallet(wallet);
        idHAP.setNama_wallet(namaWallet);
        return idHAP;
    }

    /**
     * Same two-key shape as the wallet, stored in "harga_vtk".
     */
    public static void saveHargaVtk(Context context, HargaVtk idHAP) {
        SharedPreferences share = context.getSharedPreferences("harga_vtk", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_vtk", idHAP.getHarga_vtk());
        editor.putString("nama_vtk", idHAP.getNama_vtk());

        editor.apply();
    }

    public static HargaVtk getHargaVtk(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_vtk", MODE_PRIVATE);
        String wallet = share.getString("harga_vtk", "");
        String namaWallet = share.getString("nama_vtk", "");

        HargaVtk idHAP = new HargaVtk();
        idHAP.setHarga_vtk(wallet);
        idHAP.setNama_vtk(namaWallet);
        return idHAP;
    }

    /**
     * Same two-key shape, stored in "harga_vtv".
     */
    public static void saveHargaVtv(Context context, HargaVtv idHAP) {
        SharedPreferences share = context.getSharedPreferences("harga_vtv", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_vtv", idHAP.getHarga_vtv());
        editor.putString("nama_vtv", idHAP.getNama_vtv());

        editor.apply();
    }

    public static HargaVtv getHargaVtv(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_vtv", MODE_PRIVATE);
        String wallet = share.getString("harga_vtv", "");
        String namaWallet = share.getString("nama_vtv", "");

        HargaVtv idHAP = new HargaVtv();
        idHAP.setHarga_vtv(wallet);
        idHAP.setNama_vtv(namaWallet);
        return idHAP;
    }

    /**
     * Five keys with the suffix _ecom. The ppob, pgn, hp, kredit and tv groups repeat this shape,
     * each with its own suffix and file.
     */
    public static void saveEcom(Context context, TagihEcom ecom) {
        SharedPreferences share = context.getSharedPreferences("tagih_ecom", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_ecom", ecom.getHarga_ecom());
        editor.putString("bayar_ecom", ecom.getBayar_ecom());
        editor.putString("nama_ecom", ecom.getNama_ecom());
        editor.putString("regex_ecom", ecom.getRegex_ecom());
        editor.putString("gagal_ecom", ecom.getGagal_ecom());

        editor.apply();
    }

    /**
     * The locals are named after ecom in this and the following tagih getters. What is read is
     * decided by each key's suffix.
     */
    public static TagihEcom getEcom(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_ecom", MODE_PRIVATE);
        String hargaEcom = share.getString("harga_ecom", "");
        String bayarEcom = share.getString("bayar_ecom", "");
        String namaEcom = share.getString("nama_ecom", "");
        String regexEcom = share.getString("regex_ecom", "");
        String gagalEcom = share.getString("gagal_ecom", "");

        TagihEcom ecom = new TagihEcom();
        ecom.setHarga_ecom(hargaEcom);
        ecom.setBayar_ecom(bayarEcom);
        ecom.setNama_ecom(namaEcom);
        ecom.setRegex_ecom(regexEcom);
        ecom.setGagal_ecom(gagalEcom);

        return ecom;
    }

    /**
     * Same five-key shape, stored in "tagih_ppob".
     */
    public static void savePpob(Context context, TagihPpob ecom) {
        SharedPreferences share = context.getSharedPreferences("tagih_ppob", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_ppob", ecom.getHarga_ppob());
        editor.putString("bayar_ppob", ecom.getBayar_ppob());
        editor.putString("nama_ppob", ecom.getNama_ppob());
        editor.putString("regex_ppob", ecom.getRegex_ppob());
        editor.putString("gagal_ppob", ecom.getGagal_ppob());

        editor.apply();
    }

    public static TagihPpob getPpob(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_ppob", MODE_PRIVATE);
        String hargaEcom = share.getString("harga_ppob", "");
        String bayarEcom = share.getString("bayar_ppob", "");
        String namaEcom = share.getString("nama_ppob", "");
        String regexEcom = share.getString("regex_ppob", "");
        String gagalEcom = share.getString("gagal_ppob", "");

        TagihPpob ecom = new TagihPpob();
        ecom.setHarga_ppob(hargaEcom);
        ecom.setBayar_ppob(bayarEcom);
        ecom.setNama_ppob(namaEcom);
        ecom.setRegex_ppob(regexEcom);
        ecom.setGagal_ppob(gagalEcom);

        return ecom;
    }

    /**
     * Same five-key shape, stored in "tagih_pgn".
     */
    public static void savePgn(Context context, TagihPgn ecom) {
        SharedPreferences share = context.getSharedPreferences("tagih_pgn", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_pgn", ecom.getHarga_pgn());
        editor.putString("bayar_pgn", ecom.getBayar_pgn());
        editor.putString("nama_pgn", ecom.getNama_pgn());
        editor.putString("regex_pgn", ecom.getRegex_pgn());
        editor.putString("gagal_pgn", ecom.getGagal_pgn());

        editor.apply();
    }

    public static TagihPgn getPgn(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_pgn", MODE_PRIVATE);
        String hargaEcom = share.getString("harga_pgn", "");
        String bayarEcom = share.getString("bayar_pgn", "");
        String namaEcom = share.getString("nama_pgn", "");
        String regexEcom = share.getString("regex_pgn", "");
        String gagalEcom = share.getString("gagal_pgn", "");

        TagihPgn ecom = new TagihPgn();
        ecom.setHarga_pgn(hargaEcom);
        ecom.setBayar_pgn(bayarEcom);
        ecom.setNama_pgn(namaEcom);
        ecom.setRegex_pgn(regexEcom);
        ecom.setGagal_pgn(gagalEcom);

        return ecom;
    }

    /**
     * Same five-key shape, stored in "tagih_hp".
     */
    public static void saveHp(Context context, TagihHp ecom) {
        SharedPreferences share = context.getSharedPreferences("tagih_hp", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_hp", ecom.getHarga_hp());
        editor.putString("bayar_hp", ecom.getBayar_hp());
        editor.putString("nama_hp", ecom.getNama_hp());
        editor.putString("regex_hp", ecom.getRegex_hp());
        editor.putString("gagal_hp", ecom.getGagal_hp());

        editor.apply();
    }

    public static TagihHp getHp(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_hp", MODE_PRIVATE);
        String hargaEcom = share.getString("harga_hp", "");
        String bayarEcom = share.getString("bayar_hp", "");
        String namaEcom = share.getString("nama_hp", "");
        String regexEcom = share.getString("regex_hp", "");
        String gagalEcom = share.getString("gagal_hp", "");

        TagihHp ecom = new TagihHp();
        ecom.setHarga_hp(hargaEcom);
        ecom.setBayar_hp(bayarEcom);
        ecom.setNama_hp(namaEcom);
        ecom.setRegex_hp(regexEcom);
        ecom.setGagal_hp(gagalEcom);

        return ecom;
    }

    /**
     * Same five-key shape, stored in "tagih_kredit".
     */
    public static void saveKredit(Context context, TagihKredit ecom) {
        SharedPreferences share = context.getSharedPreferences("tagih_kredit", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_kredit", ecom.getHarga_kredit());
        editor.putString("bayar_kredit", ecom.getBayar_kredit());
        editor.putString("nama_kredit", ecom.getNama_kredit());
        editor.putString("regex_kredit", ecom.getRegex_kredit());
        editor.putString("gagal_kredit", ecom.getGagal_kredit());

        editor.apply();
    }

    public static TagihKredit getKredit(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_kredit", MODE_PRIVATE);
        String hargaEcom = share.getString("harga_kredit", "");
        String bayarEcom = share.getString("bayar_kredit", "");
        String namaEcom = share.getString("nama_kredit", "");
        String regexEcom = share.getString("regex_kredit", "");
        String gagalEcom = share.getString("gagal_kredit", "");

        TagihKredit ecom = new TagihKredit();
        ecom.setHarga_kredit(hargaEcom);
        ecom.setBayar_kredit(bayarEcom);
        ecom.setNama_kredit(namaEcom);
        ecom.setRegex_kredit(regexEcom);
        ecom.setGagal_kredit(gagalEcom);

        return ecom;
    }

    /**
     * Same five-key shape, stored in "tagih_tv".
     */
    public static void saveTv(Context context, TagihTv ecom) {
        SharedPreferences share = context.getSharedPreferences("tagih_tv", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_tv", ecom.getHarga_tv());
        editor.putString("bayar_tv", ecom.getBayar_tv());
        editor.putString("nama_tv", ecom.getNama_tv());
        editor.putString("regex_tv", ecom.getRegex_tv());
        editor.putString("gagal_tv", ecom.getGagal_tv());

        editor.apply();
    }

    public static TagihTv getTv(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_tv", MODE_PRIVATE);
        String hargaEcom = share.getString("harga_tv", "");
        String bayarEcom = share.getString("bayar_tv", "");
        String namaEcom = share.getString("nama_tv", "");
        String regexEcom = share.getString("regex_tv", "");
        String gagalEcom = share.getString("gagal_tv", "");

        TagihTv ecom = new TagihTv();
        ecom.setHarga_tv(hargaEcom);
        ecom.setBayar_tv(bayarEcom);
        ecom.setNama_tv(namaEcom);
        ecom.setRegex_tv(regexEcom);
        ecom.setGagal_tv(gagalEcom);

        return ecom;
    }

    /**
     * KodeTagihan is shared by the pasca, bpjs, telkom and pdam files. This save reads only the
     * Pasca codes and regex_pln and gagal_pln, and ignores every other field of the object passed
     * in. The keys "cek" and "bayar" repeat in the bpjs, telkom and pdam files, but each file is
     * separate, so the values never overwrite one another.
     */
    public static void savePasca(Context context, KodeTagihan setupHEP) {
        SharedPreferences share = context.getSharedPreferences("pasca", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek", setupHEP.getKodeCekPasca());
        editor.putString("bayar", setupHEP.getKodeBayarPasca());
        editor.putString("admin", setupHEP.getNamaAdminPasca());
        editor.putString("regex_pln", setupHEP.getRegex_pln());
        editor.putString("gagal_pln", setupHEP.getGagal_pln());

        editor.apply();
    }

    /**
     * Returns a new KodeTagihan with only the five fields of this group loaded. Any other fields
     * on it stay as the constructor leaves them. A caller that needs several bill types must call
     * each getter and read each result's own fields.
     */
    public static KodeTagihan getPasca(Context context) {
        SharedPreferences share = context.getSharedPreferences("pasca", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String adminGet = share.getString("admin", "");
        String regexGet = share.getString("regex_pln", "");
        String gagalGet = share.getString("gagal_pln", "");

        KodeTagihan setupHEP = new KodeTagihan();
        setupHEP.setKodeCekPasca(cekGet);
        setupHEP.setKodeBayarPasca(bayarGet);
        setupHEP.setNamaAdminPasca(adminGet);
        setupHEP.setRegex_pln(regexGet);
        setupHEP.setGagal_pln(gagalGet);
        return setupHEP;
    }

    /**
     * Only the Bpjs fields of KodeTagihan are written. The keys "cek" and "bayar" live in the
     * "bpjs" file and do not touch the pasca values.
     */
    public static void saveBpjs(Context context, KodeTagihan setupHEP) {
        SharedPreferences share = context.getSharedPreferences("bpjs", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek", setupHEP.getKodeCekBpjs());
        editor.putString("bayar", setupHEP.getKodeBayarBpjs());
        editor.putString("regex_bpjs", setupHEP.getRegex_bpjs());
        editor.putString("gagal_bpjs", setupHEP.getGagal_bpjs());
        editor.putString("nama_bpjs", setupHEP.getNamaBpjs());

        editor.apply();
    }

    /**
     * Only the five Bpjs fields are set on the returned object.
     */
    public static KodeTagihan getBpjs(Context context) {
        SharedPreferences share = context.getSharedPreferences("bpjs", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String regexGet = share.getString("regex_bpjs", "");
        String gagalGet = share.getString("gagal_bpjs", "");
        String namaGet = share.getString("nama_bpjs", "");

        KodeTagihan setupHEP = new KodeTagihan();
        setupHEP.setKodeCekBpjs(cekGet);
        setupHEP.setKodeBayarBpjs(bayarGet);
        setupHEP.setRegex_bpjs(regexGet);
        setupHEP.setGagal_bpjs(gagalGet);
        setupHEP.setNamaBpjs(namaGet);
        return setupHEP;
    }

    /**
     * Writes only the Telkom fields, stored in the "telkom" file.
     */
    public static void saveTelkom(Context context, KodeTagihan setupHEP) {
        SharedPreferences share = context.getSharedPreferences("telkom", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek", setupHEP.getKodeCekTelkom());
        editor.putString("bayar", setupHEP.getKodeBayarTelkom());
        editor.putString("regex_telkom", setupHEP.getRegex_telkom());
        editor.putString("gagal_telkom", setupHEP.getGagal_telkom());
        editor.putString("nama_telkom", setupHEP.getNamaTelkom());

        editor.apply();
    }

    /**
     * Returns a KodeTagihan with only the Telkom fields loaded.
     */
    public static KodeTagihan getTelkom(Context context) {
        SharedPreferences share = context.getSharedPreferences("telkom", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String regexGet = share.getString("regex_telkom", "");
        String gagalGet = share.getString("gagal_telkom", "");
        String namaGet = share.getString("nama_telkom", "");

        KodeTagihan setupHEP = new KodeTagihan();
        setupHEP.setKodeCekTelkom(cekGet);
        setupHEP.setKodeBayarTelkom(bayarGet);
        setupHEP.setRegex_telkom(regexGet);
        setupHEP.setGagal_telkom(gagalGet);
        setupHEP.setNamaTelkom(namaGet);
        return setupHEP;
    }

    /**
     * The pdam group stores "wilayah" where the bpjs and telkom groups store a name key.
     */
    public static void savePdam(Context context, KodeTagihan setupHEP) {
        SharedPreferences share = context.getSharedPreferences("pdam", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek", setupHEP.getKodeCekPdam());
        editor.putString("bayar", setupHEP.getKodeBayarPdam());
        editor.putString("wilayah", setupHEP.getWilayahPdam());
        editor.putString("regex_pdam", setupHEP.getRegex_pdam());
        editor.putString("gagal_pdam", setupHEP.getGagal_pdam());

        editor.apply();
    }

    /**
     * Returns a KodeTagihan with only the Pdam fields loaded, including the wilayah value.
     */
    public static KodeTagihan getPdam(Context context) {
        SharedPreferences share = context.getSharedPreferences("pdam", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String wilayahGet = share.getString("wilayah", "");
        String regexGet = share.getString("regex_pdam", "");
        String gagalGet = share.getString("gagal_pdam", "");

        KodeTagihan setupHEP = new KodeTagihan();
        setupHEP.setKodeCekPdam(cekGet);
        setupHEP.setKodeBayarPdam(bayarGet);
        setupHEP.setWilayahPdam(wilayahGet);
        setupHEP.setRegex_pdam(regexGet);
        setupHEP.setGagal_pdam(gagalGet);
        return setupHEP;
    }

    /**
     * Seven keys. "regexCekBulk" is camelCase while the others use underscores, and the getter
     * must use that exact spelling.
     */
    public static void saveBulk(Context context, TagihBulk setupHEP) {
        SharedPreferences share = context.getSharedPreferences("bulk", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek_bulk", setupHEP.getCek_bulk());
        editor.putString("bayar_bulk", setupHEP.getBayar_bulk());
        editor.putString("kode_bulk", setupHEP.getKode_bulk());
        editor.putString("nama_bulk", setupHEP.getNama_bulk());
        editor.putString("regexCekBulk", setupHEP.getRegexCekBulk());
        editor.putString("gagal_bulk", setupHEP.getGagal_bulk());
        editor.putString("jenis_bulk", setupHEP.getJenis_bulk());

        editor.apply();
    }

    /**
     * Every bulk field defaults to "", including jenis_bulk.
     */
    public static TagihBulk getBulk(Context context) {
        SharedPreferences share = context.getSharedPreferences("bulk", MODE_PRIVATE);
        String cekBulk = share.getString("cek_bulk", "");
        String bayarBulk = share.getString("bayar_bulk", "");
        String kodeBulk = share.getString("kode_bulk", "");
        String namaBulk = share.getString("nama_bulk", "");
        String regexCekBulk = share.getString("regexCekBulk", "");
        String gagalBulk = share.getString("gagal_bulk", "");
        String jenis = share.getString("jenis_bulk", "");

        TagihBulk setupHEP = new TagihBulk();
        setupHEP.setCek_bulk(cekBulk);
        setupHEP.setBayar_bulk(bayarBulk);
        setupHEP.setKode_bulk(kodeBulk);
        setupHEP.setNama_bulk(namaBulk);
        setupHEP.setRegexCekBulk(regexCekBulk);
        setupHEP.setGagal_bulk(gagalBulk);
        setupHEP.setJenis_bulk(jenis);

        return setupHEP;
    }

    /**
     * RegexInput is shared by the cek_harga, rx_sukses and regex_sn files. Each save writes only
     * its own subset of fields, so saving one group leaves the other two files as they were.
     */
    public static void saveCekHarga(Context context, RegexInput regex) {
        SharedPreferences share = context.getSharedPreferences("cek_harga", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("regexCek", regex.getRegexCek());
        editor.putString("regexSplit", regex.getRegexSplit());
        editor.putString("hargaSplit", regex.getHargaSplit());

        editor.apply();
    }

    /**
     * The local names do not follow the keys. The value read under "regexCek" goes to setRegexCek,
     * "regexSplit" to setRegexSplit and "hargaSplit" to setHargaSplit. Match on the key string,
     * not the local name.
     */
    public static RegexInput getCekHarga(Context context) {
        SharedPreferences share = context.getSharedPreferences("cek_harga", MODE_PRIVATE);
        String axisPaket = share.getString("regexCek", "");
        String axisTransfer = share.getString("regexSplit", "");
        String axisTelkomselData = share.getString("hargaSplit", "");

        RegexInput regex = new RegexInput();
        regex.setRegexCek(axisPaket);
        regex.setRegexSplit(axisTransfer);
        regex.setHargaSplit(axisTelkomselData);
        return regex;
    }

    public static void saveSukses(Context context, RegexInput regex) {
        SharedPreferences share = context.getSharedPreferences("rx_sukses", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("regexSukses", regex.getRegexSukses());
        editor.putString("regexFisik", regex.getRegexFisik());
        editor.putString("regexDobel", regex.getRegexDobel());

        editor.apply();
    }

    /**
     * As in getCekHarga, the key decides the setter: "regexSukses" goes to setRegexSukses,
     * "regexFisik" to setRegexFisik and "regexDobel" to setRegexDobel. Fields from the other
     * RegexInput groups stay unset.
     */
    public static RegexInput getSukses(Context context) {
        SharedPreferences share = context.getSharedPreferences("rx_sukses", MODE_PRIVATE);
        String axisPaket = share.getString("regexSukses", "");
        String axisTransfer = share.getString("regexFisik", "");
        String axisTelkomselData = share.getString("regexDobel", "");

        RegexInput regex = new RegexInput();
        regex.setRegexSukses(axisPaket);
        regex.setRegexFisik(axisTransfer);
        regex.setRegexDobel(axisTelkomselData);
        return regex;
    }

    /**
     * Twelve patterns, one per group key: Pasca, Bpjs, Telkom, Pdam, Kredit, Tv, Token, Bulk, Hp,
     * Ecom, Pgn and Ppob. Only the RegexSn fields of RegexInput are read.
     */
    public static void saveRegexSn(Context context, RegexInput regex) {
        SharedPreferences share = context.getSharedPreferences("regex_sn", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("regexSnPasca", regex.getRegexSnPasca());
        editor.putString("regexSnBpjs", regex.getRegexSnBpjs());
        editor.putString("regexSnTelkom", regex.getRegexSnTelkom());
        editor.putString("regexSnPdam", regex.getRegexSnPdam());
        editor.putString("regexSnKredit", regex.getRegexSnKredit());
        editor.putString("regexSnTv", regex.getRegexSnTv());
        editor.putString("regexSnToken", regex.getRegexSnToken());
        editor.putString("regexSnBulk", regex.getRegexSnBulk());
        editor.putString("regexSnHp", regex.getRegexSnHp());
        editor.putString("regexSnEcom", regex.getRegexSnEcom());
        editor.putString("regexSnPgn", regex.getRegexSnPgn());
        editor.putString("regexSnPpob", regex.getRegexSnPpob());

        editor.apply();
    }

    /**
     * Only the twelve RegexSn fields are set on the returned object; the cek_harga and rx_sukses
     * fields stay unset.
     */
    public static RegexInput getRegexSn(Context context) {
        SharedPreferences share = context.getSharedPreferences("regex_sn", MODE_PRIVATE);
        String regexSnPasca = share.getString("regexSnPasca", "");
        String regexSnBpjs = share.getString("regexSnBpjs", "");
        String regexSnTelkom = share.getString("regexSnTelkom", "");
        String regexSnPdam = share.getString("regexSnPdam", "");
        String regexSnKredit = share.getString("regexSnKredit", "");
        String regexSnTv = share.getString("regexSnTv", "");
        String regexSnToken = share.getString("regexSnToken", "");
        String regexSnBulk = share.getString("regexSnBulk", "");
        String regexSnHp = share.getString("regexSnHp", "");
        String regexSnEcom = share.getString("regexSnEcom", "");
        String regexSnPgn = share.getString("regexSnPgn", "");
        String regexSnPpob = share.getString("regexSnPpob", "");

        RegexInput setupHEP = new RegexInput();
        setupHEP.setRegexSnPasca(regexSnPasca);
        setupHEP.setRegexSnBpjs(regexSnBpjs);
        setupHEP.setRegexSnTelkom(regexSnTelkom);
        setupHEP.setRegexSnPdam(regexSnPdam);
        setupHEP.setRegexSnKredit(regexSnKredit);
        setupHEP.setRegexSnTv(regexSnTv);
        setupHEP.setRegexSnToken(regexSnToken);
        setupHEP.setRegexSnBulk(regexSnBulk);
        setupHEP.setRegexSnHp(regexSnHp);
        setupHEP.setRegexSnEcom(regexSnEcom);
        setupHEP.setRegexSnPgn(regexSnPgn);
        setupHEP.setRegexSnPpob(regexSnPpob);

        return setupHEP;
    }

    public static void saveRegexSaldo(Context context, RegexSaldo regex) {
        SharedPreferences share = context.getSharedPreferences("regex_saldo", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("formatCekSaldo", regex.getFormatCekSaldo());
        editor.putString("regexCekSaldo", regex.getRegexCekSaldo());
        editor.putString("regexGetSaldo", regex.getRegexGetSaldo());
        editor.putString("regexTambahSaldo", regex.getRegexTambahSaldo());
        editor.putString("regexKurangSaldo", regex.getRegexKurangSaldo());

        editor.apply();
    }

    /**
     * formatCekSaldo is the only key here with a non-empty default, "sal", so the value is usable
     * before the first save. The four regex keys fall back to "".
     */
    public static RegexSaldo getRegexSaldo(Context context) {
        SharedPreferences share = context.getSharedPreferences("regex_saldo", MODE_PRIVATE);
        String formatCekSaldo = share.getString("formatCekSaldo", "sal");
        String regexCekSaldo = share.getString("regexCekSaldo", "");
        String regexGetSaldo = share.getString("regexGetSaldo", "");
        String regexTambahSaldo = share.getString("regexTambahSaldo", "");
        String regexKurangSaldo = share.getString("regexKurangSaldo", "");

        RegexSaldo setupHEP = new RegexSaldo();
        setupHEP.setFormatCekSaldo(formatCekSaldo);
        setupHEP.setRegexCekSaldo(regexCekSaldo);
        setupHEP.setRegexGetSaldo(regexGetSaldo);
        setupHEP.setRegexTambahSaldo(regexTambahSaldo);
        setupHEP.setRegexKurangSaldo(regexKurangSaldo);

        return setupHEP;
    }

    /**
     * The file name is "xmpp_setup1". Some keys differ from their field names: "server" holds
     * getNamaServer and "nomor" holds getNomorCenter.
     */
    public static void saveXmppSetup(Context context, XmppSetup xmppSetup) {
        SharedPreferences share = context.getSharedPreferences("xmpp_setup1", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("server", xmppSetup.getNamaServer());
        editor.putString("host", xmppSetup.getHost());
        editor.putString("resource", xmppSetup.getResource());
        editor.putString("parallel", xmppSetup.getParallel());
        editor.putString("regis", xmppSetup.getRegis());
        editor.putString("cs", xmppSetup.getCs());
        editor.putString("nomor", xmppSetup.getNomorCenter());
        editor.putString("wa_center", xmppSetup.getWa_center());
        editor.putString("cs_center", xmppSetup.getCs_center());

        editor.apply();
    }

    /**
     * The keys are read in a different order from the save. Only the key string links each value
     * to its setter.
     */
    public static XmppSetup getXmppSetup(Context context) {
        SharedPreferences share = context.getSharedPreferences("xmpp_setup1", MODE_PRIVATE);
        String hostGet = share.getString("host", "");
        String mpGet = share.getString("parallel", "");
        String reGet = share.getString("resource", "");
        String sGet = share.getString("server", "");
        String regisGet = share.getString("regis", "");
        String csGet = share.getString("cs", "");
        String nomor1Get = share.getString("nomor", "");
        String wa = share.getString("wa_center", "");
        String so = share.getString("cs_center", "");

        XmppSetup xmppSetup = new XmppSetup();
        xmppSetup.setHost(hostGet);
        xmppSetup.setParallel(mpGet);
        xmppSetup.setResource(reGet);
        xmppSetup.setNamaServer(sGet);
        xmppSetup.setRegis(regisGet);
        xmppSetup.setCs(csGet);
        xmppSetup.setNomorCenter(nomor1Get);
        xmppSetup.setWa_center(wa);
        xmppSetup.setCs_center(so);
        return xmppSetup;
    }

    /**
     * Seven string keys in "kunci_trx", all written together.
     */
    public static void saveKunci(Context context, KunciTrx trx) {
        SharedPreferences share = context.getSharedPreferences("kunci_trx", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("diproses", trx.getDiproses());
        editor.putString("gagal", trx.getGagal());
        editor.putString("gangguan", trx.getGangguan());
        editor.putString("masihDiproses", trx.getMasihDiproses());
        editor.putString("pinSalah", trx.getPinSalah());
        editor.putString("saldoKurang", trx.getSaldoKurang());
        editor.putString("tujuanSalah", trx.getTujuanSalah());

        editor.apply();
    }

    /**
     * Each of the seven fields defaults to "" when it has never been saved.
     */
    public static KunciTrx getKunciTrx(Context context) {
        SharedPreferences share = context.getSharedPreferences("kunci_trx", MODE_PRIVATE);
        String diprosesGet = share.getString("diproses", "");
        String gagalGet = share.getString("gagal", "");
        String gangguanGet = share.getString("gangguan", "");
        String masihGet = share.getString("masihDiproses", "");
        String pinGet = share.getString("pinSalah", "");
        String kurangGet = share.getString("saldoKurang", "");
        String tujuanGet = share.getString("tujuanSalah", "");

        KunciTrx trx = new KunciTrx();
        trx.setDiproses(diprosesGet);
        trx.setGagal(gagalGet);
        trx.setGangguan(gangguanGet);
        trx.setMasihDiproses(masihGet);
        trx.setPinSalah(pinGet);
        trx.setSaldoKurang(kurangGet);
        trx.setTujuanSalah(tujuanGet);
        return trx;
    }

    /**
     * Seven topup keys are written together, so a save replaces the whole set.
     */
    public static void saveTopup(Context context, TopUp trx) {
        SharedPreferences share = context.getSharedPreferences("topup", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kodeTiket", trx.getKodeTiket());
        editor.putString("kodeAlfa", trx.getKodeAlfa());
        editor.putString("kodeIndo", trx.getKodeIndo());
        editor.putString("tiketSukses", trx.getTiketSukses());
        editor.putString("tiketGagal", trx.getTiketGagal());
        editor.putString("nomorRetail", trx.getNomorRetail());
        editor.putString("nominalRetail", trx.getNominalRetail());

        editor.apply();
    }

    /**
     * The method is spelled geTopup, and callers must use that name. kode0 through kode6 follow
     * the key order used in saveTopup.
     */
    public static TopUp geTopup(Context context) {
        SharedPreferences share = context.getSharedPreferences("topup", MODE_PRIVATE);
        String kode0 = share.getString("kodeTiket", "");
        String kode1 = share.getString("kodeAlfa", "");
        String kode2 = share.getString("kodeIndo", "");
        String kode3 = share.getString("tiketSukses", "");
        String kode4 = share.getString("tiketGagal", "");
        String kode5 = share.getString("nomorRetail", "");
        String kode6 = share.getString("nominalRetail", "");

        TopUp trx = new TopUp();
        trx.setKodeTiket(kode0);
        trx.setKodeAlfa(kode1);
        trx.setKodeIndo(kode2);
        trx.setTiketSukses(kode3);
        trx.setTiketGagal(kode4);
        trx.setNomorRetail(kode5);
        trx.setNominalRetail(kode6);
        return trx;
    }

    /**
     * Five url slots plus iklan6 and iklanColor, stored in "iklan".
     */
    public static void saveIklan(Context context, IklanImage image) {
        SharedPreferences share = context.getSharedPreferences("iklan", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("url1", image.getUrl1());
        editor.putString("url2", image.getUrl2());
        editor.putString("url3", image.getUrl3());
        editor.putString("url4", image.getUrl4());
        editor.putString("url5", image.getUrl5());
        editor.putString("iklan6", image.getIklan6());
        editor.putString("iklanColor", image.getIklanColor());

        editor.apply();
    }

    /**
     * iklanColor defaults to "#ff9800"; every other key defaults to "".
     */
    public static IklanImage getIklan(Context context) {
        SharedPreferences share = context.getSharedPreferences("iklan", MODE_PRIVATE);
        String kode0 = share.getString("url1", "");
        String kode1 = share.getString("url2", "");
        String kode2 = share.getString("url3", "");
        String kode3 = share.getString("url4", "");
        String kode4 = share.getString("url5", "");
        String kode5 = share.getString("iklan6", "");
        String kode6 = share.getString("iklanColor", "#ff9800");

        IklanImage image = new IklanImage();
        image.setUrl1(kode0);
        image.setUrl2(kode1);
        image.setUrl3(kode2);
        image.setUrl4(kode3);
        image.setUrl5(kode4);
        image.setIklan6(kode5);
        image.setIklanColor(kode6);
        return image;
    }

    /**
     * Three keys stored in "downlist".
     */
    public static void saveDownList(Context context, KodeDownList trx) {
        SharedPreferences share = context.getSharedPreferences("downlist", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kode_ldl", trx.getKode_ldl());
        editor.putString("kode_ldl2", trx.getKode_ldl2());
        editor.putString("kunci_ldl", trx.getKunci_ldl());

        editor.apply();
    }

    public static KodeDownList getDownList(Context context) {
        SharedPreferences share = context.getSharedPreferences("downlist", MODE_PRIVATE);
        String kode0 = share.getString("kode_ldl", "");
        String kode1 = share.getString("kode_ldl2", "");
        String kode2 = share.getString("kunci_ldl", "");

        KodeDownList trx = new KodeDownList();
        trx.setKode_ldl(kode0);
        trx.setKode_ldl2(kode1);
        trx.setKunci_ldl(kode2);
        return trx;
    }

    /**
     * Three keys stored in "downtrf".
     */
    public static void saveDownTrf(Context context, KodeDownTrf trx) {
        SharedPreferences share = context.getSharedPreferences("downtrf", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kode_trf", trx.getKode_trf());
        editor.putString("kunci_trf", trx.getKunci_trf());
        editor.putString("gagal_trf", trx.getGagal_trf());

        editor.apply();
    }

    public static KodeDownTrf getDownTrf(Context context) {
        SharedPreferences share = context.getSharedPreferences("downtrf", MODE_PRIVATE);
        String kode0 = share.getString("kode_trf", "");
        String kode1 = share.getString("kunci_trf", "");
        String kode2 = share.getString("gagal_trf", "");

        KodeDownTrf trx = new KodeDownTrf();
        trx.setKode_trf(kode0);
        trx.setKunci_trf(kode1);
        trx.setGagal_trf(kode2);
        return trx;
    }

    /**
     * The file name "downDft" is case-sensitive and must match in the getter.
     */
    public static void saveDownDft(Context context, KodeDownDft trx) {
        SharedPreferences share = context.getSharedPreferences("downDft", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kode_dft", trx.getKode_dft());
        editor.putString("sukses_dft", trx.getSukses_dft());

        editor.apply();
    }

    public static KodeDownDft getDownDft(Context context) {
        SharedPreferences share = context.getSharedPreferences("downDft", MODE_PRIVATE);
        String kode0 = share.getString("kode_dft", "");
        String kode1 = share.getString("sukses_dft", "");

        KodeDownDft trx = new KodeDownDft();
        trx.setKode_dft(kode0);
        trx.setSukses_dft(kode1);
        return trx;
    }

    /**
     * Four keys in "downMark". The keys ubah_markup1 and cek_markup1 end in 1 and must be spelled
     * that way in getDownMark.
     */
    public static void saveDownMark(Context context, KodeDownMark trx) {
        SharedPreferences share = context.getSharedPreferences("downMark", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("ubah_markup1", trx.getUbah_markup1());
        editor.putString("kunci_ubah", trx.getKunci_ubah());
        editor.putString("cek_markup1", trx.getCek_markup1());
        editor.putString("kunci_cek", trx.getKunci_cek());

        editor.apply();
    }

    public static KodeDownMark getDownMark(Context context) {
        SharedPreferences share = context.getSharedPreferences("downMark", MODE_PRIVATE);
        String kode0 = share.getString("ubah_markup1", "");
        String kode1 = share.getString("kunci_ubah", "");
        String kode2 = share.getString("cek_markup1", "");
        String kode3 = share.getString("kunci_cek", "");

        KodeDownMark trx = new KodeDownMark();
        trx.setUbah_markup1(kode0);
        trx.setKunci_ubah(kode1);
        trx.setCek_markup1(kode2);
        trx.setKunci_cek(kode3);
        return trx;
    }

    /**
     * The file is named "game", not "harga_game", while its keys carry the harga_ and nama_
     * prefixes.
     */
    public static void saveHargaGame(Context context, HargaGame idHAP) {
        SharedPreferences share = context.getSharedPreferences("game", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_game", idHAP.getHarga_game());
        editor.putString("nama_game", idHAP.getNama_game());

        editor.apply();
    }

    public static HargaGame getHargaGame(Context context) {
        SharedPreferences share = context.getSharedPreferences("game", MODE_PRIVATE);
        String wallet = share.getString("harga_game", "");
        String namaWallet = share.getString("nama_game", "");

        HargaGame idHAP = new HargaGame();
        idHAP.setHarga_game(wallet);
        idHAP.setNama_game(namaWallet);
        return idHAP;
    }

    /**
     * This file holds string keys (backColor, grid) and boolean keys side by side. Reading a key
     * with the other type throws ClassCastException. Each key must keep the same type in saveMenu
     * and getMenu, and changing a key's type needs the stored value removed first.
     */
    public static void saveMenu(Context context, MenuMenu trx) {
        SharedPreferences share = context.getSharedPreferences("menu", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("backColor", trx.getBackColor());
        editor.putString("grid", trx.getGridLay());
        // The switch keys are short names that differ from the getters. For example, "pulsa" holds
        // isSwitcher_pulsagGet and "game" holds isSwitcher_gamesGet.
        editor.putBoolean("pulsa", trx.isSwitcher_pulsagGet());
        editor.putBoolean("data", trx.isSwitcher_dataGet());
        editor.putBoolean("paket", trx.isSwitcher_paketGet());
        editor.putBoolean("vdata", trx.isSwitcher_vdataGet());
        editor.putBoolean("pln", trx.isSwitcher_plnGet());
        editor.putBoolean("bpjs", trx.isSwitcher_bpjsGet());
        editor.putBoolean("telkom", trx.isSwitcher_telkomGet());
        editor.putBoolean("pdam", trx.isSwitcher_pdamGet());
        editor.putBoolean("wallet", trx.isSwitcher_walletGet());
        editor.putBoolean("game", trx.isSwitcher_gamesGet());
        editor.putBoolean("kredit", trx.isSwitcher_kreditGet());
        editor.putBoolean("tv", trx.isSwitcher_tvGet());
        editor.putBoolean("bulk", trx.isSwitcher_bulkGet());
        editor.putBoolean("hp", trx.isSwitcher_hpGet());
        editor.putBoolean("ecom", trx.isSwitcher_ecomGet());
        editor.putBoolean("vtv", trx.isSwitcher_vtvGet());
        editor.putBoolean("vtk", trx.isSwitcher_vtkGet());
        editor.putBoolean("pgn", trx.isSwitcher_pgnGet());
        editor.putBoolean("ppob", trx.isSwitcher_ppobGet());
        editor.putBoolean("kios", trx.isSwitcher_kiosGet());

        editor.apply();
    }

    /**
     * Every switch defaults to true, so all menu entries count as enabled until a save turns one
     * off. backColor defaults to "#3C3F41" and grid to "1". Only the colour, grid and switches are
     * loaded here; the text fields of MenuMenu come from getMenuNama and stay as the constructor
     * leaves them.
     */
    public static MenuMenu getMenu(Context context) {
        SharedPreferences share = context.getSharedPreferences("menu", MODE_PRIVATE);
        String kode0 = share.getString("backColor", "#3C3F41");
        String kode1 = share.getString("grid", "1");
        boolean kode2 = share.getBoolean("pulsa", true);
        boolean kode3 = share.getBoolean("data", true);
        boolean kode4 = share.getBoolean("paket", true);
        boolean kode5 = share.getBoolean("vdata", true);
        boolean kode6 = share.getBoolean("pln", true);
        boolean kode7 = share.getBoolean("bpjs", true);
        boolean kode8 = share.getBoolean("telkom", true);
        boolean kode9 = share.getBoolean("pdam", true);
        boolean kode10 = share.getBoolean("wallet", true);
        boolean kode11 = share.getBoolean("game", true);
        boolean kode12 = share.getBoolean("kredit", true);
        boolean kode13 = share.getBoolean("tv", true);
        boolean kode14 = share.getBoolean("bulk", true);
        boolean kode15 = share.getBoolean("hp", true);
        boolean kode16 = share.getBoolean("ecom", true);
        boolean kode17 = share.getBoolean("vtv", true);
        boolean kode18 = share.getBoolean("vtk", true);
        boolean kode19 = share.getBoolean("pgn", true);
        boolean kode20 = share.getBoolean("ppob", true);
        boolean kode21 = share.getBoolean("kios", true);

        MenuMenu trx = new MenuMenu();
        trx.setBackColor(kode0);
        trx.setGridLay(kode1);
        trx.setSwitcher_pulsagGet(kode2);
        trx.setSwitcher_dataGet(kode3);
        trx.setSwitcher_paketGet(kode4);
        trx.setSwitcher_vdataGet(kode5);
        trx.setSwitcher_plnGet(kode6);
        trx.setSwitcher_bpjsGet(kode7);
        trx.setSwitcher_telkomGet(kode8);
        trx.setSwitcher_pdamGet(kode9);
        trx.setSwitcher_walletGet(kode10);
        trx.setSwitcher_gamesGet(kode11);
        trx.setSwitcher_kreditGet(kode12);
        trx.setSwitcher_tvGet(kode13);
        trx.setSwitcher_bulkGet(kode14);
        trx.setSwitcher_hpGet(kode15);
        trx.setSwitcher_ecomGet(kode16);
        trx.setSwitcher_vtvGet(kode17);
        trx.setSwitcher_vtkGet(kode18);
        trx.setSwitcher_pgnGet(kode19);
        trx.setSwitcher_ppobGet(kode20);
        trx.setSwitcher_kiosGet(kode21);
        return trx;
    }

    /**
     * Three string keys stored in "struk".
     */
    public static void saveLogo(Context context, StrukLogo sLogo) {
        SharedPreferences share = context.getSharedPreferences("struk", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("logoLay", sLogo.getLogoLay());
        editor.putString("logoUrl", sLogo.getLogoUrl());
        editor.putString("akhiran", sLogo.getAkhiran());

        editor.apply();
    }

    /**
     * logoLay defaults to "2" and the other two keys to "".
     */
    public static StrukLogo getLogo(Context context) {
        SharedPreferences share = context.getSharedPreferences("struk", MODE_PRIVATE);
        String kode0 = share.getString("logoLay", "2");
        String kode1 = share.getString("logoUrl", "");
        String kode2 = share.getString("akhiran", "");

        StrukLogo trx = new StrukLogo();
        trx.setLogoLay(kode0);
        trx.setLogoUrl(kode1);
        trx.setAkhiran(kode2);
        return trx;
    }

    /**
     * Eleven strings and one boolean, switchPoin. The keys tukarSukses and tukarGagal also appear
     * in "komisi", but that file is separate.
     */
    public static void savePoin(Context context, PoinHadiah poinHadiah) {
        SharedPreferences share = context.getSharedPreferences("poin_hadiah", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cekPoin", poinHadiah.getCekPoin());
        editor.putString("tukarPoin", poinHadiah.getTukarPoin());
        editor.putString("regexPoin", poinHadiah.getRegexPoin());
        editor.putString("tukarSukses", poinHadiah.getTukarSukses());
        editor.putString("tukarGagal", poinHadiah.getTukarGagal());
        editor.putString("urlPoin1", poinHadiah.getUrlPoin1());
        editor.putString("urlPoin2", poinHadiah.getUrlPoin2());
        editor.putString("urlPoin3", poinHadiah.getUrlPoin3());
        editor.putString("urlPoin4", poinHadiah.getUrlPoin4());
        editor.putString("urlPoin5", poinHadiah.getUrlPoin5());
        editor.putString("smsPoin", poinHadiah.getSmsPoin());
        editor.putBoolean("switchPoin", poinHadiah.isSwitchPoin());

        editor.apply();
    }

    /**
     * switchPoin defaults to false, unlike the menu switches, which default to true.
     */
    public static PoinHadiah getPoin(Context context) {
        SharedPreferences share = context.getSharedPreferences("poin_hadiah", MODE_PRIVATE);
        String kode0 = share.getString("cekPoin", "");
        String kode1 = share.getString("tukarPoin", "");
        String kode2 = share.getString("regexPoin", "");
        String kode3 = share.getString("tukarSukses", "");
        String kode4 = share.getString("tukarGagal", "");
        String kode5 = share.getString("urlPoin1", "");
        String kode6 = share.getString("urlPoin2", "");
        String kode7 = share.getString("urlPoin3", "");
        String kode8 = share.getString("urlPoin4", "");
        String kode9 = share.getString("urlPoin5", "");
        String kode10 = share.getString("smsPoin", "");
        boolean kode11 = share.getBoolean("switchPoin", false);

        PoinHadiah poinHadiah = new PoinHadiah();
        poinHadiah.setCekPoin(kode0);
        poinHadiah.setTukarPoin(kode1);
        poinHadiah.setRegexPoin(kode2);
        poinHadiah.setTukarSukses(kode3);
        poinHadiah.setTukarGagal(kode4);
        poinHadiah.setUrlPoin1(kode5);
        poinHadiah.setUrlPoin2(kode6);
        poinHadiah.setUrlPoin3(kode7);
        poinHadiah.setUrlPoin4(kode8);
        poinHadiah.setUrlPoin5(kode9);
        poinHadiah.setSmsPoin(kode10);
        poinHadiah.setSwitchPoin(kode11);
        return poinHadiah;
    }

    /**
     * One URL key per menu entry, matching the switch keys in saveMenu. The one exception is the
     * switch key "game", which pairs with "gamesUrl".
     */
    public static void saveIcon(Context context, MenuIcon menuIcon) {
        SharedPreferences share = context.getSharedPreferences("menu_icon", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("pulsaUrl", menuIcon.getPulsaUrl());
        editor.putString("dataUrl", menuIcon.getDataUrl());
        editor.putString("paketUrl", menuIcon.getPaketUrl());
        editor.putString("vdataUrl", menuIcon.getVdataUrl());
        editor.putString("plnUrl", menuIcon.getPlnUrl());
        editor.putString("bpjsUrl", menuIcon.getBpjsUrl());
        editor.putString("telkomUrl", menuIcon.getTelkomUrl());
        editor.putString("pdamUrl", menuIcon.getPdamUrl());
        editor.putString("walletUrl", menuIcon.getWalletUrl());
        editor.putString("gamesUrl", menuIcon.getGamesUrl());
        editor.putString("hpUrl", menuIcon.getHpUrl());
        editor.putString("kreditUrl", menuIcon.getKreditUrl());
        editor.putString("tvUrl", menuIcon.getTvUrl());
        editor.putString("bulkUrl", menuIcon.getBulkUrl());
        editor.putString("ecomUrl", menuIcon.getEcomUrl());
        editor.putString("vtvUrl", menuIcon.getVtvUrl());
        editor.putString("vtkUrl", menuIcon.getVtkUrl());
        editor.putString("pgnUrl", menuIcon.getPgnUrl());
        editor.putString("ppobUrl", menuIcon.getPpobUrl());
        editor.putString("kiosUrl", menuIcon.getKiosUrl());

        editor.apply();
    }

    /**
     * All twenty icon URLs default to "".
     */
    public static MenuIcon getIcon(Context context) {
        SharedPreferences share = context.getSharedPreferences("menu_icon", MODE_PRIVATE);

        MenuIcon menuIcon = new MenuIcon();
        menuIcon.setPulsaUrl(share.getString("pulsaUrl", ""));
        menuIcon.setDataUrl(share.getString("dataUrl", ""));
        menuIcon.setPaketUrl(share.getString("paketUrl", ""));
        menuIcon.setVdataUrl(share.getString("vdataUrl", ""));
        menuIcon.setPlnUrl(share.getString("plnUrl", ""));
        menuIcon.setBpjsUrl(share.getString("bpjsUrl", ""));
        menuIcon.setTelkomUrl(share.getString("telkomUrl", ""));
        menuIcon.setPdamUrl(share.getString("pdamUrl", ""));
        menuIcon.setWalletUrl(share.getString("walletUrl", ""));
        menuIcon.setGamesUrl(share.getString("gamesUrl", ""));
        menuIcon.setHpUrl(share.getString("hpUrl", ""));
        menuIcon.setKreditUrl(share.getString("kreditUrl", ""));
        menuIcon.setTvUrl(share.getString("tvUrl", ""));
        menuIcon.setBulkUrl(share.getString("bulkUrl", ""));
        menuIcon.setEcomUrl(share.getString("ecomUrl", ""));
        menuIcon.setVtvUrl(share.getString("vtvUrl", ""));
        menuIcon.setVtkUrl(share.getString("vtkUrl", ""));
        menuIcon.setPgnUrl(share.getString("pgnUrl", ""));
        menuIcon.setPpobUrl(share.getString("ppobUrl", ""));
        menuIcon.setKiosUrl(share.getString("kiosUrl", ""));
        return menuIcon;
    }

    /**
     * Uses the same MenuMenu type as saveMenu but writes only the text fields, and to a separate
     * file, "menu_nama". Saving either group leaves the other untouched.
     */
    public static void saveMenuNama(Context context, MenuMenu menuMenu) {
        SharedPreferences share = context.getSharedPreferences("menu_nama", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("pulsaText", menuMenu.getPulsaText());
        editor.putString("dataText", menuMenu.getDataText());
        editor.putString("paketText", menuMenu.getPaketText());
        editor.putString("vdataText", menuMenu.getVdataText());
        editor.putString("plnText", menuMenu.getPlnText());
        editor.putString("bpjsText", menuMenu.getBpjsText());
        editor.putString("telkomText", menuMenu.getTelkomText());
        editor.putString("pdamText", menuMenu.getPdamText());
        editor.putString("walletText", menuMenu.getWalletText());
        editor.putString("gamesText", menuMenu.getGamesText());
        editor.putString("hpText", menuMenu.getHpText());
        editor.putString("kreditText", menuMenu.getKreditText());
        editor.putString("tvText", menuMenu.getTvText());
        editor.putString("bulkText", menuMenu.getBulkText());
        editor.putString("ecomText", menuMenu.getEcomText());
        editor.putString("vtvText", menuMenu.getVtvText());
        editor.putString("vtkText", menuMenu.getVtkText());
        editor.putString("pgnText", menuMenu.getPgnText());
        editor.putString("ppobText", menuMenu.getPpobText());
        editor.putString("kiosText", menuMenu.getKiosText());

        editor.apply();
    }

    /**
     * Each default is the built-in label used until a rename is saved. For example, hpText
     * defaults to "PascaBayar" and bulkText to "Digipos". The switches and colours are not loaded
     * here.
     */
    public static MenuMenu getMenuNama(Context context) {
        SharedPreferences share = context.getSharedPreferences("menu_nama", MODE_PRIVATE);

        MenuMenu menuText = new MenuMenu();
        menuText.setPulsaText(share.getString("pulsaText", "Pulsa"));
        menuText.setDataText(share.getString("dataText", "Data"));
        menuText.setPaketText(share.getString("paketText", "Telpon & SMS"));
        menuText.setVdataText(share.getString("vdataText", "V-Data"));
        menuText.setPlnText(share.getString("plnText", "Pln"));
        menuText.setBpjsText(share.getString("bpjsText", "Bpjs"));
        menuText.setTelkomText(share.getString("telkomText", "Telkom"));
        menuText.setPdamText(share.getString("pdamText", "Pdam"));
        menuText.setWalletText(share.getString("walletText", "E-Wallet"));
        menuText.setGamesText(share.getString("gamesText", "V-Games"));
        menuText.setHpText(share.getString("hpText", "PascaBayar"));
        menuText.setKreditText(share.getString("kreditText", "Kredit"));
        menuText.setTvText(share.getString("tvText", "Tv Kabel"));
        menuText.setBulkText(share.getString("bulkText", "Digipos"));
        menuText.setEcomText(share.getString("ecomText", "E-Commerce"));
        menuText.setVtvText(share.getString("vtvText", "Voucher TV"));
        menuText.setVtkText(share.getString("vtkText", "Voucher TEMBAK"));
        menuText.setPgnText(share.getString("pgnText", "PGN"));
        menuText.setPpobText(share.getString("ppobText", "PPOB"));
        menuText.setKiosText(share.getString("kiosText", "KIOS"));
        return menuText;
    }

    /**
     * Four keys stored in "komisi".
     */
    public static void saveKomisi(Context context, TukarKomisi komisi) {
        SharedPreferences share = context.getSharedPreferences("komisi", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kodeTukar", komisi.getKodeTukar());
        editor.putString("kodeTukar2", komisi.getKodeTukar2());
        editor.putString("tukarSukses", komisi.getTukarSukses());
        editor.putString("tukarGagal", komisi.getTukarGagal());

        editor.apply();
    }

    /**
     * All four fields default to "" when the komisi file has no value for them.
     */
    public static TukarKomisi getKomisi(Context context) {
        SharedPreferences share = context.getSharedPreferences("komisi", MODE_PRIVATE);
        TukarKomisi tukarKomisi = new TukarKomisi();
        tukarKomisi.setKodeTukar(share.getString("kodeTukar", ""));
        tukarKomisi.setKodeTukar2(share.getString("kodeTukar2", ""));
        tukarKomisi.setTukarSukses(share.getString("tukarSukses", ""));
        tukarKomisi.setTukarGagal(share.getString("tukarGagal", ""));
        return tukarKomisi;
    }
    /**
     * The file name "setupTrx" is camelCase and must match in getFormatTrx.
     */
    public static void saveFormatTrx(Context context, SetupTrx setupTrx) {
        SharedPreferences share = context.getSharedPreferences("setupTrx", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek_trx", setupTrx.getCek_trx());
        editor.putString("cek_trx2", setupTrx.getCek_trx2());
        editor.putString("cek_mutasi", setupTrx.getCek_mutasi());
        editor.putString("pin_format", setupTrx.getPin_format());
        editor.putString("pin_sukses", setupTrx.getPin_sukses());
        editor.putString("pin_gagal", setupTrx.getPin_gagal());

        editor.apply();
    }
    /**
     * All six format fields default to "".
     */
    public static SetupTrx getFormatTrx(Context context) {
        SharedPreferences share = context.getSharedPreferences("setupTrx", MODE_PRIVATE);
        SetupTrx tukarKomisi = new SetupTrx();
        tukarKomisi.setCek_trx(share.getString("cek_trx", ""));
        tukarKomisi.setCek_trx2(share.getString("cek_trx2", ""));
        tukarKomisi.setCek_mutasi(share.getString("cek_mutasi", ""));
        tukarKomisi.setPin_format(share.getString("pin_format", ""));
        tukarKomisi.setPin_sukses(share.getString("pin_sukses", ""));
        tukarKomisi.setPin_gagal(share.getString("pin_gagal", ""));
        return tukarKomisi;
    }
}
