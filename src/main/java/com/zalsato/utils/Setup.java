/*
 * Saves groups of settings to Android SharedPreferences and reads them back as fresh model
 * objects, with one static save/get pair per model type. Each pair owns one private preferences
 * file, named by the string passed to getSharedPreferences. Each getter reads the same key strings
 * its save method writes, so renaming a file name or a key on only one side makes the getter fall
 * back to its default. Saves batch their puts in one Editor and finish with apply(). Getters
 * substitute a default, usually the empty string, for any key that was never written, so calling a
 * getter before any save simply yields defaults.
 */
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
 * Has no fields and needs no instance, since all state lives in the preference files. Two calls
 * that pass different Context objects from the same app still reach the same data, because a file
 * is looked up by its name within the app's private storage rather than through the Context object
 * itself.
 */
public class Setup {

    /**
     * Writes one HargaData into the harga_data file: six value keys from the getters ending in
     * Data, and six keys with the suffix Nama, twelve puts in all. Any other keys already in the
     * file are left untouched, because nothing here calls clear(); a stale key therefore survives
     * every later save.
     */
    public static void saveHargaData(Context context, HargaData hargaData) {
        // The file name must equal the one in getHargaData. Android keeps one cached
        // SharedPreferences instance per file name within a process, so both methods work on the
        // same in-memory map.
        SharedPreferences share = context.getSharedPreferences("harga_data", MODE_PRIVATE);
        // All twelve puts stay pending in this Editor and take effect together when apply() runs,
        // so a reader never sees only part of the group updated.
        SharedPreferences.Editor editor = share.edit();
        // If hargaData is null, the first getter throws NullPointerException before apply() runs,
        // so none of the twelve keys change. A getter that returns null removes that key, because
        // putString with null acts as remove. The next getHargaData then returns "" for it.
        editor.putString("axis", hargaData.getAxisData());
        editor.putString("indosat", hargaData.getIndosatData());
        editor.putString("telkomsel", hargaData.getTelkomselData());
        editor.putString("three", hargaData.getThreeData());
        editor.putString("xl", hargaData.getXlData());
        editor.putString("smart", hargaData.getSmartData());
        editor.putString("axisNama", hargaData.getAxisNama());
        editor.putString("indosatNama", hargaData.getIndosatNama());
        editor.putString("telkomselNama", hargaData.getTelkomselNama());
        editor.putString("threeNama", hargaData.getThreeNama());
        editor.putString("xlNama", hargaData.getXlNama());
        editor.putString("smartNama", hargaData.getSmartNama());
        // apply() puts the new values into memory before it returns and writes the file to disk in
        // the background. It reports no failure, so the caller cannot learn whether the disk write
        // succeeded, but a getHargaData call right after this one already sees the new values.
        editor.apply();
    }

    /**
     * Builds a new HargaData from the twelve keys saveHargaData writes. An absent key yields the
     * empty string, and a stored value can never be null, so every field comes back non-null. On a
     * fresh install all twelve setters receive the empty string.
     */
    public static HargaData getHargaData(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_data", MODE_PRIVATE);
        // The same key strings appear again in harga_paket, harga_transfer and harga_pulsa. They
        // do not clash, because each group lives in its own file; the file name, not the key,
        // tells the groups apart.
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

        // The returned object is detached from storage. Setting a field on it changes nothing on
        // disk until it is passed back to saveHargaData, and each call returns a separate object.
        HargaData hargaData = new HargaData();
        hargaData.setAxisData(axisDataGet);
        hargaData.setIndosatData(indosatDataGet);
        hargaData.setTelkomselData(telkomselDataGet);
        hargaData.setThreeData(threeDataGet);
        hargaData.setXlData(xlDataGet);
        hargaData.setSmartData(smartDataGet);
        hargaData.setAxisNama(axisNamaGet);
        hargaData.setIndosatNama(indosatNamaGet);
        hargaData.setTelkomselNama(telkomselNamaGet);
        hargaData.setThreeNama(threeNamaGet);
        hargaData.setXlNama(xlNamaGet);
        hargaData.setSmartNama(smartNamaGet);
        return hargaData;
    }

    /**
     * Repeats saveHargaData key for key but writes to harga_paket and takes its six values from
     * the getters ending in Paket. The Nama keys are spelled the same as in harga_data, which is
     * safe only because the files differ.
     */
    public static void saveHargaPaket(Context context, HargaPaket hargaPaket) {
        SharedPreferences share = context.getSharedPreferences("harga_paket", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("axis", hargaPaket.getAxisPaket());
        editor.putString("indosat", hargaPaket.getIndosatPaket());
        editor.putString("telkomsel", hargaPaket.getTelkomselPaket());
        editor.putString("three", hargaPaket.getThreePaket());
        editor.putString("xl", hargaPaket.getXlPaket());
        editor.putString("smart", hargaPaket.getSmartPaket());
        editor.putString("axisNama", hargaPaket.getAxisNama());
        editor.putString("indosatNama", hargaPaket.getIndosatNama());
        editor.putString("telkomselNama", hargaPaket.getTelkomselNama());
        editor.putString("threeNama", hargaPaket.getThreeNama());
        editor.putString("xlNama", hargaPaket.getXlNama());
        editor.putString("smartNama", hargaPaket.getSmartNama());
        editor.apply();
    }

    /**
     * Reads the twelve harga_paket keys into a new HargaPaket, with the empty string for any key
     * that was never saved. The capitalised local names have no effect; only the key strings and
     * the setter each value is passed to decide the mapping.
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

        HargaPaket hargaPaket = new HargaPaket();
        hargaPaket.setAxisPaket(AxisPaketGet);
        hargaPaket.setIndosatPaket(IndosatPaketGet);
        hargaPaket.setTelkomselPaket(TelkomselPaketGet);
        hargaPaket.setThreePaket(ThreePaketGet);
        hargaPaket.setXlPaket(XlPaketGet);
        hargaPaket.setSmartPaket(SmartPaketGet);
        hargaPaket.setAxisNama(AxisPaketNamaGet);
        hargaPaket.setIndosatNama(IndosatPaketNamaGet);
        hargaPaket.setTelkomselNama(TelkomselPaketNamaGet);
        hargaPaket.setThreeNama(ThreePaketNamaGet);
        hargaPaket.setXlNama(XlPaketNamaGet);
        hargaPaket.setSmartNama(SmartPaketNamaGet);
        return hargaPaket;
    }

    /**
     * Writes HargaTransfer into harga_transfer with the same twelve key strings as the other
     * twelve-key groups. A key renamed here must also be renamed in getHargaTransfer, or that
     * field reads back as the empty string from then on.
     */
    public static void saveHargaTransfer(Context context, HargaTransfer hargaTransfer) {
        SharedPreferences share = context.getSharedPreferences("harga_transfer", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("axis", hargaTransfer.getAxisTransfer());
        editor.putString("indosat", hargaTransfer.getIndosatTransfer());
        editor.putString("telkomsel", hargaTransfer.getTelkomselTransfer());
        editor.putString("three", hargaTransfer.getThreeTransfer());
        editor.putString("xl", hargaTransfer.getXlTransfer());
        editor.putString("smart", hargaTransfer.getSmartTransfer());
        editor.putString("axisNama", hargaTransfer.getAxisNama());
        editor.putString("indosatNama", hargaTransfer.getIndosatNama());
        editor.putString("telkomselNama", hargaTransfer.getTelkomselNama());
        editor.putString("threeNama", hargaTransfer.getThreeNama());
        editor.putString("xlNama", hargaTransfer.getXlNama());
        editor.putString("smartNama", hargaTransfer.getSmartNama());
        editor.apply();
    }

    /**
     * Rebuilds a HargaTransfer from harga_transfer. Each of the twelve fields gets the stored
     * string, or the empty string when absent. The six Nama fields are read independently of their
     * value fields, so one can be filled while its partner is empty.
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

        HargaTransfer hargaTransfer = new HargaTransfer();
        hargaTransfer.setAxisTransfer(AxisTransferGet);
        hargaTransfer.setIndosatTransfer(IndosatTransferGet);
        hargaTransfer.setTelkomselTransfer(TelkomselTransferGet);
        hargaTransfer.setThreeTransfer(ThreeTransferGet);
        hargaTransfer.setXlTransfer(XlTransferGet);
        hargaTransfer.setSmartTransfer(SmartTransferGet);
        hargaTransfer.setAxisNama(AxisTransferNamaGet);
        hargaTransfer.setIndosatNama(IndosatTransferNamaGet);
        hargaTransfer.setTelkomselNama(TelkomselTransferNamaGet);
        hargaTransfer.setThreeNama(ThreeTransferNamaGet);
        hargaTransfer.setXlNama(XlTransferNamaGet);
        hargaTransfer.setSmartNama(SmartTransferNamaGet);
        return hargaTransfer;
    }

    /**
     * Stores the five HargaToken strings under harga_token. These keys carry a token prefix
     * instead of the twelve-key layout, and they are read back by getHargaToken further down, not
     * by the method that follows.
     */
    public static void saveHargaToken(Context context, HargaToken hargaToken) {
        SharedPreferences share = context.getSharedPreferences("harga_token", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("token", hargaToken.getToken());
        editor.putString("tokenNama", hargaToken.getTokenNama());
        editor.putString("tokenCek", hargaToken.getTokenCek());
        editor.putString("tokenRegex", hargaToken.getTokenRegex());
        editor.putString("tokenGagal", hargaToken.getTokenGagal());

        editor.apply();
    }

    /**
     * Writes HargaPulsa into harga_pulsa with the same twelve-key layout as saveHargaData. Its
     * reader is getHargaPulsa, which comes after getHargaToken.
     */
    public static void saveHargaPulsa(Context context, HargaPulsa hargaPulsa) {
        SharedPreferences share = context.getSharedPreferences("harga_pulsa", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("axis", hargaPulsa.getAxisPulsa());
        editor.putString("indosat", hargaPulsa.getIndosatPulsa());
        editor.putString("telkomsel", hargaPulsa.getTelkomselPulsa());
        editor.putString("three", hargaPulsa.getThreePulsa());
        editor.putString("xl", hargaPulsa.getXlPulsa());
        editor.putString("smart", hargaPulsa.getSmartPulsa());
        editor.putString("axisNama", hargaPulsa.getAxisNama());
        editor.putString("indosatNama", hargaPulsa.getIndosatNama());
        editor.putString("telkomselNama", hargaPulsa.getTelkomselNama());
        editor.putString("threeNama", hargaPulsa.getThreeNama());
        editor.putString("xlNama", hargaPulsa.getXlNama());
        editor.putString("smartNama", hargaPulsa.getSmartNama());

        editor.apply();
    }

    /**
     * Reads the five harga_token keys into a new HargaToken. Each field defaults to the empty
     * string, so callers get an empty string rather than null for anything that was never saved,
     * including tokenRegex.
     */
    public static HargaToken getHargaToken(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_token", MODE_PRIVATE);
        String tokenGet = share.getString("token", "");
        String tokenNamaGet = share.getString("tokenNama", "");
        String tokenCekGet = share.getString("tokenCek", "");
        String tokenRegexGet = share.getString("tokenRegex", "");
        String tokenGagalGet = share.getString("tokenGagal", "");

        HargaToken hargaToken = new HargaToken();
        hargaToken.setToken(tokenGet);
        hargaToken.setTokenNama(tokenNamaGet);
        hargaToken.setTokenCek(tokenCekGet);
        hargaToken.setTokenRegex(tokenRegexGet);
        hargaToken.setTokenGagal(tokenGagalGet);
        return hargaToken;
    }

    /**
     * Rebuilds HargaPulsa from harga_pulsa. The six value keys and six Nama keys are read one by
     * one, so if a single key was removed by an earlier save, only that field comes back empty
     * while the other eleven keep their stored values.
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

        HargaPulsa hargaPulsa = new HargaPulsa();
        hargaPulsa.setAxisPulsa(AxisPulsaGet);
        hargaPulsa.setIndosatPulsa(IndosatPulsaGet);
        hargaPulsa.setTelkomselPulsa(TelkomselPulsaGet);
        hargaPulsa.setThreePulsa(ThreePuslaGet);
        hargaPulsa.setXlPulsa(XlPulsaGet);
        hargaPulsa.setSmartPulsa(SmartPulsaGet);
        hargaPulsa.setAxisNama(AxisPulsaNamaGet);
        hargaPulsa.setIndosatNama(IndosatPulsaNamaGet);
        hargaPulsa.setTelkomselNama(TelkomselPulsaNamaGet);
        hargaPulsa.setThreeNama(ThreePulsaNamaGet);
        hargaPulsa.setXlNama(XlPulsaNamaGet);
        hargaPulsa.setSmartNama(SmartPulsaNamaGet);
        return hargaPulsa;
    }

    /**
     * Stores two strings in the harga_wallet file. One key is also named harga_wallet; a key that
     * shares its file's name is harmless, because keys are scoped to their file.
     */
    public static void saveHargaWallet(Context context, HargaWallet hargaWallet) {
        SharedPreferences share = context.getSharedPreferences("harga_wallet", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_wallet", hargaWallet.getHarga_wallet());
        editor.putString("nama_wallet", hargaWallet.getNama_wallet());

        editor.apply();
    }

    /**
     * Returns a new HargaWallet whose two fields are the stored strings, or the empty string for
     * whichever one was never saved.
     */
    public static HargaWallet getHargaWallet(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_wallet", MODE_PRIVATE);
        String wallet = share.getString("harga_wallet", "");
        String namaWallet = share.getString("nama_wallet", "");

        HargaWallet hargaWallet = new HargaWallet();
        hargaWallet.setHarga_wallet(wallet);
        hargaWallet.setNama_wallet(namaWallet);
        return hargaWallet;
    }

    /**
     * Same two-key shape as saveHargaWallet, but in the harga_vtk file. getHargaVtk must use the
     * identical keys harga_vtk and nama_vtk.
     */
    public static void saveHargaVtk(Context context, HargaVtk hargaVtk) {
        SharedPreferences share = context.getSharedPreferences("harga_vtk", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_vtk", hargaVtk.getHarga_vtk());
        editor.putString("nama_vtk", hargaVtk.getNama_vtk());

        editor.apply();
    }

    /**
     * Two reads with empty-string defaults. The result never shares state with a HargaVtk returned
     * by an earlier call.
     */
    public static HargaVtk getHargaVtk(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_vtk", MODE_PRIVATE);
        String vtk = share.getString("harga_vtk", "");
        String namaVtk = share.getString("nama_vtk", "");

        HargaVtk hargaVtk = new HargaVtk();
        hargaVtk.setHarga_vtk(vtk);
        hargaVtk.setNama_vtk(namaVtk);
        return hargaVtk;
    }

    /**
     * Two-key save into harga_vtv, parallel to the wallet and vtk groups. Each group has its own
     * file, so saving one never disturbs another.
     */
    public static void saveHargaVtv(Context context, HargaVtv hargaVtv) {
        SharedPreferences share = context.getSharedPreferences("harga_vtv", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_vtv", hargaVtv.getHarga_vtv());
        editor.putString("nama_vtv", hargaVtv.getNama_vtv());

        editor.apply();
    }

    /**
     * Reads harga_vtv and nama_vtv back; each absent key becomes the empty string.
     */
    public static HargaVtv getHargaVtv(Context context) {
        SharedPreferences share = context.getSharedPreferences("harga_vtv", MODE_PRIVATE);
        String vtv = share.getString("harga_vtv", "");
        String namaVtv = share.getString("nama_vtv", "");

        HargaVtv hargaVtv = new HargaVtv();
        hargaVtv.setHarga_vtv(vtv);
        hargaVtv.setNama_vtv(namaVtv);
        return hargaVtv;
    }

    /**
     * Writes the five TagihEcom strings into tagih_ecom. The six tagih_ files (ecom, ppob, pgn,
     * hp, kredit, tv) all use this five-key shape, with the group name as the key suffix, so the
     * suffix must agree between each save and its getter.
     */
    public static void saveEcom(Context context, TagihEcom tagihEcom) {
        SharedPreferences share = context.getSharedPreferences("tagih_ecom", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_ecom", tagihEcom.getHarga_ecom());
        editor.putString("bayar_ecom", tagihEcom.getBayar_ecom());
        editor.putString("nama_ecom", tagihEcom.getNama_ecom());
        editor.putString("regex_ecom", tagihEcom.getRegex_ecom());
        editor.putString("gagal_ecom", tagihEcom.getGagal_ecom());

        editor.apply();
    }

    /**
     * Reads the five tagih_ecom keys into a new TagihEcom. Any missing key yields the empty
     * string, so on a fresh install all five fields are empty strings.
     */
    public static TagihEcom getEcom(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_ecom", MODE_PRIVATE);
        String hargaEcom = share.getString("harga_ecom", "");
        String bayarEcom = share.getString("bayar_ecom", "");
        String namaEcom = share.getString("nama_ecom", "");
        String regexEcom = share.getString("regex_ecom", "");
        String gagalEcom = share.getString("gagal_ecom", "");

        TagihEcom tagihEcom = new TagihEcom();
        tagihEcom.setHarga_ecom(hargaEcom);
        tagihEcom.setBayar_ecom(bayarEcom);
        tagihEcom.setNama_ecom(namaEcom);
        tagihEcom.setRegex_ecom(regexEcom);
        tagihEcom.setGagal_ecom(gagalEcom);

        return tagihEcom;
    }

    /**
     * Five-key save into tagih_ppob with the suffix _ppob, following the tagih_ecom pattern.
     */
    public static void savePpob(Context context, TagihPpob tagihPpob) {
        SharedPreferences share = context.getSharedPreferences("tagih_ppob", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_ppob", tagihPpob.getHarga_ppob());
        editor.putString("bayar_ppob", tagihPpob.getBayar_ppob());
        editor.putString("nama_ppob", tagihPpob.getNama_ppob());
        editor.putString("regex_ppob", tagihPpob.getRegex_ppob());
        editor.putString("gagal_ppob", tagihPpob.getGagal_ppob());

        editor.apply();
    }

    /**
     * Returns a new TagihPpob. regex_ppob and gagal_ppob are read like the other three keys and
     * default to the empty string when unsaved.
     */
    public static TagihPpob getPpob(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_ppob", MODE_PRIVATE);
        String hargaPpob = share.getString("harga_ppob", "");
        String bayarPpob = share.getString("bayar_ppob", "");
        String namaPpob = share.getString("nama_ppob", "");
        String regexPpob = share.getString("regex_ppob", "");
        String gagalPpob = share.getString("gagal_ppob", "");

        TagihPpob tagihPpob = new TagihPpob();
        tagihPpob.setHarga_ppob(hargaPpob);
        tagihPpob.setBayar_ppob(bayarPpob);
        tagihPpob.setNama_ppob(namaPpob);
        tagihPpob.setRegex_ppob(regexPpob);
        tagihPpob.setGagal_ppob(gagalPpob);

        return tagihPpob;
    }

    /**
     * Five-key save into tagih_pgn with the suffix _pgn.
     */
    public static void savePgn(Context context, TagihPgn tagihPgn) {
        SharedPreferences share = context.getSharedPreferences("tagih_pgn", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_pgn", tagihPgn.getHarga_pgn());
        editor.putString("bayar_pgn", tagihPgn.getBayar_pgn());
        editor.putString("nama_pgn", tagihPgn.getNama_pgn());
        editor.putString("regex_pgn", tagihPgn.getRegex_pgn());
        editor.putString("gagal_pgn", tagihPgn.getGagal_pgn());

        editor.apply();
    }

    /**
     * Reads the five _pgn keys from tagih_pgn into a fresh TagihPgn, using empty-string defaults.
     */
    public static TagihPgn getPgn(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_pgn", MODE_PRIVATE);
        String hargaPgn = share.getString("harga_pgn", "");
        String bayarPgn = share.getString("bayar_pgn", "");
        String namaPgn = share.getString("nama_pgn", "");
        String regexPgn = share.getString("regex_pgn", "");
        String gagalPgn = share.getString("gagal_pgn", "");

        TagihPgn tagihPgn = new TagihPgn();
        tagihPgn.setHarga_pgn(hargaPgn);
        tagihPgn.setBayar_pgn(bayarPgn);
        tagihPgn.setNama_pgn(namaPgn);
        tagihPgn.setRegex_pgn(regexPgn);
        tagihPgn.setGagal_pgn(gagalPgn);

        return tagihPgn;
    }

    /**
     * Five-key save of TagihHp into tagih_hp.
     */
    public static void saveHp(Context context, TagihHp tagihHp) {
        SharedPreferences share = context.getSharedPreferences("tagih_hp", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_hp", tagihHp.getHarga_hp());
        editor.putString("bayar_hp", tagihHp.getBayar_hp());
        editor.putString("nama_hp", tagihHp.getNama_hp());
        editor.putString("regex_hp", tagihHp.getRegex_hp());
        editor.putString("gagal_hp", tagihHp.getGagal_hp());

        editor.apply();
    }

    /**
     * Rebuilds TagihHp from tagih_hp. Values are neither trimmed nor checked on the way in or out,
     * so whatever string was saved comes back unchanged.
     */
    public static TagihHp getHp(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_hp", MODE_PRIVATE);
        String hargaHp = share.getString("harga_hp", "");
        String bayarHp = share.getString("bayar_hp", "");
        String namaHp = share.getString("nama_hp", "");
        String regexHp = share.getString("regex_hp", "");
        String gagalHp = share.getString("gagal_hp", "");

        TagihHp tagihHp = new TagihHp();
        tagihHp.setHarga_hp(hargaHp);
        tagihHp.setBayar_hp(bayarHp);
        tagihHp.setNama_hp(namaHp);
        tagihHp.setRegex_hp(regexHp);
        tagihHp.setGagal_hp(gagalHp);

        return tagihHp;
    }

    /**
     * Five-key save of TagihKredit into tagih_kredit.
     */
    public static void saveKredit(Context context, TagihKredit tagihKredit) {
        SharedPreferences share = context.getSharedPreferences("tagih_kredit", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_kredit", tagihKredit.getHarga_kredit());
        editor.putString("bayar_kredit", tagihKredit.getBayar_kredit());
        editor.putString("nama_kredit", tagihKredit.getNama_kredit());
        editor.putString("regex_kredit", tagihKredit.getRegex_kredit());
        editor.putString("gagal_kredit", tagihKredit.getGagal_kredit());

        editor.apply();
    }

    /**
     * Reads tagih_kredit into a new TagihKredit, with the empty string for each key that is
     * absent.
     */
    public static TagihKredit getKredit(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_kredit", MODE_PRIVATE);
        String hargaKredit = share.getString("harga_kredit", "");
        String bayarKredit = share.getString("bayar_kredit", "");
        String namaKredit = share.getString("nama_kredit", "");
        String regexKredit = share.getString("regex_kredit", "");
        String gagalKredit = share.getString("gagal_kredit", "");

        TagihKredit tagihKredit = new TagihKredit();
        tagihKredit.setHarga_kredit(hargaKredit);
        tagihKredit.setBayar_kredit(bayarKredit);
        tagihKredit.setNama_kredit(namaKredit);
        tagihKredit.setRegex_kredit(regexKredit);
        tagihKredit.setGagal_kredit(gagalKredit);

        return tagihKredit;
    }

    /**
     * Five-key save of TagihTv into tagih_tv, the last of the six tagih_ groups.
     */
    public static void saveTv(Context context, TagihTv tagihTv) {
        SharedPreferences share = context.getSharedPreferences("tagih_tv", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_tv", tagihTv.getHarga_tv());
        editor.putString("bayar_tv", tagihTv.getBayar_tv());
        editor.putString("nama_tv", tagihTv.getNama_tv());
        editor.putString("regex_tv", tagihTv.getRegex_tv());
        editor.putString("gagal_tv", tagihTv.getGagal_tv());

        editor.apply();
    }

    /**
     * Reads tagih_tv into a new TagihTv. Like its siblings it returns no null fields, because
     * absent keys default to the empty string.
     */
    public static TagihTv getTv(Context context) {
        SharedPreferences share = context.getSharedPreferences("tagih_tv", MODE_PRIVATE);
        String hargaTv = share.getString("harga_tv", "");
        String bayarTv = share.getString("bayar_tv", "");
        String namaTv = share.getString("nama_tv", "");
        String regexTv = share.getString("regex_tv", "");
        String gagalTv = share.getString("gagal_tv", "");

        TagihTv tagihTv = new TagihTv();
        tagihTv.setHarga_tv(hargaTv);
        tagihTv.setBayar_tv(bayarTv);
        tagihTv.setNama_tv(namaTv);
        tagihTv.setRegex_tv(regexTv);
        tagihTv.setGagal_tv(gagalTv);

        return tagihTv;
    }

    /**
     * Saves only the pasca fields of a KodeTagihan, into the pasca file. KodeTagihan is also used
     * by saveBpjs, saveTelkom and savePdam, which each read a different set of its getters and
     * write to their own file. One object can therefore be passed to all four, and each file
     * receives only its own part.
     */
    public static void savePasca(Context context, KodeTagihan kodeTagihan) {
        SharedPreferences share = context.getSharedPreferences("pasca", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // The plain keys cek and bayar are also used in the bpjs, telkom and pdam files. They stay
        // separate only because the file names differ; putting these groups into one file would
        // make them overwrite each other.
        editor.putString("cek", kodeTagihan.getKodeCekPasca());
        editor.putString("bayar", kodeTagihan.getKodeBayarPasca());
        // The key admin holds the getNamaAdminPasca value, and regex_pln and gagal_pln are kept in
        // this same file. getPasca must read these exact strings.
        editor.putString("admin", kodeTagihan.getNamaAdminPasca());
        editor.putString("regex_pln", kodeTagihan.getRegex_pln());
        editor.putString("gagal_pln", kodeTagihan.getGagal_pln());

        editor.apply();
    }

    /**
     * Returns a new KodeTagihan with only its five pasca fields set from the file. The bpjs,
     * telkom and pdam fields keep whatever a freshly built KodeTagihan holds, so a caller that
     * needs those must call the matching getter.
     */
    public static KodeTagihan getPasca(Context context) {
        SharedPreferences share = context.getSharedPreferences("pasca", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String adminGet = share.getString("admin", "");
        String regexGet = share.getString("regex_pln", "");
        String gagalGet = share.getString("gagal_pln", "");

        KodeTagihan kodeTagihan = new KodeTagihan();
        kodeTagihan.setKodeCekPasca(cekGet);
        kodeTagihan.setKodeBayarPasca(bayarGet);
        kodeTagihan.setNamaAdminPasca(adminGet);
        kodeTagihan.setRegex_pln(regexGet);
        kodeTagihan.setGagal_pln(gagalGet);
        return kodeTagihan;
    }

    /**
     * Writes the bpjs part of KodeTagihan into the bpjs file under cek, bayar, regex_bpjs,
     * gagal_bpjs and nama_bpjs.
     */
    public static void saveBpjs(Context context, KodeTagihan kodeTagihan) {
        SharedPreferences share = context.getSharedPreferences("bpjs", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek", kodeTagihan.getKodeCekBpjs());
        editor.putString("bayar", kodeTagihan.getKodeBayarBpjs());
        editor.putString("regex_bpjs", kodeTagihan.getRegex_bpjs());
        editor.putString("gagal_bpjs", kodeTagihan.getGagal_bpjs());
        editor.putString("nama_bpjs", kodeTagihan.getNamaBpjs());

        editor.apply();
    }

    /**
     * Like getPasca, sets only the five bpjs fields on a new KodeTagihan, each defaulting to the
     * empty string.
     */
    public static KodeTagihan getBpjs(Context context) {
        SharedPreferences share = context.getSharedPreferences("bpjs", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String regexGet = share.getString("regex_bpjs", "");
        String gagalGet = share.getString("gagal_bpjs", "");
        String namaGet = share.getString("nama_bpjs", "");

        KodeTagihan kodeTagihan = new KodeTagihan();
        kodeTagihan.setKodeCekBpjs(cekGet);
        kodeTagihan.setKodeBayarBpjs(bayarGet);
        kodeTagihan.setRegex_bpjs(regexGet);
        kodeTagihan.setGagal_bpjs(gagalGet);
        kodeTagihan.setNamaBpjs(namaGet);
        return kodeTagihan;
    }

    /**
     * Writes the telkom part of KodeTagihan into the telkom file, using the same cek and bayar
     * keys as the other three bill files.
     */
    public static void saveTelkom(Context context, KodeTagihan kodeTagihan) {
        SharedPreferences share = context.getSharedPreferences("telkom", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek", kodeTagihan.getKodeCekTelkom());
        editor.putString("bayar", kodeTagihan.getKodeBayarTelkom());
        editor.putString("regex_telkom", kodeTagihan.getRegex_telkom());
        editor.putString("gagal_telkom", kodeTagihan.getGagal_telkom());
        editor.putString("nama_telkom", kodeTagihan.getNamaTelkom());

        editor.apply();
    }

    /**
     * Fills only the telkom fields of a new KodeTagihan. To combine them with the result of
     * getPasca, a caller must copy fields across, because each call returns a separate object.
     */
    public static KodeTagihan getTelkom(Context context) {
        SharedPreferences share = context.getSharedPreferences("telkom", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String regexGet = share.getString("regex_telkom", "");
        String gagalGet = share.getString("gagal_telkom", "");
        String namaGet = share.getString("nama_telkom", "");

        KodeTagihan kodeTagihan = new KodeTagihan();
        kodeTagihan.setKodeCekTelkom(cekGet);
        kodeTagihan.setKodeBayarTelkom(bayarGet);
        kodeTagihan.setRegex_telkom(regexGet);
        kodeTagihan.setGagal_telkom(gagalGet);
        kodeTagihan.setNamaTelkom(namaGet);
        return kodeTagihan;
    }

    /**
     * Writes the pdam part of KodeTagihan. Unlike the other three KodeTagihan groups, it stores a
     * wilayah value and has no name key.
     */
    public static void savePdam(Context context, KodeTagihan kodeTagihan) {
        SharedPreferences share = context.getSharedPreferences("pdam", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek", kodeTagihan.getKodeCekPdam());
        editor.putString("bayar", kodeTagihan.getKodeBayarPdam());
        editor.putString("wilayah", kodeTagihan.getWilayahPdam());
        editor.putString("regex_pdam", kodeTagihan.getRegex_pdam());
        editor.putString("gagal_pdam", kodeTagihan.getGagal_pdam());

        editor.apply();
    }

    /**
     * Reads the five pdam keys, wilayah included, into a new KodeTagihan, using the empty string
     * for any key that is absent.
     */
    public static KodeTagihan getPdam(Context context) {
        SharedPreferences share = context.getSharedPreferences("pdam", MODE_PRIVATE);
        String cekGet = share.getString("cek", "");
        String bayarGet = share.getString("bayar", "");
        String wilayahGet = share.getString("wilayah", "");
        String regexGet = share.getString("regex_pdam", "");
        String gagalGet = share.getString("gagal_pdam", "");

        KodeTagihan kodeTagihan = new KodeTagihan();
        kodeTagihan.setKodeCekPdam(cekGet);
        kodeTagihan.setKodeBayarPdam(bayarGet);
        kodeTagihan.setWilayahPdam(wilayahGet);
        kodeTagihan.setRegex_pdam(regexGet);
        kodeTagihan.setGagal_pdam(gagalGet);
        return kodeTagihan;
    }

    /**
     * Writes the seven TagihBulk strings into the bulk file. The key regexCekBulk is in camel case
     * while the others use underscores, and getBulk relies on that exact spelling.
     */
    public static void saveBulk(Context context, TagihBulk tagihBulk) {
        SharedPreferences share = context.getSharedPreferences("bulk", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cek_bulk", tagihBulk.getCek_bulk());
        editor.putString("bayar_bulk", tagihBulk.getBayar_bulk());
        editor.putString("kode_bulk", tagihBulk.getKode_bulk());
        editor.putString("nama_bulk", tagihBulk.getNama_bulk());
        editor.putString("regexCekBulk", tagihBulk.getRegexCekBulk());
        editor.putString("gagal_bulk", tagihBulk.getGagal_bulk());
        editor.putString("jenis_bulk", tagihBulk.getJenis_bulk());

        editor.apply();
    }

    /**
     * Rebuilds TagihBulk from the bulk file. Each of the seven fields is the stored string, or the
     * empty string when absent; the jenis_bulk value is read into a local named jenis.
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

        TagihBulk tagihBulk = new TagihBulk();
        tagihBulk.setCek_bulk(cekBulk);
        tagihBulk.setBayar_bulk(bayarBulk);
        tagihBulk.setKode_bulk(kodeBulk);
        tagihBulk.setNama_bulk(namaBulk);
        tagihBulk.setRegexCekBulk(regexCekBulk);
        tagihBulk.setGagal_bulk(gagalBulk);
        tagihBulk.setJenis_bulk(jenis);

        return tagihBulk;
    }

    /**
     * Saves three RegexInput strings into cek_harga. RegexInput also carries the fields handled by
     * saveSukses and saveRegexSn, and each of those pairs writes its own file, so the three save
     * methods never overwrite one another.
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
     * Returns a new RegexInput with only regexCek, regexSplit and hargaSplit filled. Its other
     * fields keep whatever the RegexInput constructor leaves in them.
     */
    public static RegexInput getCekHarga(Context context) {
        SharedPreferences share = context.getSharedPreferences("cek_harga", MODE_PRIVATE);
        // The local names axisPaket, axisTransfer and axisTelkomselData do not follow the keys
        // they hold. The key string and the setter each value is passed to decide the mapping, for
        // example regexSplit goes to setRegexSplit.
        String axisPaket = share.getString("regexCek", "");
        String axisTransfer = share.getString("regexSplit", "");
        String axisTelkomselData = share.getString("hargaSplit", "");

        RegexInput regex = new RegexInput();
        regex.setRegexCek(axisPaket);
        regex.setRegexSplit(axisTransfer);
        regex.setHargaSplit(axisTelkomselData);
        return regex;
    }

    /**
     * Saves three RegexInput fields into rx_sukses; regexDobel is kept next to regexSukses and
     * regexFisik in the same file.
     */
    public static void saveSukses(Context context, RegexInput regex) {
        SharedPreferences share = context.getSharedPreferences("rx_sukses", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("regexSukses", regex.getRegexSukses());
        editor.putString("regexFisik", regex.getRegexFisik());
        editor.putString("regexDobel", regex.getRegexDobel());

        editor.apply();
    }

    /**
     * Reads rx_sukses into a new RegexInput. Only the three fields set here carry stored values on
     * the result, and the reused local names again do not describe the keys.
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
     * Writes twelve regexSn strings into regex_sn. Each key is its getter name with the get prefix
     * dropped and the first letter lowered, for example getRegexSnPdam gives regexSnPdam, and
     * getRegexSn reads the same twelve strings.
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
     * Returns a RegexInput whose twelve regexSn fields come from regex_sn, each the empty string
     * if unsaved. The cek_harga and rx_sukses fields are not loaded here.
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

        RegexInput regexInput = new RegexInput();
        regexInput.setRegexSnPasca(regexSnPasca);
        regexInput.setRegexSnBpjs(regexSnBpjs);
        regexInput.setRegexSnTelkom(regexSnTelkom);
        regexInput.setRegexSnPdam(regexSnPdam);
        regexInput.setRegexSnKredit(regexSnKredit);
        regexInput.setRegexSnTv(regexSnTv);
        regexInput.setRegexSnToken(regexSnToken);
        regexInput.setRegexSnBulk(regexSnBulk);
        regexInput.setRegexSnHp(regexSnHp);
        regexInput.setRegexSnEcom(regexSnEcom);
        regexInput.setRegexSnPgn(regexSnPgn);
        regexInput.setRegexSnPpob(regexSnPpob);

        return regexInput;
    }

    /**
     * Writes five RegexSaldo strings into regex_saldo.
     */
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
     * Rebuilds RegexSaldo from regex_saldo. Only formatCekSaldo has a non-empty default; the other
     * four default to the empty string.
     */
    public static RegexSaldo getRegexSaldo(Context context) {
        SharedPreferences share = context.getSharedPreferences("regex_saldo", MODE_PRIVATE);
        // If formatCekSaldo was never saved, this returns "sal". If it was saved as the empty
        // string, it returns the empty string, because a stored value counts as present. If it was
        // saved as null, the key was removed, so "sal" is returned again.
        String formatCekSaldo = share.getString("formatCekSaldo", "sal");
        String regexCekSaldo = share.getString("regexCekSaldo", "");
        String regexGetSaldo = share.getString("regexGetSaldo", "");
        String regexTambahSaldo = share.getString("regexTambahSaldo", "");
        String regexKurangSaldo = share.getString("regexKurangSaldo", "");

        RegexSaldo regexSaldo = new RegexSaldo();
        regexSaldo.setFormatCekSaldo(formatCekSaldo);
        regexSaldo.setRegexCekSaldo(regexCekSaldo);
        regexSaldo.setRegexGetSaldo(regexGetSaldo);
        regexSaldo.setRegexTambahSaldo(regexTambahSaldo);
        regexSaldo.setRegexKurangSaldo(regexKurangSaldo);

        return regexSaldo;
    }

    /**
     * Writes nine XmppSetup strings into xmpp_setup1.
     */
    public static void saveXmppSetup(Context context, XmppSetup xmppSetup) {
        // getXmppSetup uses the same file name, xmpp_setup1. Changing the name on one side leaves
        // the other side reading an empty file, which gives all nine fields as the empty string.
        SharedPreferences share = context.getSharedPreferences("xmpp_setup1", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // The keys do not all match the getter names: server holds getNamaServer and nomor holds
        // getNomorCenter. getXmppSetup must pair them the same way.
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
     * Reads the nine xmpp_setup1 keys in a different order than saveXmppSetup writes them. The
     * order is irrelevant, because each value is looked up by its key.
     */
    public static XmppSetup getXmppSetup(Context context) {
        SharedPreferences share = context.getSharedPreferences("xmpp_setup1", MODE_PRIVATE);
        // The short local names such as mpGet and sGet are only carriers. Which setter receives
        // each value follows the key string: parallel goes to setParallel and server to
        // setNamaServer.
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
     * Saves the seven KunciTrx strings into kunci_trx. The matching reader is named getKunciTrx,
     * not getKunci.
     */
    public static void saveKunci(Context context, KunciTrx kunciTrx) {
        SharedPreferences share = context.getSharedPreferences("kunci_trx", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("diproses", kunciTrx.getDiproses());
        editor.putString("gagal", kunciTrx.getGagal());
        editor.putString("gangguan", kunciTrx.getGangguan());
        editor.putString("masihDiproses", kunciTrx.getMasihDiproses());
        editor.putString("pinSalah", kunciTrx.getPinSalah());
        editor.putString("saldoKurang", kunciTrx.getSaldoKurang());
        editor.putString("tujuanSalah", kunciTrx.getTujuanSalah());

        editor.apply();
    }

    /**
     * Returns a new KunciTrx with all seven fields from kunci_trx, using the empty string for any
     * that are missing.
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

        KunciTrx kunciTrx = new KunciTrx();
        kunciTrx.setDiproses(diprosesGet);
        kunciTrx.setGagal(gagalGet);
        kunciTrx.setGangguan(gangguanGet);
        kunciTrx.setMasihDiproses(masihGet);
        kunciTrx.setPinSalah(pinGet);
        kunciTrx.setSaldoKurang(kurangGet);
        kunciTrx.setTujuanSalah(tujuanGet);
        return kunciTrx;
    }

    /**
     * Writes the seven TopUp strings into the topup file; geTopup below reads the same seven keys.
     */
    public static void saveTopup(Context context, TopUp topUp) {
        SharedPreferences share = context.getSharedPreferences("topup", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kodeTiket", topUp.getKodeTiket());
        editor.putString("kodeAlfa", topUp.getKodeAlfa());
        editor.putString("kodeIndo", topUp.getKodeIndo());
        editor.putString("tiketSukses", topUp.getTiketSukses());
        editor.putString("tiketGagal", topUp.getTiketGagal());
        editor.putString("nomorRetail", topUp.getNomorRetail());
        editor.putString("nominalRetail", topUp.getNominalRetail());

        editor.apply();
    }

    /**
     * The method is spelled geTopup, and callers must use that name.
     */
    public static TopUp geTopup(Context context) {
        // Reads the seven topup keys into a new TopUp, with the empty string for each key that was
        // never saved.
        SharedPreferences share = context.getSharedPreferences("topup", MODE_PRIVATE);
        String kodeTiketGet = share.getString("kodeTiket", "");
        String kodeAlfaGet = share.getString("kodeAlfa", "");
        String kodeIndoGet = share.getString("kodeIndo", "");
        String tiketSuksesGet = share.getString("tiketSukses", "");
        String tiketGagalGet = share.getString("tiketGagal", "");
        String nomorRetailGet = share.getString("nomorRetail", "");
        String nominalRetailGet = share.getString("nominalRetail", "");

        TopUp topUp = new TopUp();
        topUp.setKodeTiket(kodeTiketGet);
        topUp.setKodeAlfa(kodeAlfaGet);
        topUp.setKodeIndo(kodeIndoGet);
        topUp.setTiketSukses(tiketSuksesGet);
        topUp.setTiketGagal(tiketGagalGet);
        topUp.setNomorRetail(nomorRetailGet);
        topUp.setNominalRetail(nominalRetailGet);
        return topUp;
    }

    /**
     * Writes seven IklanImage strings into iklan: five url keys, then iklan6 and iklanColor.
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
     * Rebuilds IklanImage from iklan. The five url fields and iklan6 default to the empty string;
     * iklanColor has its own default.
     */
    public static IklanImage getIklan(Context context) {
        SharedPreferences share = context.getSharedPreferences("iklan", MODE_PRIVATE);
        String url1Get = share.getString("url1", "");
        String url2Get = share.getString("url2", "");
        String url3Get = share.getString("url3", "");
        String url4Get = share.getString("url4", "");
        String url5Get = share.getString("url5", "");
        String iklan6Get = share.getString("iklan6", "");
        // iklanColor falls back to #ff9800 only when the key is absent. A saved empty string comes
        // back as the empty string, not as #ff9800.
        String iklanColorGet = share.getString("iklanColor", "#ff9800");

        IklanImage image = new IklanImage();
        image.setUrl1(url1Get);
        image.setUrl2(url2Get);
        image.setUrl3(url3Get);
        image.setUrl4(url4Get);
        image.setUrl5(url5Get);
        image.setIklan6(iklan6Get);
        image.setIklanColor(iklanColorGet);
        return image;
    }

    /**
     * Writes the three KodeDownList strings into the downlist file.
     */
    public static void saveDownList(Context context, KodeDownList kodeDownList) {
        SharedPreferences share = context.getSharedPreferences("downlist", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kode_ldl", kodeDownList.getKode_ldl());
        editor.putString("kode_ldl2", kodeDownList.getKode_ldl2());
        editor.putString("kunci_ldl", kodeDownList.getKunci_ldl());

        editor.apply();
    }

    /**
     * Reads kode_ldl, kode_ldl2 and kunci_ldl into a new KodeDownList, using the empty string for
     * any key not present.
     */
    public static KodeDownList getDownList(Context context) {
        SharedPreferences share = context.getSharedPreferences("downlist", MODE_PRIVATE);
        String kodeLdlGet = share.getString("kode_ldl", "");
        String kodeLdl2Get = share.getString("kode_ldl2", "");
        String kunciLdlGet = share.getString("kunci_ldl", "");

        KodeDownList kodeDownList = new KodeDownList();
        kodeDownList.setKode_ldl(kodeLdlGet);
        kodeDownList.setKode_ldl2(kodeLdl2Get);
        kodeDownList.setKunci_ldl(kunciLdlGet);
        return kodeDownList;
    }

    /**
     * Writes the three KodeDownTrf strings into downtrf.
     */
    public static void saveDownTrf(Context context, KodeDownTrf kodeDownTrf) {
        SharedPreferences share = context.getSharedPreferences("downtrf", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kode_trf", kodeDownTrf.getKode_trf());
        editor.putString("kunci_trf", kodeDownTrf.getKunci_trf());
        editor.putString("gagal_trf", kodeDownTrf.getGagal_trf());

        editor.apply();
    }

    /**
     * Reads the three downtrf keys into a new KodeDownTrf, using empty-string defaults.
     */
    public static KodeDownTrf getDownTrf(Context context) {
        SharedPreferences share = context.getSharedPreferences("downtrf", MODE_PRIVATE);
        String kodeTrfGet = share.getString("kode_trf", "");
        String kunciTrfGet = share.getString("kunci_trf", "");
        String gagalTrfGet = share.getString("gagal_trf", "");

        KodeDownTrf kodeDownTrf = new KodeDownTrf();
        kodeDownTrf.setKode_trf(kodeTrfGet);
        kodeDownTrf.setKunci_trf(kunciTrfGet);
        kodeDownTrf.setGagal_trf(gagalTrfGet);
        return kodeDownTrf;
    }

    /**
     * Writes two KodeDownDft strings into downDft. The mixed-case file name must be spelled the
     * same way in getDownDft, or the reader opens a different, empty file.
     */
    public static void saveDownDft(Context context, KodeDownDft kodeDownDft) {
        SharedPreferences share = context.getSharedPreferences("downDft", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kode_dft", kodeDownDft.getKode_dft());
        editor.putString("sukses_dft", kodeDownDft.getSukses_dft());

        editor.apply();
    }

    /**
     * Reads kode_dft and sukses_dft into a new KodeDownDft; each is the empty string if never
     * saved.
     */
    public static KodeDownDft getDownDft(Context context) {
        SharedPreferences share = context.getSharedPreferences("downDft", MODE_PRIVATE);
        String kodeDftGet = share.getString("kode_dft", "");
        String suksesDftGet = share.getString("sukses_dft", "");

        KodeDownDft kodeDownDft = new KodeDownDft();
        kodeDownDft.setKode_dft(kodeDftGet);
        kodeDownDft.setSukses_dft(suksesDftGet);
        return kodeDownDft;
    }

    /**
     * Writes the four KodeDownMark strings into downMark.
     */
    public static void saveDownMark(Context context, KodeDownMark kodeDownMark) {
        SharedPreferences share = context.getSharedPreferences("downMark", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("ubah_markup1", kodeDownMark.getUbah_markup1());
        editor.putString("kunci_ubah", kodeDownMark.getKunci_ubah());
        editor.putString("cek_markup1", kodeDownMark.getCek_markup1());
        editor.putString("kunci_cek", kodeDownMark.getKunci_cek());

        editor.apply();
    }

    /**
     * Reads the four downMark keys into a new KodeDownMark, using the empty string for any that
     * are missing.
     */
    public static KodeDownMark getDownMark(Context context) {
        SharedPreferences share = context.getSharedPreferences("downMark", MODE_PRIVATE);
        String ubahMarkup1Get = share.getString("ubah_markup1", "");
        String kunciUbahGet = share.getString("kunci_ubah", "");
        String cekMarkup1Get = share.getString("cek_markup1", "");
        String kunciCekGet = share.getString("kunci_cek", "");

        KodeDownMark kodeDownMark = new KodeDownMark();
        kodeDownMark.setUbah_markup1(ubahMarkup1Get);
        kodeDownMark.setKunci_ubah(kunciUbahGet);
        kodeDownMark.setCek_markup1(cekMarkup1Get);
        kodeDownMark.setKunci_cek(kunciCekGet);
        return kodeDownMark;
    }

    /**
     * Stores the two HargaGame strings in a file named game. The menu file also has a key named
     * game, but as a boolean in a different file, so the two never meet.
     */
    public static void saveHargaGame(Context context, HargaGame hargaGame) {
        SharedPreferences share = context.getSharedPreferences("game", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("harga_game", hargaGame.getHarga_game());
        editor.putString("nama_game", hargaGame.getNama_game());

        editor.apply();
    }

    /**
     * Reads harga_game and nama_game back into a new HargaGame, each defaulting to the empty
     * string.
     */
    public static HargaGame getHargaGame(Context context) {
        SharedPreferences share = context.getSharedPreferences("game", MODE_PRIVATE);
        String game = share.getString("harga_game", "");
        String namaGame = share.getString("nama_game", "");

        HargaGame hargaGame = new HargaGame();
        hargaGame.setHarga_game(game);
        hargaGame.setNama_game(namaGame);
        return hargaGame;
    }

    /**
     * Writes two strings and twenty booleans from MenuMenu into the menu file. The display texts
     * of MenuMenu go separately through saveMenuNama into menu_nama, so saving one half never
     * touches the other.
     */
    public static void saveMenu(Context context, MenuMenu menuMenu) {
        SharedPreferences share = context.getSharedPreferences("menu", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("backColor", menuMenu.getBackColor());
        // grid is stored as a String and read back with getString. Reading a key with a getter of
        // a different type throws ClassCastException, so its type must stay the same on both
        // sides.
        editor.putString("grid", menuMenu.getGridLay());
        // The boolean keys are short names: pulsa comes from isSwitcher_pulsagGet and game from
        // isSwitcher_gamesGet. getMenu passes each one to the matching setter.
        editor.putBoolean("pulsa", menuMenu.isSwitcher_pulsagGet());
        editor.putBoolean("data", menuMenu.isSwitcher_dataGet());
        editor.putBoolean("paket", menuMenu.isSwitcher_paketGet());
        editor.putBoolean("vdata", menuMenu.isSwitcher_vdataGet());
        editor.putBoolean("pln", menuMenu.isSwitcher_plnGet());
        editor.putBoolean("bpjs", menuMenu.isSwitcher_bpjsGet());
        editor.putBoolean("telkom", menuMenu.isSwitcher_telkomGet());
        editor.putBoolean("pdam", menuMenu.isSwitcher_pdamGet());
        editor.putBoolean("wallet", menuMenu.isSwitcher_walletGet());
        editor.putBoolean("game", menuMenu.isSwitcher_gamesGet());
        editor.putBoolean("kredit", menuMenu.isSwitcher_kreditGet());
        editor.putBoolean("tv", menuMenu.isSwitcher_tvGet());
        editor.putBoolean("bulk", menuMenu.isSwitcher_bulkGet());
        editor.putBoolean("hp", menuMenu.isSwitcher_hpGet());
        editor.putBoolean("ecom", menuMenu.isSwitcher_ecomGet());
        editor.putBoolean("vtv", menuMenu.isSwitcher_vtvGet());
        editor.putBoolean("vtk", menuMenu.isSwitcher_vtkGet());
        editor.putBoolean("pgn", menuMenu.isSwitcher_pgnGet());
        editor.putBoolean("ppob", menuMenu.isSwitcher_ppobGet());
        editor.putBoolean("kios", menuMenu.isSwitcher_kiosGet());

        editor.apply();
    }

    /**
     * Rebuilds the menu flags and layout strings from the menu file. A fresh install returns
     * backColor #3C3F41, grid "1" and all twenty switches true.
     */
    public static MenuMenu getMenu(Context context) {
        SharedPreferences share = context.getSharedPreferences("menu", MODE_PRIVATE);
        // These two string defaults are used only when a key is absent; a saved empty string for
        // backColor or grid comes back empty instead.
        String backColorGet = share.getString("backColor", "#3C3F41");
        String gridGet = share.getString("grid", "1");
        // Each switch defaults to true, so all twenty come back enabled until saveMenu stores
        // false for some of them.
        boolean pulsaGet = share.getBoolean("pulsa", true);
        boolean dataGet = share.getBoolean("data", true);
        boolean paketGet = share.getBoolean("paket", true);
        boolean vdataGet = share.getBoolean("vdata", true);
        boolean plnGet = share.getBoolean("pln", true);
        boolean bpjsGet = share.getBoolean("bpjs", true);
        boolean telkomGet = share.getBoolean("telkom", true);
        boolean pdamGet = share.getBoolean("pdam", true);
        boolean walletGet = share.getBoolean("wallet", true);
        boolean gameGet = share.getBoolean("game", true);
        boolean kreditGet = share.getBoolean("kredit", true);
        boolean tvGet = share.getBoolean("tv", true);
        boolean bulkGet = share.getBoolean("bulk", true);
        boolean hpGet = share.getBoolean("hp", true);
        boolean ecomGet = share.getBoolean("ecom", true);
        boolean vtvGet = share.getBoolean("vtv", true);
        boolean vtkGet = share.getBoolean("vtk", true);
        boolean pgnGet = share.getBoolean("pgn", true);
        boolean ppobGet = share.getBoolean("ppob", true);
        boolean kiosGet = share.getBoolean("kios", true);

        // The new MenuMenu gets only its flags, colour and grid from this file; its text fields
        // stay as constructed until getMenuNama fills another object.
        MenuMenu menuMenu = new MenuMenu();
        menuMenu.setBackColor(backColorGet);
        menuMenu.setGridLay(gridGet);
        menuMenu.setSwitcher_pulsagGet(pulsaGet);
        menuMenu.setSwitcher_dataGet(dataGet);
        menuMenu.setSwitcher_paketGet(paketGet);
        menuMenu.setSwitcher_vdataGet(vdataGet);
        menuMenu.setSwitcher_plnGet(plnGet);
        menuMenu.setSwitcher_bpjsGet(bpjsGet);
        menuMenu.setSwitcher_telkomGet(telkomGet);
        menuMenu.setSwitcher_pdamGet(pdamGet);
        menuMenu.setSwitcher_walletGet(walletGet);
        menuMenu.setSwitcher_gamesGet(gameGet);
        menuMenu.setSwitcher_kreditGet(kreditGet);
        menuMenu.setSwitcher_tvGet(tvGet);
        menuMenu.setSwitcher_bulkGet(bulkGet);
        menuMenu.setSwitcher_hpGet(hpGet);
        menuMenu.setSwitcher_ecomGet(ecomGet);
        menuMenu.setSwitcher_vtvGet(vtvGet);
        menuMenu.setSwitcher_vtkGet(vtkGet);
        menuMenu.setSwitcher_pgnGet(pgnGet);
        menuMenu.setSwitcher_ppobGet(ppobGet);
        menuMenu.setSwitcher_kiosGet(kiosGet);
        return menuMenu;
    }

    /**
     * Writes the three StrukLogo strings into the struk file.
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
     * Rebuilds StrukLogo from struk. logoLay defaults to "2" when it was never saved, while
     * logoUrl and akhiran default to the empty string.
     */
    public static StrukLogo getLogo(Context context) {
        SharedPreferences share = context.getSharedPreferences("struk", MODE_PRIVATE);
        String logoLayGet = share.getString("logoLay", "2");
        String logoUrlGet = share.getString("logoUrl", "");
        String akhiranGet = share.getString("akhiran", "");

        StrukLogo strukLogo = new StrukLogo();
        strukLogo.setLogoLay(logoLayGet);
        strukLogo.setLogoUrl(logoUrlGet);
        strukLogo.setAkhiran(akhiranGet);
        return strukLogo;
    }

    /**
     * Writes eleven strings and one boolean from PoinHadiah into poin_hadiah.
     */
    public static void savePoin(Context context, PoinHadiah poinHadiah) {
        SharedPreferences share = context.getSharedPreferences("poin_hadiah", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("cekPoin", poinHadiah.getCekPoin());
        editor.putString("tukarPoin", poinHadiah.getTukarPoin());
        editor.putString("regexPoin", poinHadiah.getRegexPoin());
        // tukarSukses and tukarGagal are also keys in the komisi file. Because the files differ,
        // the two places hold independent values.
        editor.putString("tukarSukses", poinHadiah.getTukarSukses());
        editor.putString("tukarGagal", poinHadiah.getTukarGagal());
        editor.putString("urlPoin1", poinHadiah.getUrlPoin1());
        editor.putString("urlPoin2", poinHadiah.getUrlPoin2());
        editor.putString("urlPoin3", poinHadiah.getUrlPoin3());
        editor.putString("urlPoin4", poinHadiah.getUrlPoin4());
        editor.putString("urlPoin5", poinHadiah.getUrlPoin5());
        editor.putString("smsPoin", poinHadiah.getSmsPoin());
        // switchPoin is the only boolean in this file; reading it with getString would throw
        // ClassCastException.
        editor.putBoolean("switchPoin", poinHadiah.isSwitchPoin());

        editor.apply();
    }

    /**
     * Rebuilds PoinHadiah from poin_hadiah. The eleven strings default to the empty string and
     * switchPoin to false, so on a fresh install the switch reads as off.
     */
    public static PoinHadiah getPoin(Context context) {
        SharedPreferences share = context.getSharedPreferences("poin_hadiah", MODE_PRIVATE);
        String cekPoinGet = share.getString("cekPoin", "");
        String tukarPoinGet = share.getString("tukarPoin", "");
        String regexPoinGet = share.getString("regexPoin", "");
        String tukarSuksesGet = share.getString("tukarSukses", "");
        String tukarGagalGet = share.getString("tukarGagal", "");
        String urlPoin1Get = share.getString("urlPoin1", "");
        String urlPoin2Get = share.getString("urlPoin2", "");
        String urlPoin3Get = share.getString("urlPoin3", "");
        String urlPoin4Get = share.getString("urlPoin4", "");
        String urlPoin5Get = share.getString("urlPoin5", "");
        String smsPoinGet = share.getString("smsPoin", "");
        boolean switchPoinGet = share.getBoolean("switchPoin", false);

        PoinHadiah poinHadiah = new PoinHadiah();
        poinHadiah.setCekPoin(cekPoinGet);
        poinHadiah.setTukarPoin(tukarPoinGet);
        poinHadiah.setRegexPoin(regexPoinGet);
        poinHadiah.setTukarSukses(tukarSuksesGet);
        poinHadiah.setTukarGagal(tukarGagalGet);
        poinHadiah.setUrlPoin1(urlPoin1Get);
        poinHadiah.setUrlPoin2(urlPoin2Get);
        poinHadiah.setUrlPoin3(urlPoin3Get);
        poinHadiah.setUrlPoin4(urlPoin4Get);
        poinHadiah.setUrlPoin5(urlPoin5Get);
        poinHadiah.setSmsPoin(smsPoinGet);
        poinHadiah.setSwitchPoin(switchPoinGet);
        return poinHadiah;
    }

    /**
     * Writes twenty url strings from MenuIcon into menu_icon. Their key stems match the twenty
     * switch keys of saveMenu, except gamesUrl, whose switch key is game.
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
     * Passes each of the twenty menu_icon reads straight into a setter on a new MenuIcon; each
     * field is the empty string when never saved.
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
     * Writes the twenty display texts of MenuMenu into menu_nama. The flags, colour and grid of
     * the same object are saved by saveMenu, not here.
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
     * Returns a new MenuMenu carrying only the twenty text fields. Its flags and colours are not
     * loaded, so callers that need both must also call getMenu.
     */
    public static MenuMenu getMenuNama(Context context) {
        SharedPreferences share = context.getSharedPreferences("menu_nama", MODE_PRIVATE);

        MenuMenu menuText = new MenuMenu();
        // Each text has its own default, returned when the key is absent; for example pulsaText
        // gives Pulsa on a fresh install. A saved empty string replaces the default with the empty
        // string.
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
     * Writes the four TukarKomisi strings into komisi.
     */
    public static void saveKomisi(Context context, TukarKomisi komisi) {
        SharedPreferences share = context.getSharedPreferences("komisi", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("kodeTukar", komisi.getKodeTukar());
        editor.putString("kodeTukar2", komisi.getKodeTukar2());
        // The keys tukarSukses and tukarGagal also exist in poin_hadiah. Here they are stored in
        // the komisi file and change nothing there.
        editor.putString("tukarSukses", komisi.getTukarSukses());
        editor.putString("tukarGagal", komisi.getTukarGagal());

        editor.apply();
    }

    /**
     * Reads the four komisi keys straight into a new TukarKomisi, using the empty string for any
     * that are missing.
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
     * Writes the six SetupTrx strings into the setupTrx file.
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
     * Reads the six setupTrx keys into a new SetupTrx, using the empty string for any that are
     * missing.
     */
    public static SetupTrx getFormatTrx(Context context) {
        SharedPreferences share = context.getSharedPreferences("setupTrx", MODE_PRIVATE);
        SetupTrx setupTrx = new SetupTrx();
        setupTrx.setCek_trx(share.getString("cek_trx", ""));
        setupTrx.setCek_trx2(share.getString("cek_trx2", ""));
        setupTrx.setCek_mutasi(share.getString("cek_mutasi", ""));
        setupTrx.setPin_format(share.getString("pin_format", ""));
        setupTrx.setPin_sukses(share.getString("pin_sukses", ""));
        setupTrx.setPin_gagal(share.getString("pin_gagal", ""));
        return setupTrx;
    }
}
