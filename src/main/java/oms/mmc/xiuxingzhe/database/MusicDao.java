/*
 * Reads and writes the tables of music.db for song and track records. Every query and write is
 * issued while holding one shared lock object, though cursors are read after the lock is released.
 * Most writes close the database right after, and the next call reopens it through the helper;
 * insertRows leaves it open. The zaowanke, local, download and download_temp tables share their
 * first eight columns, so the Mp3Vo readers map cursor positions 1 to 7 the same way for each.
 * getLocalSongs reads songjing by its own layout, and the query methods return open cursors that
 * the caller must close.
 */
package oms.mmc.xiuxingzhe.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.bean.Mp3Vo;

public class MusicDao {
    
    public static MusicDao instance;
    
    /**
     * Static and assigned in the constructor, so it is set when the singleton is first built.
     */
    private static MusicDbHelper dbHelper;
    
    /**
     * A zero-length array that serves only as the monitor for every synchronized block in this
     * class, getInstance included.
     */
    private static volatile int[] lock = new int[0];
    
    private MusicDao(Context context) {
        dbHelper = MusicDbHelper.getInstance(context);
    }
    
    /**
     * Only the first call's context reaches MusicDbHelper.
     */
    public static MusicDao getInstance(Context context){
        synchronized (lock) {
            if(instance==null){
                instance = new MusicDao(context);
            }
        }
        return instance;
    }
    public void insertRow(String table,ContentValues values){
            synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert(table, null, values);
            db.close();
        }
    }
    /**
     * Pass -1 as type to leave the type column out, as local, download and download_temp need
     * because they have no type column. Any other value is stored, e.g. type 2 for a zaowanke row.
     */
    public void saveMusic(String table,Mp3Vo vo,int type){
        ContentValues values = new ContentValues();
        values.put("music_id", vo.getMusicId());
        values.put("name", vo.getName());
        values.put("music_url", vo.getMusicUrl());
        values.put("lrc_url", vo.getLrcUrl());
        values.put("music_path", vo.getMusicPath());
        values.put("lrc_path", vo.getLrcPath());
        values.put("file_size", vo.getSize());
        if(type!=-1){
            values.put("type", type);
        }
        insertRow(table, values);
    }

    public Cursor queryTable(String table){
    	synchronized (lock) {
			// The lock covers only issuing the query; the caller reads the rows after the lock is
			// released.
			return dbHelper.getReadableDatabase().query(table, null, null, null, null, null, null);
		}
    }
    public Cursor queryByName(String table,String name) {
    	synchronized (lock) {
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
        	return db.query(table, null, "name=?",new String[]{name}, null, null, null);
		}
    }
    
    public Cursor queryByMusicId(String table,String musicId) {
    	synchronized (lock) {
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
        	return db.query(table, null, "music_id=?",new String[]{musicId}, null, null, null);
		}
    }
    
    public Cursor queryByMusicIdAndType(String musicId,int type){
    	synchronized (lock) {
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
        	// Always queries zaowanke, whatever table the other methods are given.
        	return db.query("zaowanke", null, "music_id=? and type=?",new String[]{musicId,String.valueOf(type)}, null, null, null);
		}
    }
    
    public Cursor queryByType(int type){
    	synchronized (lock) {
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
        	return db.query("zaowanke", null, "type=?",
        	        new String[]{String.valueOf(type)}, null, null, null);
		}
    }
    
    public Mp3Vo getMusic(String table,String name){
        Cursor cursor = queryByName(table, name);
        Mp3Vo vo = new Mp3Vo();
        // When no row matches, an empty Mp3Vo is returned rather than null; only the first
        // matching row is read.
        if(cursor.moveToFirst()){
            vo.setMusicId(cursor.getString(1));
            vo.setName(cursor.getString(2));
            vo.setMusicUrl(cursor.getString(3));
            vo.setLrcUrl(cursor.getString(4));
            vo.setMusicPath(cursor.getString(5));
            vo.setLrcPath(cursor.getString(6));
            // file_size is stored as text and parsed with Integer.valueOf, so a null or
            // non-numeric value throws NumberFormatException.
            vo.setSize(Integer.valueOf(cursor.getString(7)));
        }
        cursor.close();
        return vo;
    }
    /**
     * Reads the zaowanke rows of one type, including column 8 (type), which the other three
     * eight-column tables do not have.
     */
    public ArrayList<Mp3Vo> getMusicByType(int type){
        ArrayList<Mp3Vo> vos = new ArrayList<Mp3Vo>();
        Cursor cursor = queryByType(type);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Mp3Vo vo = new Mp3Vo();
            vo.setMusicId(cursor.getString(1));
            vo.setName(cursor.getString(2));
            vo.setMusicUrl(cursor.getString(3));
            vo.setLrcUrl(cursor.getString(4));
            vo.setMusicPath(cursor.getString(5));
            vo.setLrcPath(cursor.getString(6));
            vo.setSize(Integer.valueOf(cursor.getString(7)));
            vo.setType(cursor.getInt(8));
            vos.add(vo);
            cursor.moveToNext();
        }
        cursor.close();
        return vos;
        
    }
    /**
     * Works on any of the four tables that share the eight-column layout; type is not read.
     */
    public ArrayList<Mp3Vo> getMusicList(String table){
        ArrayList<Mp3Vo> vos = new ArrayList<Mp3Vo>();
        Cursor cursor = queryTable(table);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Mp3Vo vo = new Mp3Vo();
            vo.setMusicId(cursor.getString(1));
            vo.setName(cursor.getString(2));
            vo.setMusicUrl(cursor.getString(3));
            vo.setLrcUrl(cursor.getString(4));
            vo.setMusicPath(cursor.getString(5));
            vo.setLrcPath(cursor.getString(6));
            vo.setSize(Integer.valueOf(cursor.getString(7)));
            vos.add(vo);
            cursor.moveToNext();
        }
        cursor.close();
        return vos;
    }
    public int updateMusicPath(String table,String id,String path){
        ContentValues values = new ContentValues();
        values.put("music_path", path);
        // Returns the number of rows whose music_id matched.
        return updateMusic(table, values, id);
    }
    public int updateMusic(String table, ContentValues values, String musicId){
    	synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
	        int res = db.update(table, values, "music_id=?",new String[]{musicId});
	        db.close();
	        return res;
		}
    }
    public void deleteMusic(String table,String musicId){
    	synchronized (lock) {
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        db.delete(table, "music_id=?", new String[]{musicId});
	        db.close();
	    }
    }
    public void deleteMusicByType(String table,String musicId,int type){
    	synchronized (lock) {
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        db.delete(table, "music_id=? and type=?", new String[]{musicId,String.valueOf(type)});
	        db.close();
	    }
    }
    /**
     * Runs the batch in one transaction while holding the lock, so a thrown insert rolls back
     * every row. Unlike the single-row writes, the database is not closed afterwards.
     */
    public void insertRows(String table, List<ContentValues> values){
    	synchronized (lock) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
	        db.beginTransaction();
	        try {
	            for(ContentValues value :values){
	                db.insert(table, null, value);
	            }
	            db.setTransactionSuccessful();
	        } finally {
	            db.endTransaction();
	        }
	    }
    }
    public ArrayList<Mp3Vo> getLocalSongs(){
        Cursor localcursor;
        synchronized (lock) {
            // songjing column positions read below: 1 name, 3 isdown, 4 url, 5 path; only rows
            // with isdown 1 are returned.
            localcursor = dbHelper.getReadableDatabase().query("songjing", null, "isdown=?", new String[]{String.valueOf(1)}, null, null, null);
        }
        ArrayList<Mp3Vo> locallist=new ArrayList<Mp3Vo>();
        localcursor.moveToFirst();
        while(!localcursor.isAfterLast()){
            Mp3Vo vo = new Mp3Vo();
            vo.setName(localcursor.getString(1));
            // songjing has no music_id column, so an id is built from the name, e.g. name "abc"
            // gives "local_abc".
            vo.setMusicId("local_"+localcursor.getString(1));
            vo.setIsDown(localcursor.getInt(3));
            vo.setMusicPath(localcursor.getString(5));
            vo.setMusicUrl(localcursor.getString(4));
            locallist.add(vo);
            localcursor.moveToNext();
        }
        localcursor.close();
        return locallist;
    }
    /**
     * Sets isdown on every songjing row with this url and returns how many rows changed.
     */
    public int setSongDownloaded(String url,int state){
        synchronized (lock) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isdown", state);
        int res = db.update("songjing", values, "url=?",new String[]{url});
        db.close();
        return res;
        }
    }
}
