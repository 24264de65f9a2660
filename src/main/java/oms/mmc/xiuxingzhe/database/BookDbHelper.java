/*
 * Defines the book.db schema: markbook holds bookmarks keyed by book path, and book holds the book
 * list with its download flag and reading progress. One helper is shared through getInstance. An
 * upgrade from any older version drops both tables and recreates them, which discards stored books
 * and bookmarks.
 */
package oms.mmc.xiuxingzhe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * book表存放书目，markbook表存放书签
 */
public class BookDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run, which erases both tables.
	 */
	private static int version = 1;
	
	private static String dbName = "book.db";
	
	private static BookDbHelper instance;

	public BookDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public static BookDbHelper getInstance(Context context){
		if(instance == null){
			instance = new BookDbHelper(context,dbName,null,version);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// begin defaults to 0 when an insert leaves it out.
		db.execSQL("CREATE TABLE IF NOT EXISTS markbook(markBookID integer primary key autoincrement,path text,begin int not null default 0,word text,time text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS book(bookID integer primary key autoincrement,name text,path text,url text,type integer,isdown integer,now integer,ready text)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS markbook");
		db.execSQL("DROP TABLE IF EXISTS book");
		this.onCreate(db);
	}

}
