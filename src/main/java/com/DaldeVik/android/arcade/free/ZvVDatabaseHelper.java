/*
 * Creates the SQLite database with tables for users, per-level scores and default high-score
 * entries, and seeds ten default entries. SQLiteOpenHelper calls onCreate only when the database
 * does not yet exist, so the seed runs once; onUpgrade does nothing, so raising databaseVersion
 * leaves the tables unchanged.
 */
package com.DaldeVik.android.arcade.free;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ZvVDatabaseHelper extends SQLiteOpenHelper {

	private static String databaseName = "ZvVData";
	private static int databaseVersion = 1;

	public ZvVDatabaseHelper(Context context) {
		super(context,databaseName,null,databaseVersion);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		//Create the user table
		db.execSQL("CREATE TABLE users(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE ON CONFLICT IGNORE, level INTEGER, hard INTEGER, speed INTEGER)");
		db.execSQL("CREATE TABLE scores(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, level INTEGER, score INTEGER)");
		db.execSQL("CREATE TABLE defScore(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, score INTEGER)");
		//Insert 10 values into it
		db.execSQL("INSERT INTO defScore (name,score) VALUES('AAA','15000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('BBB','12000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('CCC','10000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('DDD','8000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('EEE','6000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('FFF','5000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('GGG','4000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('HHH','3000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('III','2000000')");
		db.execSQL("INSERT INTO defScore (name,score) VALUES('JJJ','1000000')");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
