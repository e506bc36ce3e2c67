/*
 * Stores info rows of tgl, tag, tv and banner in their own SQLite file and returns them as Info
 * objects, highest id first. Inserts and updates bind text values, and rows are pruned in three
 * ways: by id, by duplicate tv, and by age through deleteOldInfo. getInfoId maps a tv value back
 * to its row id, and the helper is shared through getInstance and rebuilt whenever the version
 * rises.
 */
package com.zalsato.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsato.utils.Info;

import java.util.ArrayList;
import java.util.List;

public class DBInfo extends SQLiteOpenHelper{
	
	
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "db_info";

	private static final String INFO_TABLE = "infotable";
	private static final String INFO_ID = "infoId";
	private static final String INFO_TGL = "infoTgl";
	private static final String INFO_TAG = "infoTag";
	private static final String INFO_TV = "infoTv";
	private static final String INFO_BANNER = "infoBanner";
	
	/**
	 * infoTgl is NOT NULL UNIQUE, so inserting a tgl that is already present makes execSQL throw
	 * rather than add a row.
	 */
	private static final String CREATE_INFO_TABLE = "CREATE TABLE "
			+ INFO_TABLE + "("+ INFO_ID +" INTEGER PRIMARY KEY,"
			+ INFO_TGL + " TEXT NOT NULL  UNIQUE,"
			+ INFO_TAG + " TEXT," 
			+ INFO_TV + " TEXT,"
			+ INFO_BANNER + " TEXT)";

	
	
	
	public DBInfo(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	private static DBInfo mInstance = null;
	
	public static synchronized DBInfo getInstance(Context ctx) {
		if(mInstance == null){
			mInstance = new DBInfo(ctx.getApplicationContext());
		}
		
		return mInstance;
	}

	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_INFO_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + INFO_TABLE);

		onCreate(db);
		
	}
	
	
	public void insertInfo(String tgl, String tag, String tv, String banner){
		String insertQuery = "INSERT INTO "+INFO_TABLE+" ("+INFO_TGL+","+INFO_TAG+","+INFO_TV+","+INFO_BANNER+") VALUES (?, ?, ?, ?)";
		SQLiteDatabase db = DBInfo.this.getWritableDatabase();
		// values are bound as text, null is stored as "null"
		db.execSQL(insertQuery, new Object[]{String.valueOf(tgl), String.valueOf(tag), String.valueOf(tv), String.valueOf(banner)});
	}

	public void updateInfo(int id, String tgl, String tag, String tv, String banner){
		String updateQuery = "UPDATE "+INFO_TABLE+" SET "+INFO_TGL+"= ?, "+INFO_TAG+"= ?, "+INFO_TV+"= ?, "+INFO_BANNER+"= ? WHERE "+INFO_ID+" ="+id;
		SQLiteDatabase db = DBInfo.this.getWritableDatabase();
		db.execSQL(updateQuery, new Object[]{String.valueOf(tgl), String.valueOf(tag), String.valueOf(tv), String.valueOf(banner)});
	}

	/**
	 * A LIMIT of -1 means no limit in SQLite, so the subquery returns every id after the five
	 * highest: ids 1 to 8 delete 1, 2 and 3, and a table with five rows or fewer loses nothing.
	 */
	public void deleteOldInfo(){
		// keeps only the five newest rows
		String deleteQuery = "DELETE FROM "+INFO_TABLE+" WHERE infoId IN (SELECT infoId FROM infotable ORDER BY infoId DESC LIMIT -1 OFFSET 5)";
		SQLiteDatabase db = DBInfo.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public void deleteInfo(int id){
		String deleteQuery = "DELETE FROM "+INFO_TABLE+" WHERE "+INFO_ID+"="+id;
		SQLiteDatabase db = DBInfo.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public void deleteAllInfo(){
		String deleteQuery = "DELETE FROM "+INFO_TABLE;
		SQLiteDatabase db = DBInfo.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}

	public void deleteDuplicatesInfo(){
		// Duplicates here are judged by tv, not tgl: for each tv, only the row with the smallest
		// rowid is kept.
		String deleteQuery = "delete from "+INFO_TABLE+" WHERE rowid not in (SELECT MIN( rowid ) FROM "+INFO_TABLE+" GROUP BY "+INFO_TV+")";
		SQLiteDatabase db = DBInfo.this.getWritableDatabase();
		db.execSQL(deleteQuery);
	}
	
	
	public List<Info> getAllInfo(){
List<Info> infoList = new ArrayList<Info>();
	 String selectQuery = "SELECT * FROM " + INFO_TABLE +" ORDER BY "+INFO_ID+" DESC ";
	 
	SQLiteDatabase db = DBInfo.this.getReadableDatabase();
	 Cursor cursor = db.rawQuery(selectQuery, null);
	 
	 if(cursor.moveToFirst()){
		 do{
			// Columns are found by name, so the mapping does not depend on column positions in
			// SELECT *; arguments go in the order id, tgl, tag, tv, banner.
			Info info = new Info(Integer.parseInt(cursor.getString(cursor.getColumnIndex(INFO_ID))),
					cursor.getString(cursor.getColumnIndex(INFO_TGL)),
					cursor.getString(cursor.getColumnIndex(INFO_TAG)),
					cursor.getString(cursor.getColumnIndex(INFO_TV)),
					cursor.getString(cursor.getColumnIndex(INFO_BANNER)));

			infoList.add(info);
			 
		 }while(cursor.moveToNext());
	 }
	 
	 cursor.close();
	 return infoList;
 }
	
	public int getInfoId(String tv){
	SQLiteDatabase db = DBInfo.this.getWritableDatabase();
		// -1 is the not-found result; when several rows share a tv, whichever row SQLite returns
		// first supplies the id.
		int id = -1;
		Cursor cursor = db.rawQuery("SELECT * FROM "+INFO_TABLE+" WHERE "+INFO_TV+"=?",new String[]{tv});

		if (cursor.moveToFirst()){
			id = cursor.getInt(cursor.getColumnIndex(INFO_ID));
		}
		cursor.close();
		db.close();
		return id;
	}


}
