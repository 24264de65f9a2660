/*
 * Reads and writes offering records in the lifo table, one row per username and foxiang pair,
 * through a UserInfoDatabaseHelper built in the constructor. saveRecord looks the pair up with
 * queryByUsernameAndFoxiang, then updates the found row or inserts a new one. loadLiFoVo and
 * getFoxiangIds read columns by position, so they depend on the column order in the helper's
 * CREATE TABLE.
 */
package oms.mmc.xiuxingzhe.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import oms.mmc.xiuxingzhe.bean.LiFoVo;

/**
 * 读写离佛表中的供奉记录
 *
 */
public class LiFoDao {
	
	public static LiFoDao instance;
	private Context context;
	private UserInfoDatabaseHelper helper;
	
	public LiFoDao(Context context){
		this.context = context;
		helper = new UserInfoDatabaseHelper(context);
	}
	
	/**
	 * The class lock means concurrent first calls get one object; the Context from the first call
	 * is kept and later ones are ignored.
	 */
	public static LiFoDao getInstance(Context context){
		synchronized (LiFoDao.class) {
			if(instance == null){
				instance = new LiFoDao(context);
			}
			return instance;
		}
	}
	
	/**
	 * 保存供奉记录
	 * @param user
	 * @param foxiang
	 * @param key
	 * @param value
	 * @return
	 */
	public int saveRecord(String user,int foxiang,String key,int value,String timek,String timev,String limek,String limev){
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Stays 0 if the cursor is null; otherwise it holds update's affected-row count, or
		// insert's new row id cast to int (-1 when insert fails).
		int result = 0;
		Cursor c = queryByUsernameAndFoxiang(user, foxiang);
		if(c != null){
			if(c.moveToFirst()){
				ContentValues cv = new ContentValues();
				cv.put(key,value);
				cv.put(timek, timev);
				cv.put(limek, limev);
				result = db.update("lifo", cv, "username=? and foxiang=?", new String[] { String.valueOf(user), String.valueOf(foxiang) });
			}else{
				Log.i("test", "insert");
				ContentValues cv = new ContentValues();
				cv.put("username", user);
				cv.put("foxiang", foxiang);
				cv.put(key, value);
				// The insert path stores only username, foxiang and key; timek and limek are
				// written only when a later call takes the update path.
				result = (int) db.insert("lifo", null, cv);
			}
			c.close();
		}
		
		return result;
	}
	
	/**
	 * 根据用户名查询记录
	 * @param user
	 * @return
	 */
	public Cursor queryByUsername(String user){
		SQLiteDatabase db = helper.getReadableDatabase();
		return db.query("lifo", null, "username=?", new String[] { String.valueOf(user) }, null, null, null);
	}
	
	/**
	 * 根据用户名和佛祖查询记录
	 * @param user
	 * @return
	 */
	public Cursor queryByUsernameAndFoxiang(String user,int foxiang){
		SQLiteDatabase db = helper.getReadableDatabase();
		// A null column list returns every column in table order, which the positional getInt and
		// getLong reads in this class rely on.
		return db.query("lifo", null, "username=? and foxiang=?", new String[] { String.valueOf(user), String.valueOf(foxiang) }, null, null, null);
	}
	
	/**
	 * 修改用户名
	 * @param user
	 * @param newUser
	 */
	public void updateUsername(String user,String newUser){
		Cursor cursor = queryByUsername(user);
		if(cursor != null){
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
		
				ContentValues values = new ContentValues();
				values.put("username", newUser);
				// Each matching row is renamed by its _id, read from column 0.
				db.update("lifo", values, "_id=?", new String[] { String.valueOf(cursor.getInt(0))});
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	/**
	 * 根据用户名和佛祖读出记录的内容
	 * @param user
	 * @param foxiang
	 * @return
	 */
	public LiFoVo loadLiFoVo(String user,int foxiang){
		Cursor cursor = queryByUsernameAndFoxiang(user, foxiang);
		
		LiFoVo vo = new LiFoVo();
		if(cursor != null){
			if(cursor.moveToFirst()){
				vo.setFoxiangPosition(foxiang);
				// Positions 3 to 12 hold flower, xiang, fruit and request, then the time and limit
				// pairs for flower, xiang and fruit; times are read as long and limits as int.
				vo.setFlowerPosition(cursor.getInt(3));
				vo.setXiangPosition(cursor.getInt(4));
				vo.setFruitPositon(cursor.getInt(5));
				vo.setRequestState(cursor.getInt(6));
				vo.setFlowerTime(cursor.getLong(7));
				vo.setFlowerLimi(cursor.getInt(8));
				vo.setXiangTime(cursor.getLong(9));
				vo.setXiangLimi(cursor.getInt(10));
				vo.setFruitTime(cursor.getLong(11));
				vo.setFruitLimi(cursor.getInt(12));
			}
			
			cursor.close();
		}

		return vo;
	}
	
	/**
	 * 根据用户名
	 * @return
	 */
	public int[] getFoxiangIds(String user){
		// Stays null only when the cursor is null; a user with no rows gets an empty array.
		int[] ids = null;
		Cursor cursor = queryByUsername(user);
		if(cursor != null){
			ids = new int[cursor.getCount()];
			SQLiteDatabase db = helper.getWritableDatabase();
	        
			int i = 0;
	        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
	        	ids[i] = cursor.getInt(2);
	        	i++;
	        }
	        
	        cursor.close();
		}
        
        return ids;
	}
}
