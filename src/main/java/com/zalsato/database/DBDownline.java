/*
 * Keeps a local SQLite table of downline rows, each holding a code, a name and a balance as text,
 * and hands them back as Downline objects. Callers reach the shared helper through getInstance,
 * add rows with insertDownline, prune with deleteAllDownline or deleteDuplicatesDownline, and read
 * everything back through getAllDownline with the highest id first.
 */
package com.zalsato.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBDownline extends SQLiteOpenHelper{
	
	
	/**
	 * Raising this above the value stored on the device makes the framework run onUpgrade on the
	 * next open.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_NAME = "db_downline";

	private static final String DOWNLINE_TABLE = "downlinetable";
	private static final String DOWNLINE_ID = "downlineId";
	private static final String DOWNLINE_KODE = "downlineKode";
	private static final String DOWNLINE_NAMA = "downlineNama";
	private static final String DOWNLINE_SALDO = "downlineSaldo";

	
	
	/**
	 * downlineId is INTEGER PRIMARY KEY, so SQLite fills it from the row id when an insert leaves
	 * it out, as insertDownline does.
	 */
	private static final String CREATE_DOWNLINE_TABLE = "CREATE TABLE "
			+ DOWNLINE_TABLE + "("+ DOWNLINE_ID +" INTEGER PRIMARY KEY,"
			+ DOWNLINE_KODE + " TEXT ," 
			+ DOWNLINE_NAMA + " TEXT,"
			+ DOWNLINE_SALDO + " TEXT)";

	
	
	
	public DBDownline(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	private static DBDownline mInstance = null;
	
	/**
	 * Built on the application context so the shared helper does not hold on to an activity;
	 * synchronized so two threads cannot each create one.
	 */
	public static synchronized DBDownline getInstance(Context ctx) {
		if(mInstance == null){
			mInstance = new DBDownline(ctx.getApplicationContext());
		}
		
		return mInstance;
	}

	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DOWNLINE_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// The table is rebuilt on any version change, so existing rows are lost rather than
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLINE_TABLE);
		
	
		
		onCreate(db);
		
	}
	
	
	public void insertDownline(String kode, String nama, String saldo){
		String insertQuery = "INSERT INTO "+DOWNLINE_TABLE+" ("+DOWNLINE_KODE+","+DOWNLINE_NAMA+","+DOWNLINE_SALDO+") VALUES (?, ?, ?)";
		SQLiteDatabase db = DBDownline.this.getWritableDatabase();
		// values are bound as text, null is stored as "null"
		db.execSQL(insertQuery, new Object[]{String.valueOf(kode), String.valueOf(nama), String.valueOf(saldo)});
	}

	public void deleteAllDownline(){
		String clearQuery = "DELETE FROM "+DOWNLINE_TABLE;
		SQLiteDatabase db = DBDownline.this.getWritableDatabase();
		db.execSQL(clearQuery);
	}

	public void deleteDuplicatesDownline(){
		// For each code keeps the row with the lowest rowid and deletes the rest; rowids 1, 2, 3
		// with codes A, A, B leave rows 1 and 3.
		String deleteQuery = "delete from "+DOWNLINE_TABLE+" WHERE rowid not in (SELECT MIN( rowid ) FROM "+DOWNLINE_TABLE+" GROUP BY "+DOWNLINE_KODE+")";
		SQLiteDatabase db = DBDownline.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}




public List<Downline> getAllDownline(){
List<Downline> downlineList = new ArrayList<Downline>();
	 String selectQuery = "SELECT * FROM " + DOWNLINE_TABLE +" ORDER BY "+DOWNLINE_ID+" DESC ";
	 
	 SQLiteDatabase db = DBDownline.this.getReadableDatabase();
	 Cursor cursor = db.rawQuery(selectQuery, null);
	 
	 if(cursor.moveToFirst()){
		 do{
			// The integer id comes back as decimal text and is parsed back into an int; it cannot
			// be NULL because it is the primary key.
			Downline downline = new Downline(Integer.parseInt(cursor.getString(cursor.getColumnIndex(DOWNLINE_ID))),
					cursor.getString(cursor.getColumnIndex(DOWNLINE_KODE)),
					cursor.getString(cursor.getColumnIndex(DOWNLINE_NAMA)),
					cursor.getString(cursor.getColumnIndex(DOWNLINE_SALDO)));


			downlineList.add(downline);
			 
		 }while(cursor.moveToNext());
	 }
	 
	 cursor.close();
	 
	 return downlineList;
 }
	
}
