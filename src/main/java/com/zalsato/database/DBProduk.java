/*
 * Stores products, each a code and a name, in one SQLite table, and offers insert, update, delete,
 * duplicate cleanup and lookups over it. getInstance hands out one shared helper bound to the
 * application context. Each method opens the database through getWritableDatabase or
 * getReadableDatabase, and the first open runs onCreate, or onUpgrade when the stored version is
 * lower.
 */
package com.zalsato.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBProduk extends SQLiteOpenHelper {

    private static final String PRODUK_TABLE = "produktable";

    private static final String PRODUK_ID = "produkId";
    private static final String PRODUK_KODE = "produkKode";
    private static final String PRODUK_NAMA = "produkNama";

    private static final String DATABASE_NAME = "db_produk";
    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, discarding
     * every stored product.
     */
    private static final int DATABASE_VERSION = 3;

    // Table Create Statements
    // Produk table create statement
    private static final String CREATE_PRODUK_TABLE = "CREATE TABLE produktable(produkId INTEGER PRIMARY KEY,produkKode TEXT NOT NULL  UNIQUE,produkNama TEXT)";

    private static DBProduk mInstance = null;

    /**
     * Synchronized so that concurrent first calls create only one helper; using the application
     * context keeps the helper from holding on to an activity.
     */
    public static synchronized DBProduk getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBProduk(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public DBProduk(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PRODUK_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // There is no migration here: existing rows are dropped rather than carried over.
        db.execSQL("DROP TABLE IF EXISTS " + PRODUK_TABLE);

        // Create tables again
        onCreate(db);
    }


    public void insertProduk(String produkKode, String produkNama) {
        String q = "INSERT INTO " + PRODUK_TABLE + " (" + PRODUK_KODE + "," + PRODUK_NAMA + ") VALUES " +
                "(?, ?)";

        // String.valueOf turns a null argument into the text "null", so the NOT NULL constraint
        // never sees a null code.
        this.getWritableDatabase().execSQL(q, new Object[]{String.valueOf(produkKode), String.valueOf(produkNama)});
    }

    public void updateProduk(int barangId, String produkKode, String produkNama) {
        String q = "UPDATE " + PRODUK_TABLE + " SET " + PRODUK_KODE + "= ?, " + PRODUK_NAMA + "= ?" +
                " WHERE " + PRODUK_ID + " =" + barangId;
        this.getWritableDatabase().execSQL(q, new Object[]{String.valueOf(produkKode), String.valueOf(produkNama)});
    }

    public void deleteProduk(int barangId) {
        String q = "DELETE FROM " + PRODUK_TABLE + " WHERE " + PRODUK_ID + "=" + barangId;
        this.getWritableDatabase().execSQL(q);

    }

    public void deleteAllProduk() {
        String q = "DELETE FROM " + PRODUK_TABLE;
        this.getWritableDatabase().execSQL(q);

    }

    public void deleteDuplicatesProduk() {

        // Keep only the first row for each product code
        String q =
                "delete from " + PRODUK_TABLE + " " +
                        "WHERE rowid not in " +
                        "(SELECT MIN( rowid ) FROM " + PRODUK_TABLE + " " +
                        "GROUP BY " + PRODUK_KODE + ")";
        this.getWritableDatabase().execSQL(q);
    }

    public List<Produk> getAllProduk() {
        List<Produk> produkList = new ArrayList<>();
        // Sorting on produkId descending returns the highest ids first.
        String q = "SELECT * FROM " + PRODUK_TABLE + " ORDER BY " + PRODUK_ID + " DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(q, null);
        if (cursor.moveToFirst()) {
            do {
                produkList.add(new Produk(
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex(PRODUK_ID))),
                        cursor.getString(cursor.getColumnIndex(PRODUK_KODE)),
                        cursor.getString(cursor.getColumnIndex(PRODUK_NAMA))
                ));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return produkList;
    }

    public String getProdukNama(String produkKode){
        String q = "SELECT * FROM " + PRODUK_TABLE +
                " WHERE " + PRODUK_KODE + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{produkKode});
        // Stays empty when no row has the code; only the first matching row is read.
        String produkNama = "";
        if (cursor.moveToFirst()) {
            produkNama = cursor.getString(cursor.getColumnIndex(PRODUK_NAMA));
        }
        cursor.close();
        db.close();
        return produkNama;
    }
}
