/*
 * Manages one SQLite file with three tables: history entries keyed by a unique tgl, utang entries
 * tied to a name, and buku entries of name and address. Insert and update methods bind their
 * values as text through execSQL, while row ids are appended to the SQL as ints. Read methods run
 * rawQuery, walk the cursor and either map rows onto DataHistory, DataUtang or DataBuku or pull
 * out a single column for lookups by number or name. All methods work through the helper that
 * getInstance shares, and the version constant decides when the tables are rebuilt.
 */
package com.zalsato.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper{
	
	
	/**
	 * A higher value than the one stored on the device triggers onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "db_table";

	private static final String HISTORY_TABLE = "historytable";
	private static final String HISTORY_ID = "historyId";
	private static final String HISTORY_TGL = "historyTgl";
	private static final String HISTORY_KODE = "historyKode";
	private static final String HISTORY_NOMOR = "historyNmr";
	private static final String HISTORY_HARGA = "historyHarga";
	private static final String HISTORY_SN = "historySn";
	private static final String HISTORY_STATUS = "historyStatus";

	private static final String UTANG_TABLE = "utangtable";
	private static final String UTANG_ID = "utangId";
	private static final String UTANG_NAMA = "utangNama";
	private static final String UTANG_TGL = "utangTgl";
	private static final String UTANG_KODE = "utangKode";
	private static final String UTANG_NOMOR = "utangNmr";
	private static final String UTANG_HARGA = "utangHarga";
	private static final String UTANG_SN = "utangSn";

	private static final String BUKU_TABLE = "bukutable";
	private static final String BUKU_ID = "bukuId";
	private static final String BUKU_NAMA = "bukuNama";
	private static final String BUKU_ALAMAT = "bukuAlamat";
	
	/**
	 * historyTgl is NOT NULL UNIQUE, so an insert or update that reuses an existing tgl makes
	 * execSQL throw a constraint exception instead of writing a second row.
	 */
	private static final String CREATE_HISTORY_TABLE = "CREATE TABLE "
			+ HISTORY_TABLE + "("+ HISTORY_ID +" INTEGER PRIMARY KEY,"
			+ HISTORY_TGL + " TEXT NOT NULL  UNIQUE,"
			+ HISTORY_KODE + " TEXT," 
			+ HISTORY_NOMOR + " TEXT,"
			+ HISTORY_HARGA + " TEXT,"
			+ HISTORY_SN + " TEXT,"
			+ HISTORY_STATUS + " TEXT)";

	/**
	 * utangTgl is UNIQUE but nullable; since writes store a null tgl as the text null, a second
	 * row written with a null tgl still clashes with the first.
	 */
	private static final String CREATE_UTANG_TABLE = "CREATE TABLE "
			+ UTANG_TABLE + "("+ UTANG_ID +" INTEGER PRIMARY KEY,"
			+ UTANG_NAMA + " TEXT,"
			+ UTANG_TGL + " TEXT UNIQUE,"
			+ UTANG_KODE + " TEXT,"
			+ UTANG_NOMOR + " TEXT,"
			+ UTANG_HARGA + " TEXT,"
			+ UTANG_SN + " TEXT"
			+ " )";

	private static final String CREATE_BUKU_TABLE = "CREATE TABLE "
			+ BUKU_TABLE + "("+ BUKU_ID +" INTEGER PRIMARY KEY,"
			+ BUKU_NAMA + " TEXT,"
			+ BUKU_ALAMAT + " TEXT)";
	
	
	/**
	 * Shared instance handed out by getInstance; the public constructor can still create separate
	 * helpers on the same file.
	 */
	private static DBHandler mInstance = null;
	
	/**
	 * Lazily builds the single helper from the application context; synchronized so concurrent
	 * first calls end up sharing one instance.
	 */
	public static synchronized DBHandler getInstance(Context ctx) {
		if(mInstance == null){
			mInstance = new DBHandler(ctx.getApplicationContext());
		}
		
		return mInstance;
	}
	
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three tables do not refer to each other, so their creation order does not matter.
		db.execSQL(CREATE_HISTORY_TABLE);
		db.execSQL(CREATE_UTANG_TABLE);
		db.execSQL(CREATE_BUKU_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all three tables whatever the old version was, so history, utang and buku rows are
		// all lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + UTANG_TABLE);
		db.execSQL("DROP TABLE IF EXISTS "+BUKU_TABLE);
		onCreate(db);
	}

	public void insertHistory(String tgl, String kode, String nmr, String harga, String sn, String status){
		String insertQuery = "INSERT INTO "+HISTORY_TABLE+" ("+HISTORY_TGL+","+HISTORY_KODE+","+HISTORY_NOMOR+","+HISTORY_HARGA+","+HISTORY_SN+","+HISTORY_STATUS+") VALUES (?, ?, ?, ?, ?, ?)";
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		// values are bound as text, null is stored as "null"
		db.execSQL(insertQuery, new Object[]{String.valueOf(tgl), String.valueOf(kode), String.valueOf(nmr),
				String.valueOf(harga), String.valueOf(sn), String.valueOf(status)});
	}

	public void updateHistory(int id, String tgl, String kode, String nmr, String harga, String sn, String status){
		// The id is joined into the SQL as an int and the six values are bound in the same order
		// as the SET list; an id with no row changes nothing and raises no error.
		String updateQuery = "UPDATE "+HISTORY_TABLE+" SET "+HISTORY_TGL+"= ?, "+HISTORY_KODE+"= ?, "+HISTORY_NOMOR+"= ?, "+HISTORY_HARGA+"= ?, "+HISTORY_SN+"= ?, "+HISTORY_STATUS+"= ? WHERE "+HISTORY_ID+" ="+id;
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(updateQuery, new Object[]{String.valueOf(tgl), String.valueOf(kode), String.valueOf(nmr),
				String.valueOf(harga), String.valueOf(sn), String.valueOf(status)});
	}

	public void deleteHistory(int id){
		// Removes at most one row since historyId is the primary key; an unknown id is a no-op.
		String deleteQuery = "DELETE FROM "+HISTORY_TABLE+" WHERE "+HISTORY_ID+"="+id;
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public void deleteDuplicatesHistory(){
		// For each tgl keeps the row with the smallest rowid and deletes the rest; rowids 4 and 9
		// sharing a tgl leave only 4.
		String deleteQuery = "delete from "+HISTORY_TABLE+" WHERE rowid not in (SELECT MIN( rowid ) FROM "+HISTORY_TABLE+" GROUP BY "+HISTORY_TGL+")";
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public void insertUtang(String utangNama, String utangTgl, String kode, String nmr, String harga, String sn) {
		// The column list and the bound array must stay in the same order: name, tgl, code,
		// number, price, sn.
		String insertQuery = "INSERT INTO "+UTANG_TABLE+" ("+UTANG_NAMA+","+UTANG_TGL+","+UTANG_KODE+","+UTANG_NOMOR+","+UTANG_HARGA+","+UTANG_SN
				+") VALUES (?, ?, ?, ?, ?, ?)";
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(insertQuery, new Object[]{String.valueOf(utangNama), String.valueOf(utangTgl), String.valueOf(kode),
				String.valueOf(nmr), String.valueOf(harga), String.valueOf(sn)});
	}

	public void updateUtang(int id, String nama, String tgl, String kode, String nmr, String harga, String sn){
		String updateQuery = "UPDATE "+UTANG_TABLE+" SET "+UTANG_NAMA+"= ?, "+UTANG_TGL+"= ?, "+UTANG_KODE +"= ?, "
				+UTANG_NOMOR+"= ?, "+UTANG_HARGA+"= ?, "+UTANG_SN+"= ? WHERE "+UTANG_ID+" ="+id;
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(updateQuery, new Object[]{String.valueOf(nama), String.valueOf(tgl), String.valueOf(kode),
				String.valueOf(nmr), String.valueOf(harga), String.valueOf(sn)});
	}

	public void deleteUtang(int id){
		String deleteQuery = "DELETE FROM "+UTANG_TABLE+" WHERE "+UTANG_ID+"="+id;
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public void deleteDuplicatesUtang(){
		// Same pruning as for history but grouped by utangTgl, so the earliest inserted row per
		// tgl survives.
		String deleteQuery = "delete from "+UTANG_TABLE+" WHERE rowid not in (SELECT MIN( rowid ) FROM "+UTANG_TABLE+" GROUP BY "+UTANG_TGL+")";
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public void insertBuku(String nama, String alamat){
		String insertQuery = "INSERT INTO "+BUKU_TABLE+" ("+BUKU_NAMA+","+BUKU_ALAMAT+") VALUES (?, ?)";
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(insertQuery, new Object[]{String.valueOf(nama), String.valueOf(alamat)});
	}

	public void updateBuku(int id, String nama, String alamat){
		String updateQuery = "UPDATE "+BUKU_TABLE+" SET "+BUKU_NAMA+"= ?, "+BUKU_ALAMAT+"= ? WHERE "+BUKU_ID+" ="+id;
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(updateQuery, new Object[]{String.valueOf(nama), String.valueOf(alamat)});
	}

	public void deleteBuku(int id){
		String deleteQuery = "DELETE FROM "+BUKU_TABLE+" WHERE "+BUKU_ID+"="+id;
		SQLiteDatabase db = DBHandler.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public List<DataHistory> getAllHistory(){
		List<DataHistory> historyList = new ArrayList<DataHistory>();
		// Sorting by historyId descending puts the highest ids first, which for rows added through
		// insertHistory means the most recently inserted.
		String selectQuery = "SELECT * FROM " + HISTORY_TABLE +" ORDER BY "+HISTORY_ID+" DESC ";
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if(cursor.moveToFirst()){
			do{
				// Columns are looked up by name, so the mapping does not depend on their position
				// in SELECT *; arguments follow id, tgl, code, number, price, sn, status.
				DataHistory history = new DataHistory(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HISTORY_ID))),
						cursor.getString(cursor.getColumnIndex(HISTORY_TGL)),
						cursor.getString(cursor.getColumnIndex(HISTORY_KODE)),
						cursor.getString(cursor.getColumnIndex(HISTORY_NOMOR)),
						cursor.getString(cursor.getColumnIndex(HISTORY_HARGA)),
						cursor.getString(cursor.getColumnIndex(HISTORY_SN)),
						cursor.getString(cursor.getColumnIndex(HISTORY_STATUS)));

				historyList.add(history);
			}while (cursor.moveToNext());
		}

		cursor.close();
		return historyList;
	}

	public List<DataUtang> getAllUtang(){
		List<DataUtang> utangList = new ArrayList<DataUtang>();
		// There is no ORDER BY, so SQLite may return these rows in any order.
		String selectQuery = "SELECT * FROM " + UTANG_TABLE ;
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if(cursor.moveToFirst()){
			do{
				DataUtang utang = new DataUtang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(UTANG_ID))),
						cursor.getString(cursor.getColumnIndex(UTANG_NAMA)),
						cursor.getString(cursor.getColumnIndex(UTANG_TGL)),
						cursor.getString(cursor.getColumnIndex(UTANG_KODE)),
						cursor.getString(cursor.getColumnIndex(UTANG_NOMOR)),
						cursor.getString(cursor.getColumnIndex(UTANG_HARGA)),
						cursor.getString(cursor.getColumnIndex(UTANG_SN)));

				utangList.add(utang);
			}while (cursor.moveToNext());
		}

		cursor.close();
		return utangList;
	}

	public List<DataHistory> getHistoryByNmr(String nmr){
		List<DataHistory> historyList = new ArrayList<DataHistory>();
		// Matches the number exactly and sorts tgl as text, so the order is lexical: in descending
		// order '9' comes before '10'.
		String selectQuery = "SELECT * FROM " + HISTORY_TABLE +" WHERE "+HISTORY_NOMOR+"=? ORDER BY "+HISTORY_TGL+" DESC ";
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		// The number is bound as a parameter, so a null nmr makes the bind throw
		// IllegalArgumentException before any query runs.
		Cursor cursor = db.rawQuery(selectQuery, new String[]{nmr});

		if(cursor.moveToFirst()){
			do{
				DataHistory history = new DataHistory(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HISTORY_ID))),
						cursor.getString(cursor.getColumnIndex(HISTORY_TGL)),
						cursor.getString(cursor.getColumnIndex(HISTORY_KODE)),
						cursor.getString(cursor.getColumnIndex(HISTORY_NOMOR)),
						cursor.getString(cursor.getColumnIndex(HISTORY_HARGA)),
						cursor.getString(cursor.getColumnIndex(HISTORY_SN)),
						cursor.getString(cursor.getColumnIndex(HISTORY_STATUS)));

				historyList.add(history);
			}while (cursor.moveToNext());
		}

		cursor.close();
		return historyList;
	}

	public List<DataUtang> getUtangByName(String nama){
		List<DataUtang> utangList = new ArrayList<DataUtang>();
		// Gives every utang row whose name equals the argument exactly, highest id first; an empty
		// list means no match.
		String selectQuery = "SELECT * FROM " + UTANG_TABLE +" WHERE "+UTANG_NAMA+"=? ORDER BY "+UTANG_ID+" DESC ";
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{nama});

		if(cursor.moveToFirst()){
			do{
				DataUtang utang = new DataUtang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(UTANG_ID))),
						cursor.getString(cursor.getColumnIndex(UTANG_NAMA)),
						cursor.getString(cursor.getColumnIndex(UTANG_TGL)),
						cursor.getString(cursor.getColumnIndex(UTANG_KODE)),
						cursor.getString(cursor.getColumnIndex(UTANG_NOMOR)),
						cursor.getString(cursor.getColumnIndex(UTANG_HARGA)),
						cursor.getString(cursor.getColumnIndex(UTANG_SN)));

				utangList.add(utang);
			}while (cursor.moveToNext());
		}

		cursor.close();
		return utangList;
	}

	public List<DataBuku> getAllBuku(){
		List<DataBuku> bukuList = new ArrayList<DataBuku>();
		String selectQuery = "SELECT * FROM " + BUKU_TABLE +" ORDER BY "+BUKU_ID+" DESC ";
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if(cursor.moveToFirst()){
			do{
				DataBuku buku = new DataBuku(Integer.parseInt(cursor.getString(cursor.getColumnIndex(BUKU_ID))),
						cursor.getString(cursor.getColumnIndex(BUKU_NAMA)),
						cursor.getString(cursor.getColumnIndex(BUKU_ALAMAT)));

				bukuList.add(buku);
			}while (cursor.moveToNext());
		}

		cursor.close();
		return bukuList;
	}

	public List<DataBuku> getBukuByName(String nama){
		List<DataBuku> bukuList = new ArrayList<DataBuku>();
		// Without ORDER BY, rows that share a name come back in whatever order SQLite picks.
		String selectQuery = "SELECT * FROM " + BUKU_TABLE +" WHERE "+BUKU_NAMA+"=?";
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{nama});

		if(cursor.moveToFirst()){
			do{
				DataBuku buku = new DataBuku(Integer.parseInt(cursor.getString(cursor.getColumnIndex(BUKU_ID))),
						cursor.getString(cursor.getColumnIndex(BUKU_NAMA)),
						cursor.getString(cursor.getColumnIndex(BUKU_ALAMAT)));

				bukuList.add(buku);
			}while (cursor.moveToNext());
		}

		cursor.close();
		return bukuList;
	}

	/**
	 * Reads only the name column and wraps each value in a DataBuku just to read it back through
	 * getNama; duplicate names are kept and the order is not fixed.
	 */
	public ArrayList<String> getBukuName() {
		ArrayList<String> labels = new ArrayList<String>();
		String selectQuery = "SELECT "+BUKU_NAMA+" FROM " +BUKU_TABLE;

		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataBuku lb = new DataBuku(cursor.getString(cursor.getColumnIndex(BUKU_NAMA)));

				labels.add(lb.getNama());
			} while (cursor.moveToNext());
		}

		cursor.close();

		// closing connection
		db.close();

		return labels;
	}
	
	public String getNmrHistory(String nmr){
		// Searches by number but returns the code column of the first matching row, or null when
		// nothing matches; with several matches, which row comes first is not fixed.
		String selectQuery = "SELECT * FROM "+HISTORY_TABLE+" WHERE "+HISTORY_NOMOR+"=?";
		String number = null;
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,new String[]{nmr});

		if (cursor.moveToFirst()){
			number = cursor.getString(cursor.getColumnIndex(HISTORY_KODE));
		}
		cursor.close();
		return number;
	}

	public String getNamaUtang(String nama){
		// Returns the stored name when any utang row has exactly this name, else null, so a
		// non-null result works as a match test.
		String selectQuery = "SELECT * FROM "+UTANG_TABLE+" WHERE "+UTANG_NAMA+"=?";
		String name = null;
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,new String[]{nama});

		if (cursor.moveToFirst()){
			name = cursor.getString(cursor.getColumnIndex(UTANG_NAMA));
		}
		cursor.close();
		return name;
	}

	public String getNamaBuku(String nama){
		// Same existence check as getNamaUtang, run against the buku table.
		String selectQuery = "SELECT * FROM "+BUKU_TABLE+" WHERE "+BUKU_NAMA+"=?";
		String name = null;
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,new String[]{nama});

		if (cursor.moveToFirst()){
			name = cursor.getString(cursor.getColumnIndex(BUKU_NAMA));
		}
		cursor.close();
		return name;
	}

	public int getIdBuku(String nama){
		String selectQuery = "SELECT "+BUKU_ID+" FROM "+BUKU_TABLE+" WHERE "+BUKU_NAMA+"=?";
		SQLiteDatabase db = DBHandler.this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{nama});

		// 0 is the not-found result; ids SQLite assigns to inserted rows start at 1, so it does
		// not collide with a row added through insertBuku.
		int id = 0;
		if (cursor.moveToFirst()){
			id = cursor.getInt(cursor.getColumnIndex(BUKU_ID));
		}
		cursor.close();
		return id;

	}

	/**
	 * Closes the given database and then the helper itself, but only when a database is passed;
	 * with null it does nothing.
	 */
	public synchronized void close(SQLiteDatabase db) {
		if(db != null){
			db.close();
			super.close();
		}
	}
}
