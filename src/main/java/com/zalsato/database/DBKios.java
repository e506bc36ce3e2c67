/*
 * Stores and reads rows for five SQLite tables (kiostable, produktable, carttable, carttemp and
 * riwayattable) through one SQLiteOpenHelper subclass. The CREATE_* strings hold the schema.
 * onCreate runs them on a fresh install, and onUpgrade brings older databases to version 17 by
 * copying tables through the *2 scratch tables or by creating missing ones. Writes go through
 * getWritableDatabase().execSQL with bound parameters. Reads run rawQuery, walk the Cursor, map
 * each row to Kios, KiosJenis, KiosRiwayat or KiosKeranjang objects and close the cursor before
 * returning. Every column except the integer id is TEXT, so prices, counts and dates travel as
 * strings in both directions.
 */
package com.zalsato.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, then calls onCreate or onUpgrade depending on the version stored in the file.
 */
public class DBKios extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's databases directory; changing it makes the helper
     * start a new, empty database instead of opening the existing one.
     */
    private static final String DATABASE_NAME = "db_kios";
    /**
     * Compared against the version stored in the file: a lower stored version triggers
     * onUpgrade(old, 17), and a higher one goes to the default onDowngrade, which throws. Raising
     * this number without a matching branch in onUpgrade changes nothing in existing databases.
     */
    private static final int DATABASE_VERSION = 17;

    /**
     * These names are used both in the CREATE strings and in every query, so renaming one here
     * only matches databases created after the change.
     */
    private static final String KIOS_TABLE = "kiostable";
    private static final String KIOS_ID = "kiosId";
    private static final String KIOS_KODE = "kiosKode";
    private static final String KIOS_NAMA = "kiosNama";
    private static final String KIOS_KODEPRODUK = "kiosKodeProduk";
    private static final String KIOS_HARGA = "kiosHarga";
    private static final String KIOS_SATUAN = "kiosSatuan";
    private static final String KIOS_JUMLAH = "kiosJumlah";
    private static final String KIOS_BELI = "kiosBeli";

    private static final String PRODUK_TABLE = "produktable";
    private static final String PRODUK_ID = "produkId";
    private static final String PRODUK_KODE = "produkKode";
    private static final String PRODUK_NAMA = "produkNama";
    private static final String PRODUK_ICON = "produkIcon";

    /**
     * The CART_* names are shared by carttable, carttemp and riwayattable, so renaming one affects
     * the columns of all three tables.
     */
    private static final String CART_TABLE = "carttable";
    private static final String CART_TEMP = "carttemp";
    private static final String CART_ID = "cartId";
    private static final String CART_KODE = "cartKode";
    private static final String CART_NAMA = "cartNama";
    private static final String CART_HARGA = "cartHarga";
    private static final String CART_JUMLAH = "cartJumlah";
    private static final String CART_TOTAL = "cartTotal";
    private static final String CART_SATUAN = "cartSatuan";
    private static final String CART_TANGGAL = "cartTanggal";
    private static final String CART_LABA = "cartLaba";

    /**
     * riwayattable has no column constants of its own; it reuses a subset of the CART_* names,
     * including cartId as its key.
     */
    private static final String RIWAYAT_TABLE = "riwayattable";

    // Temporary tables used while migrating
    private static final String PRODUK_TABLE2 = "produktable2";
    private static final String CART_TABLE2 = "carttable2";
    private static final String KIOS_TABLE2 = "kiostable2";
    private static final String RIWAYAT_TABLE2 = "riwayattable2";

    /**
     * INTEGER PRIMARY KEY makes kiosId an alias for SQLite's rowid, so inserts that leave it out
     * get the next id automatically; every other column is TEXT.
     */
    private static final String CREATE_KIOS_TABLE =
            "CREATE TABLE " + KIOS_TABLE + "(" + KIOS_ID + " INTEGER PRIMARY KEY,"
                    + KIOS_KODE + " TEXT,"
                    + KIOS_NAMA + " TEXT,"
                    + KIOS_KODEPRODUK + " TEXT,"
                    + KIOS_HARGA + " TEXT,"
                    + KIOS_SATUAN + " TEXT,"
                    + KIOS_JUMLAH + " TEXT,"
                    + KIOS_BELI + " TEXT)";

    /**
     * produkKode and produkNama are each NOT NULL and UNIQUE, so inserting or updating a duplicate
     * code or name makes execSQL throw SQLiteConstraintException, and a lookup by name returns at
     * most one row.
     */
    private static final String CREATE_PRODUK_TABLE =
            "CREATE TABLE " + PRODUK_TABLE + "(" + PRODUK_ID + " INTEGER PRIMARY KEY,"
                    + PRODUK_KODE + " TEXT NOT NULL  UNIQUE,"
                    + PRODUK_NAMA + " TEXT NOT NULL  UNIQUE,"
                    + PRODUK_ICON + " TEXT)";

    /**
     * Nine columns in this order; the version-15 upgrade copies with select *, which matches by
     * position, so this order must stay identical to CREATE_CART_TABLE2.
     */
    private static final String CREATE_CART_TABLE =
            "CREATE TABLE " + CART_TABLE + "(" + CART_ID + " INTEGER PRIMARY KEY,"
                    + CART_KODE + " TEXT,"
                    + CART_NAMA + " TEXT,"
                    + CART_HARGA + " TEXT,"
                    + CART_JUMLAH + " TEXT,"
                    + CART_TOTAL + " TEXT,"
                    + CART_SATUAN + " TEXT,"
                    + CART_TANGGAL + " TEXT,"
                    + CART_LABA + " TEXT)";

    /**
     * Same column layout as carttable, so one set of values fits either table and getChartbyKode
     * can build the same KiosKeranjang objects from it.
     */
    private static final String CREATE_CART_TEMP =
            "CREATE TABLE " + CART_TEMP + "(" + CART_ID + " INTEGER PRIMARY KEY,"
                    + CART_KODE + " TEXT,"
                    + CART_NAMA + " TEXT,"
                    + CART_HARGA + " TEXT,"
                    + CART_JUMLAH + " TEXT,"
                    + CART_TOTAL + " TEXT,"
                    + CART_SATUAN + " TEXT,"
                    + CART_TANGGAL + " TEXT,"
                    + CART_LABA + " TEXT)";

    /**
     * Leaves out cartHarga and cartSatuan, so rows here carry seven columns and the history keeps
     * no unit price or unit.
     */
    private static final String CREATE_RIWAYAT_TABLE =
            "CREATE TABLE " + RIWAYAT_TABLE + "(" + CART_ID + " INTEGER PRIMARY KEY,"
                    + CART_KODE + " TEXT,"
                    + CART_NAMA + " TEXT,"
                    + CART_JUMLAH + " TEXT,"
                    + CART_TOTAL + " TEXT,"
                    + CART_TANGGAL + " TEXT,"
                    + CART_LABA + " TEXT)";

    /**
     * Each *2 definition must stay column-for-column identical to its original, because the
     * version-15 upgrade fills it with INSERT ... select *; a column added to only one side makes
     * SQLite reject the copy for a column-count mismatch.
     */
    private static final String CREATE_KIOS_TABLE2 =
            "CREATE TABLE " + KIOS_TABLE2 + "(" + KIOS_ID + " INTEGER PRIMARY KEY,"
                    + KIOS_KODE + " TEXT,"
                    + KIOS_NAMA + " TEXT,"
                    + KIOS_KODEPRODUK + " TEXT,"
                    + KIOS_HARGA + " TEXT,"
                    + KIOS_SATUAN + " TEXT,"
                    + KIOS_JUMLAH + " TEXT,"
                    + KIOS_BELI + " TEXT)";

    private static final String CREATE_PRODUK_TABLE2 =
            "CREATE TABLE " + PRODUK_TABLE2 + "(" + PRODUK_ID + " INTEGER PRIMARY KEY,"
                    + PRODUK_KODE + " TEXT NOT NULL  UNIQUE,"
                    + PRODUK_NAMA + " TEXT NOT NULL  UNIQUE,"
                    + PRODUK_ICON + " TEXT)";

    private static final String CREATE_CART_TABLE2 =
            "CREATE TABLE " + CART_TABLE2 + "(" + CART_ID + " INTEGER PRIMARY KEY,"
                    + CART_KODE + " TEXT,"
                    + CART_NAMA + " TEXT,"
                    + CART_HARGA + " TEXT,"
                    + CART_JUMLAH + " TEXT,"
                    + CART_TOTAL + " TEXT,"
                    + CART_SATUAN + " TEXT,"
                    + CART_TANGGAL + " TEXT,"
                    + CART_LABA + " TEXT)";

    private static final String CREATE_RIWAYAT_TABLE2 =
            "CREATE TABLE " + RIWAYAT_TABLE2 + "(" + CART_ID + " INTEGER PRIMARY KEY,"
                    + CART_KODE + " TEXT,"
                    + CART_NAMA + " TEXT,"
                    + CART_JUMLAH + " TEXT,"
                    + CART_TOTAL + " TEXT,"
                    + CART_TANGGAL + " TEXT,"
                    + CART_LABA + " TEXT)";


    /**
     * Set once by getInstance and never reset anywhere in this class, including closeDb.
     */
    private static DBKios mInstance = null;

    /**
     * Only records name and version; no file is opened until the first database request.
     */
    public DBKios(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized so two threads arriving before the first instance exists cannot each construct
     * one. The application context keeps this long-lived instance from holding the caller's
     * context, such as an Activity, reachable.
     */
    public static synchronized DBKios getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBKios(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Runs only when the database file has no stored version yet, and creates all five tables in
     * their current layout, so onUpgrade never runs for such installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_KIOS_TABLE);
        db.execSQL(CREATE_PRODUK_TABLE);
        db.execSQL(CREATE_CART_TABLE);
        db.execSQL(CREATE_RIWAYAT_TABLE);
        db.execSQL(CREATE_CART_TEMP);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so an exception rolls back every step and
     * leaves the stored version unchanged. The four if blocks are independent and checked in
     * order, so one old version can pass through several of them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuild for versions below 15: create the new table, copy the rows, drop the old table,
        // then rename the copy to the old name. Copying before the drop is what keeps the data.
        // The select * must yield exactly the listed columns (six for kiostable, three for
        // produktable); kiosJumlah, kiosBeli and produkIcon start as NULL.
        if (oldVersion < 15) {
            db.execSQL(CREATE_KIOS_TABLE2);
            db.execSQL("INSERT INTO " + KIOS_TABLE2 + " (" + KIOS_ID + "," + KIOS_KODE + "," + KIOS_NAMA + "," + KIOS_KODEPRODUK + "," + KIOS_HARGA + "," + KIOS_SATUAN
                    + ") select * from " + KIOS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + KIOS_TABLE);
            db.execSQL("ALTER TABLE " + KIOS_TABLE2 + " RENAME TO " + KIOS_TABLE);

            db.execSQL(CREATE_PRODUK_TABLE2);
            db.execSQL("INSERT INTO " + PRODUK_TABLE2 + " (" + PRODUK_ID + "," + PRODUK_KODE + "," + PRODUK_NAMA
                    + ") select * from " + PRODUK_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PRODUK_TABLE);
            db.execSQL("ALTER TABLE " + PRODUK_TABLE2 + " RENAME TO " + PRODUK_TABLE);
        }

        // Only version 15 takes this branch. All four tables are copied one-to-one into *2 tables
        // of the same layout and renamed back, so rows carry over with the same columns and ids.
        if (oldVersion == 15) {
            db.execSQL(CREATE_KIOS_TABLE2);
            // No column list is given, so the copy is positional and relies on both tables having
            // the same column order.
            db.execSQL("INSERT INTO " + KIOS_TABLE2 + " select * from " + KIOS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + KIOS_TABLE);
            db.execSQL("ALTER TABLE " + KIOS_TABLE2 + " RENAME TO " + KIOS_TABLE);

            db.execSQL(CREATE_PRODUK_TABLE2);
            db.execSQL("INSERT INTO " + PRODUK_TABLE2 + " select * from " + PRODUK_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PRODUK_TABLE);
            db.execSQL("ALTER TABLE " + PRODUK_TABLE2 + " RENAME TO " + PRODUK_TABLE);

            db.execSQL(CREATE_CART_TABLE2);
            db.execSQL("INSERT INTO " + CART_TABLE2 + " select * from " + CART_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CART_TABLE);
            db.execSQL("ALTER TABLE " + CART_TABLE2 + " RENAME TO " + CART_TABLE);

            db.execSQL(CREATE_RIWAYAT_TABLE2);
            db.execSQL("INSERT INTO " + RIWAYAT_TABLE2 + " select * from " + RIWAYAT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + RIWAYAT_TABLE);
            db.execSQL("ALTER TABLE " + RIWAYAT_TABLE2 + " RENAME TO " + RIWAYAT_TABLE);
        }

        // CREATE TABLE has no IF NOT EXISTS here, so this would throw if either table already
        // existed; it runs after the first block, which does not touch these two tables.
        if (oldVersion < 14) {
            db.execSQL(CREATE_CART_TABLE);
            db.execSQL(CREATE_RIWAYAT_TABLE);
        }

        // Trace: from 13, the first, third and fourth blocks run; from 14, the first and fourth;
        // from 15, the second and fourth; from 16, only this one, which adds carttemp.
        if (oldVersion < 17) {
            db.execSQL(CREATE_CART_TEMP);
        }
    }

    // insert table
    public void insertKios(String kiosKode, String kiosNama, String produkKode, String kiosHarga, String kiosSatuan, String kiosJumlah, String kiosBeli) {
        // kiosId is left out of the column list, so SQLite assigns the next rowid as the new row's
        // id.
        String kiosQuery = "INSERT INTO " + KIOS_TABLE + " ("
                + KIOS_KODE + ","
                + KIOS_NAMA + ","
                + KIOS_KODEPRODUK + ","
                + KIOS_HARGA + ","
                + KIOS_SATUAN + ","
                + KIOS_JUMLAH + ","
                + KIOS_BELI
                + ") VALUES (?, ?, ?, ?, ?, ?, ?)";
        // String.valueOf with a String argument resolves to valueOf(Object), so a null argument is
        // stored as the text "null" rather than SQL NULL. Because the values are bound parameters,
        // quotes inside them need no escaping.
        getWritableDatabase().execSQL(kiosQuery, new Object[]{
                String.valueOf(kiosKode),
                String.valueOf(kiosNama),
                String.valueOf(produkKode),
                String.valueOf(kiosHarga),
                String.valueOf(kiosSatuan),
                String.valueOf(kiosJumlah),
                String.valueOf(kiosBeli)});
    }

    /**
     * A produkKode or produkNama already in the table makes execSQL throw
     * SQLiteConstraintException. NOT NULL never fails here because String.valueOf turns a null
     * argument into the text "null".
     */
    public void insertProduk(String produkKode, String produkNama, String produkIcon) {
        String produkQuery = "INSERT INTO " + PRODUK_TABLE + " ("
                + PRODUK_KODE + ","
                + PRODUK_NAMA + ","
                + PRODUK_ICON
                + ") VALUES (?, ?, ?)";
        getWritableDatabase().execSQL(produkQuery, new Object[]{
                String.valueOf(produkKode),
                String.valueOf(produkNama),
                String.valueOf(produkIcon)});
    }

    /**
     * Writes a row to carttable that getChartbyTanggal can read back later, but only by an exact
     * text match on tanggal.
     */
    public void insertCart(String kode, String nama, String harga, String jumlah, String total, String satuan, String tanggal, String laba) {
        String cartQuery = "INSERT INTO " + CART_TABLE + " ("
                + CART_KODE + ","
                + CART_NAMA + ","
                + CART_HARGA + ","
                + CART_JUMLAH + ","
                + CART_TOTAL + ","
                + CART_SATUAN + ","
                + CART_TANGGAL + ","
                + CART_LABA
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        getWritableDatabase().execSQL(cartQuery, new Object[]{
                String.valueOf(kode),
                String.valueOf(nama),
                String.valueOf(harga),
                String.valueOf(jumlah),
                String.valueOf(total),
                String.valueOf(satuan),
                String.valueOf(tanggal),
                String.valueOf(laba)});
    }

    /**
     * Takes six values; riwayattable has no harga or satuan column, so those cart fields cannot be
     * stored here.
     */
    public void insertRiwayat(String kode, String nama, String jumlah, String total, String tanggal, String laba) {
        String riwayatQuery = "INSERT INTO " + RIWAYAT_TABLE + " ("
                + CART_KODE + ","
                + CART_NAMA + ","
                + CART_JUMLAH + ","
                + CART_TOTAL + ","
                + CART_TANGGAL + ","
                + CART_LABA
                + ") VALUES (?, ?, ?, ?, ?, ?)";
        getWritableDatabase().execSQL(riwayatQuery, new Object[]{
                String.valueOf(kode),
                String.valueOf(nama),
                String.valueOf(jumlah),
                String.valueOf(total),
                String.valueOf(tanggal),
                String.valueOf(laba)});
    }

    /**
     * Same arguments as insertCart, but targets carttemp, whose rows getChartbyKode reads back by
     * cartKode.
     */
    public void insertCartTemp(String kode, String nama, String harga, String jumlah, String total, String satuan, String tanggal, String laba) {
        String cartTempQuery = "INSERT INTO " + CART_TEMP + " ("
                + CART_KODE + ","
                + CART_NAMA + ","
                + CART_HARGA + ","
                + CART_JUMLAH + ","
                + CART_TOTAL + ","
                + CART_SATUAN + ","
                + CART_TANGGAL + ","
                + CART_LABA
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        getWritableDatabase().execSQL(cartTempQuery, new Object[]{
                String.valueOf(kode),
                String.valueOf(nama),
                String.valueOf(harga),
                String.valueOf(jumlah),
                String.valueOf(total),
                String.valueOf(satuan),
                String.valueOf(tanggal),
                String.valueOf(laba)});
    }

    // update table
    public void updateKios(int id, String kiosKode, String kiosNama, String kodeProduk, String harga, String satuan, String jumlah, String beli) {
        // The id is an int concatenated into the WHERE clause, so it can only add digits. If no
        // row has that id, zero rows change and no error is raised, and since execSQL returns
        // nothing the caller cannot tell.
        String updateKiosQuery = "UPDATE " + KIOS_TABLE
                + " SET " + KIOS_KODE + "= ?, "
                + KIOS_NAMA + "= ?, "
                + KIOS_KODEPRODUK + "= ?, "
                + KIOS_HARGA + "= ?, "
                + KIOS_SATUAN + "= ?, "
                + KIOS_JUMLAH + "= ?, "
                + KIOS_BELI + "= ? "
                + "WHERE " + KIOS_ID + " =" + id;
        // The array order must match the SET order: kode, nama, kodeProduk, harga, satuan, jumlah,
        // beli; swapping two values writes them into each other's columns silently.
        getWritableDatabase().execSQL(updateKiosQuery, new Object[]{
                String.valueOf(kiosKode),
                String.valueOf(kiosNama),
                String.valueOf(kodeProduk),
                String.valueOf(harga),
                String.valueOf(satuan),
                String.valueOf(jumlah),
                String.valueOf(beli)});
    }

    /**
     * Changing kode or nama to a value another row already holds throws SQLiteConstraintException
     * from execSQL.
     */
    public void updateProduk(int id, String produkKode, String produkNama, String produkIcon) {
        String updateProdukQuery = "UPDATE " + PRODUK_TABLE
                + " SET " + PRODUK_KODE + "= ?, "
                + PRODUK_NAMA + "= ?, "
                + PRODUK_ICON + "= ? "
                + "WHERE " + PRODUK_ID + " =" + id;
        getWritableDatabase().execSQL(updateProdukQuery, new Object[]{
                String.valueOf(produkKode),
                String.valueOf(produkNama),
                String.valueOf(produkIcon)});
    }

    // delete table
    public void deleteKios(int id) {
        // A missing id deletes nothing and raises no error.
        String deleteQuery = "DELETE FROM " + KIOS_TABLE + " WHERE " + KIOS_ID + "=" + id;
        getWritableDatabase().execSQL(deleteQuery);
    }

    /**
     * The schema declares no foreign keys, so kiostable rows whose kiosKodeProduk holds this
     * product's code stay in place after it is deleted.
     */
    public void deleteProduk(int id) {
        String deleteQuery = "DELETE FROM " + PRODUK_TABLE + " WHERE " + PRODUK_ID + "=" + id;
        getWritableDatabase().execSQL(deleteQuery);
    }

    public void deleteCart(int id) {
        String deleteQuery = "DELETE FROM " + CART_TABLE + " WHERE " + CART_ID + "=" + id;
        getWritableDatabase().execSQL(deleteQuery);
    }

    /**
     * riwayattable's key column is cartId, so the id given here is a riwayat row's own rowid, not
     * a carttable id.
     */
    public void deleteRiwayat(int id) {
        String deleteQuery = "DELETE FROM " + RIWAYAT_TABLE + " WHERE " + CART_ID + "=" + id;
        getWritableDatabase().execSQL(deleteQuery);
    }

    /**
     * Removes the carttemp row with this id.
     */
    public void deleteCartTemp(int id) {
        // The id here is the value getChartbyKode passes as the first argument of each
        // KiosKeranjang.
        String deleteQuery = "DELETE FROM " + CART_TEMP + " WHERE " + CART_ID + "=" + id;
        getWritableDatabase().execSQL(deleteQuery);
    }

    // show all data
    public List<Kios> getAllKios() {
        // Rows come back newest first by id; an empty table yields an empty list, never null.
        List<Kios> kiosList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + KIOS_TABLE
                + " ORDER BY "
                + KIOS_ID + " DESC ";
        // No placeholders in the query, so the selection arguments are null.
        Cursor cursor = db.rawQuery(selectAllQuery, null);
        // moveToFirst returns false on an empty result, which skips the loop. A do-while is used
        // because the cursor already sits on the first row when the body starts.
        if (cursor.moveToFirst()) {
            do {
                // The id is read as text and parsed with Integer.parseInt. getColumnIndex returns
                // -1 for an unknown name, so these constants must match the real column names.
                Kios kios = new Kios(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KIOS_ID))),
                        cursor.getString(cursor.getColumnIndex(KIOS_KODE)),
                        cursor.getString(cursor.getColumnIndex(KIOS_NAMA)),
                        cursor.getString(cursor.getColumnIndex(KIOS_KODEPRODUK)),
                        cursor.getString(cursor.getColumnIndex(KIOS_HARGA)),
                        cursor.getString(cursor.getColumnIndex(KIOS_SATUAN)),
                        cursor.getString(cursor.getColumnIndex(KIOS_JUMLAH)),
                        cursor.getString(cursor.getColumnIndex(KIOS_BELI))
                );
                kiosList.add(kios);
            } while (cursor.moveToNext());
        }
        // Closing the cursor frees its row window; the database itself stays open and is reused by
        // later calls.
        cursor.close();
        return kiosList;
    }

    /**
     * Maps produktable rows, newest first, to KiosJenis in the order id, kode, nama, icon.
     */
    public List<KiosJenis> getAllProduk() {
        List<KiosJenis> produkList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + PRODUK_TABLE
                + " ORDER BY "
                + PRODUK_ID + " DESC ";
        Cursor cursor = db.rawQuery(selectAllQuery, null);
        if (cursor.moveToFirst()) {
            do {
                KiosJenis kiosJenis = new KiosJenis(Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUK_ID))),
                        cursor.getString(cursor.getColumnIndex(PRODUK_KODE)),
                        cursor.getString(cursor.getColumnIndex(PRODUK_NAMA)),
                        cursor.getString(cursor.getColumnIndex(PRODUK_ICON))
                );
                produkList.add(kiosJenis);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return produkList;
    }

    /**
     * Maps riwayattable rows, newest first, to KiosRiwayat in the order id, kode, nama, jumlah,
     * total, tanggal, laba.
     */
    public List<KiosRiwayat> getAllRiwayat() {
        List<KiosRiwayat> riwayatList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + RIWAYAT_TABLE
                + " ORDER BY "
                + CART_ID + " DESC ";
        Cursor cursor = db.rawQuery(selectAllQuery, null);
        if (cursor.moveToFirst()) {
            do {
                KiosRiwayat kiosRiwayat = new KiosRiwayat(Integer.parseInt(cursor.getString(cursor.getColumnIndex(CART_ID))),
                        cursor.getString(cursor.getColumnIndex(CART_KODE)),
                        cursor.getString(cursor.getColumnIndex(CART_NAMA)),
                        cursor.getString(cursor.getColumnIndex(CART_JUMLAH)),
                        cursor.getString(cursor.getColumnIndex(CART_TOTAL)),
                        cursor.getString(cursor.getColumnIndex(CART_TANGGAL)),
                        cursor.getString(cursor.getColumnIndex(CART_LABA))
                );
                riwayatList.add(kiosRiwayat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return riwayatList;
    }

    /**
     * Exact match on produkNama, which is UNIQUE, so at most one row is found. For example, with a
     * row (kode "A1", nama "X"), the name "X" returns "A1" and "Y" returns null.
     */
    public String getKodeProduk(String produkNama) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + PRODUK_TABLE + " WHERE " + PRODUK_NAMA + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{produkNama});
        String produkKode = null;
        if (cursor.moveToFirst()) {
            produkKode = cursor.getString(cursor.getColumnIndex(PRODUK_KODE));
        }
        cursor.close();
        return produkKode;
    }

    /**
     * Returns null when no product has this name. For a product inserted with a null icon, it
     * returns the stored text "null".
     */
    public String getIconJenis(String produkNama) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + PRODUK_TABLE + " WHERE " + PRODUK_NAMA + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{produkNama});
        String produkIcon = null;
        if (cursor.moveToFirst()) {
            produkIcon = cursor.getString(cursor.getColumnIndex(PRODUK_ICON));
        }
        cursor.close();
        return produkIcon;
    }

    /**
     * Runs the same query and reads the same column as getIconJenis, so both return the same value
     * for a given name.
     */
    public String getIconNama(String produkNama) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + PRODUK_TABLE + " WHERE " + PRODUK_NAMA + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{produkNama});
        String produkIcon = null;
        if (cursor.moveToFirst()) {
            produkIcon = cursor.getString(cursor.getColumnIndex(PRODUK_ICON));
        }
        cursor.close();
        return produkIcon;
    }

    /**
     * kiosNama has no UNIQUE constraint and the query has no ORDER BY, so when several kios rows
     * share a name, the returned code comes from whichever row SQLite yields first.
     */
    public String getKodeProdukNama(String kodeNama) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + KIOS_TABLE + " WHERE " + KIOS_NAMA + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{kodeNama});
        String kiosKodeProduk = null;
        if (cursor.moveToFirst()) {
            kiosKodeProduk = cursor.getString(cursor.getColumnIndex(KIOS_KODEPRODUK));
        }
        cursor.close();
        return kiosKodeProduk;
    }

    /**
     * Sorting by id descending and reading only the first row returns the newest match. For
     * example, rows with ids 3 and 7 both holding code "K1" give the row with id 7; no match gives
     * null.
     */
    public Kios getKiosbyKode(String kiosKode) {
        Kios kios = null;
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + KIOS_TABLE
                + " WHERE "
                + KIOS_KODE + "=?"
                + " ORDER BY "
                + KIOS_ID + " DESC ";
        // The code is passed as a bound argument, so quotes or SQL text in it are treated as plain
        // data.
        Cursor cursor = db.rawQuery(selectAllQuery, new String[]{kiosKode});
        if (cursor.moveToFirst()) {
            kios = new Kios(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KIOS_ID))),
                    cursor.getString(cursor.getColumnIndex(KIOS_KODE)),
                    cursor.getString(cursor.getColumnIndex(KIOS_NAMA)),
                    cursor.getString(cursor.getColumnIndex(KIOS_KODEPRODUK)),
                    cursor.getString(cursor.getColumnIndex(KIOS_HARGA)),
                    cursor.getString(cursor.getColumnIndex(KIOS_SATUAN)),
                    cursor.getString(cursor.getColumnIndex(KIOS_JUMLAH)),
                    cursor.getString(cursor.getColumnIndex(KIOS_BELI))
            );
        }
        cursor.close();
        return kios;
    }

    /**
     * Same newest-first rule as getKiosbyKode, matching on kiosNama instead; returns null when no
     * row has that name.
     */
    public Kios getKiosbyNama(String kiosNama) {
        Kios kios = null;
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + KIOS_TABLE
                + " WHERE "
                + KIOS_NAMA + "=?"
                + " ORDER BY "
                + KIOS_ID + " DESC ";
        Cursor cursor = db.rawQuery(selectAllQuery, new String[]{kiosNama});
        if (cursor.moveToFirst()) {
            kios = new Kios(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KIOS_ID))),
                    cursor.getString(cursor.getColumnIndex(KIOS_KODE)),
                    cursor.getString(cursor.getColumnIndex(KIOS_NAMA)),
                    cursor.getString(cursor.getColumnIndex(KIOS_KODEPRODUK)),
                    cursor.getString(cursor.getColumnIndex(KIOS_HARGA)),
                    cursor.getString(cursor.getColumnIndex(KIOS_SATUAN)),
                    cursor.getString(cursor.getColumnIndex(KIOS_JUMLAH)),
                    cursor.getString(cursor.getColumnIndex(KIOS_BELI))
            );
        }
        cursor.close();
        return kios;
    }

    /**
     * Returns every kios row whose kiosKodeProduk equals the given code, newest first. Combined
     * with getKodeProduk, this turns a product name into a code and then into that product's kios
     * rows.
     */
    public List<Kios> getKiosbyJenis(String produkKode) {
        List<Kios> kiosList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + KIOS_TABLE
                + " WHERE "
                + KIOS_KODEPRODUK + "=?"
                + " ORDER BY "
                + KIOS_ID + " DESC ";
        Cursor cursor = db.rawQuery(selectAllQuery, new String[]{produkKode});
        if (cursor.moveToFirst()) {
            do {
                Kios kios = new Kios(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KIOS_ID))),
                        cursor.getString(cursor.getColumnIndex(KIOS_KODE)),
                        cursor.getString(cursor.getColumnIndex(KIOS_NAMA)),
                        cursor.getString(cursor.getColumnIndex(KIOS_KODEPRODUK)),
                        cursor.getString(cursor.getColumnIndex(KIOS_HARGA)),
                        cursor.getString(cursor.getColumnIndex(KIOS_SATUAN)),
                        cursor.getString(cursor.getColumnIndex(KIOS_JUMLAH)),
                        cursor.getString(cursor.getColumnIndex(KIOS_BELI))

                );
                kiosList.add(kios);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return kiosList;
    }

    /**
     * Reads carttable, not carttemp. tanggal is compared as exact text, so the string must be
     * formatted exactly as it was when stored by insertCart. Returns an empty list when nothing
     * matches.
     */
    public ArrayList<KiosKeranjang> getChartbyTanggal(String cartTanggal) {
        ArrayList<KiosKeranjang> cartList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + CART_TABLE
                + " WHERE "
                + CART_TANGGAL + "=?"
                + " ORDER BY "
                + CART_ID + " DESC ";
        Cursor cursor = db.rawQuery(selectAllQuery, new String[]{cartTanggal});
        if (cursor.moveToFirst()) {
            do {
                KiosKeranjang item = new KiosKeranjang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(CART_ID))),
                        cursor.getString(cursor.getColumnIndex(CART_KODE)),
                        cursor.getString(cursor.getColumnIndex(CART_NAMA)),
                        cursor.getString(cursor.getColumnIndex(CART_HARGA)),
                        cursor.getString(cursor.getColumnIndex(CART_JUMLAH)),
                        cursor.getString(cursor.getColumnIndex(CART_TOTAL)),
                        cursor.getString(cursor.getColumnIndex(CART_SATUAN)),
                        cursor.getString(cursor.getColumnIndex(CART_TANGGAL)),
                        cursor.getString(cursor.getColumnIndex(CART_LABA))
                );
                cartList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cartList;
    }

    /**
     * Reads carttemp, not carttable, returning every row whose cartKode equals the argument,
     * newest first.
     */
    public ArrayList<KiosKeranjang> getChartbyKode(String kiosKode) {
        ArrayList<KiosKeranjang> cartList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selectAllQuery = "SELECT * FROM " + CART_TEMP
                + " WHERE "
                + CART_KODE + "=?"
                + " ORDER BY "
                + CART_ID + " DESC ";
        Cursor cursor = db.rawQuery(selectAllQuery, new String[]{kiosKode});
        if (cursor.moveToFirst()) {
            do {
                KiosKeranjang item = new KiosKeranjang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(CART_ID))),
                        cursor.getString(cursor.getColumnIndex(CART_KODE)),
                        cursor.getString(cursor.getColumnIndex(CART_NAMA)),
                        cursor.getString(cursor.getColumnIndex(CART_HARGA)),
                        cursor.getString(cursor.getColumnIndex(CART_JUMLAH)),
                        cursor.getString(cursor.getColumnIndex(CART_TOTAL)),
                        cursor.getString(cursor.getColumnIndex(CART_SATUAN)),
                        cursor.getString(cursor.getColumnIndex(CART_TANGGAL)),
                        cursor.getString(cursor.getColumnIndex(CART_LABA))
                );
                cartList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cartList;
    }

    /**
     * getWritableDatabase opens the database if needed before it is closed. The shared helper
     * stays alive, so the next database request from any method opens the file again.
     */
    public void closeDb(){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.close();
    }
}
