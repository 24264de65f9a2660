/*
 * Opens userinfo.db at version 2 and defines three tables: lifo for offering records, plus
 * xiuxingjilu and chanyu. On the first getReadableDatabase or getWritableDatabase call,
 * SQLiteOpenHelper runs onCreate if the file has no schema yet, or onUpgrade if its stored version
 * is below 2.
 */
package oms.mmc.xiuxingzhe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 建立用户信息数据库，存储个人信息，和各个佛祖的修行记录
 *
 */
public class UserInfoDatabaseHelper extends SQLiteOpenHelper {
	
	private static String databaseName = "userinfo.db";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases whose stored version is
	 * lower.
	 */
	private static int databaseVersion = 2;
	
	public UserInfoDatabaseHelper(Context context) {
		this(context, databaseName, null, databaseVersion);
	}

	public UserInfoDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,int version){	
		super(context,databaseName,factory,version);
	}
	
	/**
	 * The lifo column order fixes the indexes LiFoDao reads: foxiang at 2, flower through request
	 * at 3 to 6, and the time and limit pairs at 7 to 12.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//创建离佛表
		String sql = "CREATE TABLE IF NOT EXISTS lifo"
			+"(_id integer primary key autoincrement,"
			+ "username text,"//用户名
			+ "foxiang integer,"//哪个佛祖
			+ "flower integer,"//送花
			+ "xiang integer,"//上香
			+ "fruit integer,"//供果
			+ "request integer,"//请求状态
			+ "flower_time varchar(30),"//送花的时间
			+ "flower_limi varchar(30),"//送花的时限
			+ "xiang_time varchar(30),"//上香的时间
			+ "xiang_limi varchar(30),"//上香的时限
			+ "fruit_time varchar(30),"//供果的时间
			+ "fruit_limi varchar(30))";//供果的时限

		db.execSQL(sql);
		
		//创建修行记录表
		sql = "CREATE TABLE IF NOT EXISTS xiuxingjilu"
				+"(_id integer primary key autoincrement,"
				+ "username text,"
				+ "time text,"
				+ "content text,"
				+ "type integer,"
				+ "upload integer,"
				+ "path text,"
				+ "webid integer)";
				
		db.execSQL(sql);
		
		//创建禅与表
		sql = "CREATE TABLE IF NOT EXISTS chanyu"
				+"(_id integer primary key autoincrement,"
				+ "username text,"
				+ "time text,"
				+ "content text,"
				+ "path text,"
				+ "url text,"
				+ "webid integer)";
		db.execSQL(sql);
    }
	
	/**
	 * Runs the same six ALTER statements whatever oldVersion and newVersion are, appending the
	 * time and limit columns after lifo's existing columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//想lifo表当中添加六个字段
		String sql = "alter table lifo add flower_time varchar(30)";
		db.execSQL(sql);
		
		sql = "alter table lifo add flower_limi varchar(30)";
		db.execSQL(sql);
		
		sql = "alter table lifo add xiang_time varchar(30)";
		db.execSQL(sql);
		
		sql = "alter table lifo add xiang_limi varchar(30)";
		db.execSQL(sql);
		
		sql = "alter table lifo add fruit_time varchar(30)";
		db.execSQL(sql);
		
		sql = "alter table lifo add fruit_limi varchar(30)";
		db.execSQL(sql);
	}

}
