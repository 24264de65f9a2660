/*
 * Declares music.db at schema version 2 with the tables MusicDao uses. songjing holds songs with a
 * url, a path and a download flag. zaowanke has a type column, and local, download and
 * download_temp share its layout without type. getInstance hands out one shared helper. An upgrade
 * adds the four track tables if they are missing and drops nothing, so existing rows survive.
 */
package oms.mmc.xiuxingzhe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDbHelper extends SQLiteOpenHelper{

    
    private static String dbName = "music.db";
    
    /**
     * Raising this number makes onUpgrade run on devices that already have the database.
     */
    private static int version = 2;
    
    public static MusicDbHelper instance;

    public MusicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }
    
    public static MusicDbHelper getInstance(Context context){
        if(instance==null){
            instance = new MusicDbHelper(context,dbName,null,version);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS songjing(_id integer primary key autoincrement,name varchar(128),type integer,isdown integer,url text,path text,collection integer)");
        // music_id has no declared type, so SQLite stores each value in the form it was given.
        // file_size is text, which MusicDao parses back to an integer.
        db.execSQL("create table IF NOT EXISTS zaowanke(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60),type integer)");
        db.execSQL("create table IF NOT EXISTS local(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60))");
        db.execSQL("create table IF NOT EXISTS download(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60))");
        db.execSQL("create table IF NOT EXISTS download_temp(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60))");
    }

    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Unlike onCreate, this does not create songjing. Every statement uses IF NOT EXISTS, so
        // running the upgrade on a database that already has these tables changes nothing.
        db.execSQL("create table IF NOT EXISTS zaowanke(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60),type integer)");
        db.execSQL("create table IF NOT EXISTS local(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60))");
        db.execSQL("create table IF NOT EXISTS download(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60))");
        db.execSQL("create table IF NOT EXISTS download_temp(_id integer primary key autoincrement,music_id,name varchar(128),music_url text,lrc_url text,music_path text,lrc_path text,file_size varchar(60))");
    }

}
