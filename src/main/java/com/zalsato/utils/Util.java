/*
 * Keeps app settings and session data in Android SharedPreferences through paired static save and
 * get methods, each group under its own named preferences file: commission, referral, points,
 * agent code, balance and name, shop details, ad size and position, transaction PIN and resource.
 * Login state is split in two: server settings (domain, host, domainSp, port) live in "login_data"
 * and credentials live in "login_user". Every save goes through apply(), which updates the
 * in-memory preferences at once and writes to disk in the background, so a get right after a save
 * already sees the new value. Many boolean getters report only whether a stored string is
 * non-empty, not the value itself. A static click throttle shares one timestamp across every
 * caller.
 */
package com.zalsato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Util {

    /**
     * Minimum gap in milliseconds between accepted clicks in isNotFastClick; the comparison is
     * strict, so a click exactly 1000 ms after the last accepted one is still rejected.
     */
    private static final int DELAY = 1000;

    /**
     * Time of the last accepted click, static so one value is shared by every caller; it starts at
     * 0, so the first call is always accepted.
     */
    private static long lastClickTime;

    /**
     * Stores the commission string as given, with no parsing or checks; getKomisi reads it back
     * from the same file and key.
     */
    public static void saveKomisi(Context contex, String komisi){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("komisi_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("komisi", komisi);
        editor.apply();
    }

    public static String getKomisi(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("komisi_data", Context.MODE_PRIVATE);
        // Defaults to "0" when nothing is saved, so a numeric parse of the unset value gives zero
        // rather than failing.
        String komisi = sharedPreferences.getString("komisi", "0");
        return komisi;
    }

    public static void saveReferral(Context contex, String referral){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("referral_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("referral", referral);
        editor.apply();
    }

    public static String getReferral(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("referral_data", Context.MODE_PRIVATE);
        // Empty string when no referral has been saved.
        String refferal = sharedPreferences.getString("referral", "");
        return refferal;
    }

    public static void savePoin(Context contex, String poin){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("poin_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("poin", poin);
        editor.apply();
    }

    public static String getPoin(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("poin_data", Context.MODE_PRIVATE);
        // Unlike saldo and komisi, points default to "", so parsing the unset value with
        // Integer.parseInt would throw NumberFormatException.
        String poin = sharedPreferences.getString("poin", "");
        return poin;
    }

    /**
     * The agent code is stored under key "kodeAgen" in its own "kode_data" file.
     */
    public static void saveKode(Context contex, String kodeAgen){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("kode_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("kodeAgen", kodeAgen);
        editor.apply();
    }

    public static String getKode(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("kode_data", Context.MODE_PRIVATE);
        String kodeAgen = sharedPreferences.getString("kodeAgen", "");
        return kodeAgen;
    }

    public static void saveSaldo(Context contex, String saldo){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("saldo_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("saldo", saldo);
        editor.apply();
    }

    public static String getSaldo(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("saldo_data", Context.MODE_PRIVATE);
        // Balance defaults to "0" when unset, matching getKomisi.
        String saldo = sharedPreferences.getString("saldo", "0");
        return saldo;
    }

    public static void saveNama(Context contex, String nama){
        // The name shares the "saldo_data" file with the balance under a separate key, so clearing
        // that file would remove both.
        SharedPreferences sharedPreferences = contex.getSharedPreferences("saldo_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nama", nama);
        editor.apply();
    }

    public static String getNama(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("saldo_data", Context.MODE_PRIVATE);
        String nama = sharedPreferences.getString("nama", "");
        return nama;
    }

    /**
     * Returns only whether a non-empty user name is stored; TextUtils.isEmpty treats null and ""
     * alike, so an unset key gives false.
     */
    public static boolean getLoginName(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        String loginName = sharedPreferences.getString("userName", "");
        return !TextUtils.isEmpty(loginName);
    }

    /**
     * Same presence check as getLoginName, applied to the stored password.
     */
    public static boolean getLoginPass(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        String loginPass = sharedPreferences.getString("password", "");
        return !TextUtils.isEmpty(loginPass);
    }

    /**
     * True only after saveLoginDomain has stored a non-empty domain in "login_data".
     */
    public static boolean getLoginDomain(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String loginDomain = sharedPreferences.getString("domain", "");
        return !TextUtils.isEmpty(loginDomain);
    }

    /**
     * All four server fields are staged on one editor, so a single apply() writes them together;
     * domainSp and port are stored as ints.
     */
    public static void saveLoginDomain(Context contex, LoginData loginData){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("domain", loginData.getDomain());
        editor.putString("host", loginData.getHost());
        editor.putInt("domainSp", loginData.getDomainSp());
        editor.putInt("port", loginData.getPort());
        editor.apply();
    }

    /**
     * Credentials go to "login_user", a separate file from the server settings, so cleanLoginUser
     * can wipe them while domain, host and port survive.
     */
    public static void saveLoginUser(Context contex, LoginUser loginUser){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", loginUser.getUserName());
        editor.putString("password", loginUser.getPassword());
        editor.apply();
    }

    /**
     * Writes empty userName and password into "login_data", the file getLoginForm reads them from;
     * the "login_user" file is left unchanged.
     */
    public static void cleanLoginOld(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", "");
        editor.putString("password", "");
        editor.apply();
    }

    /**
     * Falls back to 5222 when no port has been saved; getLoginForm uses the same default.
     */
    public static int getPort(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        int port = sharedPreferences.getInt("port", 5222);
        return port;
    }

    /**
     * Updates only the port key; domain, host and domainSp keep their stored values.
     */
    public static void savePort(Context contex, LoginData loginData){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("port", loginData.getPort());
        editor.apply();
    }

    /**
     * Always returns a new, non-null LoginData, filling unset keys with "" for strings, 0 for
     * domainSp and 5222 for port.
     */
    public static LoginData getLoginForm(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String domain = sharedPreferences.getString("domain", "");
        String host = sharedPreferences.getString("host", "");
        int domainSp = sharedPreferences.getInt("domainSp", 0);
        int port = sharedPreferences.getInt("port", 5222);
        // These credentials come from "login_data"; within this class only cleanLoginOld writes
        // these keys there, while saveLoginUser stores credentials in "login_user".
        String userName = sharedPreferences.getString("userName", "");
        String password = sharedPreferences.getString("password", "");

        LoginData loginData = new LoginData();
        loginData.setDomain(domain);
        loginData.setHost(host);
        loginData.setDomainSp(domainSp);
        loginData.setPort(port);
        loginData.setUserName(userName);
        loginData.setPassword(password);

        return loginData;
    }

    /**
     * Builds a new LoginUser from "login_user", with "" for any field never saved.
     */
    public static LoginUser getLoginUser(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("userName", "");
        String password = sharedPreferences.getString("password", "");

        LoginUser loginUser = new LoginUser();
        loginUser.setUserName(userName);
        loginUser.setPassword(password);

        return loginUser;
    }

    /**
     * clear() removes every key in "login_user", so getLoginName and getLoginPass return false
     * afterwards.
     */
    public static void cleanLoginUser(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Stores the shop name, address and ad text in "data_toko"; getNamaToko, getAlamatToko and
     * getIklanToko test these same keys.
     */
    public static void saveDataToko(Context contex, DataToko dataToko){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("data_toko", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nama_toko", dataToko.getNama_toko());
        editor.putString("alamat", dataToko.getAlamat());
        editor.putString("iklan_toko", dataToko.getIklan_toko());
        editor.apply();
    }

    /**
     * Returns a new DataToko whose unset fields are "".
     */
    public static DataToko getDataToko(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("data_toko", Context.MODE_PRIVATE);
        String nama_toko = sharedPreferences.getString("nama_toko", "");
        String alamat = sharedPreferences.getString("alamat", "");
        String iklan_toko = sharedPreferences.getString("iklan_toko", "");

        DataToko dataToko = new DataToko();
        dataToko.setNama_toko(nama_toko);
        dataToko.setAlamat(alamat);
        dataToko.setIklan_toko(iklan_toko);

        return dataToko;
    }

    /**
     * Ad size and ad position each use their own preferences file.
     */
    public static void saveIklanSize(Context contex, int size){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("iklan_size", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("size", size);
        editor.apply();
    }

    public static int getIklanSize(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("iklan_size", Context.MODE_PRIVATE);
        // Size defaults to 1 when never saved.
        return sharedPreferences.getInt("size", 1);
    }

    public static void saveIklanPos(Context contex, int pos){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("iklan_pos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("pos", pos);
        editor.apply();
    }

    public static int getIklanPos(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("iklan_pos", Context.MODE_PRIVATE);
        // Position defaults to 0 when never saved.
        return sharedPreferences.getInt("pos", 0);
    }

    /**
     * The three shop checks below each report only whether one "data_toko" key holds a non-empty
     * string.
     */
    public static boolean getNamaToko(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("data_toko", Context.MODE_PRIVATE);
        String nama_toko = sharedPreferences.getString("nama_toko", "");
        return !TextUtils.isEmpty(nama_toko);
    }

    public static boolean getAlamatToko(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("data_toko", Context.MODE_PRIVATE);
        String alamat = sharedPreferences.getString("alamat", "");
        return !TextUtils.isEmpty(alamat);
    }

    public static boolean getIklanToko(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("data_toko", Context.MODE_PRIVATE);
        String iklan_toko = sharedPreferences.getString("iklan_toko", "");
        return !TextUtils.isEmpty(iklan_toko);
    }

    /**
     * Both savePin overloads write the same "pin_trx" key, so whichever runs last wins; this one
     * takes the value from Pin.getPin_trx().
     */
    public static void savePin(Context contex, Pin pin){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("pin_trx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pin_trx", pin.getPin_trx());
        editor.apply();
    }

    public static void savePin(Context contex, String pin){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("pin_trx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pin_trx", pin);
        editor.apply();
    }

    /**
     * Wraps the stored PIN string in a new Pin, with "" when none is saved or after cleanPin.
     */
    public static Pin getPin(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("pin_trx", Context.MODE_PRIVATE);
        String pin = sharedPreferences.getString("pin_trx", "");

        Pin pinTrx = new Pin();
        pinTrx.setPin_trx(pin);

        return pinTrx;
    }

    /**
     * True only when a non-empty PIN is stored; cleanPin's clear() makes it false again.
     */
    public static boolean getPinB(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("pin_trx", Context.MODE_PRIVATE);
        String pin = sharedPreferences.getString("pin_trx", "");
        return !TextUtils.isEmpty(pin);
    }

    /**
     * Clears every key in the "pin_trx" file.
     */
    public static void cleanPin(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("pin_trx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Accepts a click only if more than DELAY ms have passed since the last accepted one. Trace:
     * an accepted click at 5000 sets lastClickTime to 5000; a click at 5800 is rejected (800 is
     * not > 1000) and leaves the timestamp at 5000; a click at 6001 is accepted (1001 > 1000).
     * Because rejected clicks never move the timestamp, a burst of rapid taps does not push the
     * next allowed time further out.
     */
    public static boolean isNotFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > DELAY) {
            lastClickTime = now;
            return true;
        }
        // It's a fast click and we should ignore it
        return false;
    }

    /**
     * Reads key "server" from the "xmpp_setup" file; no method in this class writes that file.
     */
    public static boolean getNamaServer(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("xmpp_setup", Context.MODE_PRIVATE);
        String server = sharedPreferences.getString("server", "");
        return !TextUtils.isEmpty(server);
    }

    /**
     * Returns true exactly when getResource would return a non-empty string, since both read the
     * same key in the same file.
     */
    public static boolean isResource(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("resource", Context.MODE_PRIVATE);
        String resource = sharedPreferences.getString("resource", "");
        return !TextUtils.isEmpty(resource);
    }

    /**
     * Overwrites any earlier resource value.
     */
    public static void saveResource(Context contex, String resource){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("resource", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("resource", resource);
        editor.apply();
    }

    public static String getResource(Context contex){
        SharedPreferences sharedPreferences = contex.getSharedPreferences("resource", Context.MODE_PRIVATE);
        String resource = sharedPreferences.getString("resource", "");
        return resource;
    }

}
