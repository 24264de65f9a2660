/*
 * Stores custom reminders in an SQLite database reached through one helper that every repository
 * instance shares; each method obtains the writable database through db(). A reminder is inserted
 * first to get its generated id, and that id is then written into each of its calendar-day rows,
 * which is the only link between the two tables. Reads go the other way: queryScheduleIds or
 * getScheduleTags find ids for a day or a month, and getSchedule or getAllSchedules load the
 * reminder rows.
 */
package oms.mmc.xiuxingzhe.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.bean.ScheduleDateTag;
import oms.mmc.xiuxingzhe.bean.ScheduleVo;

/**
 * Custom reminders: table schedule holds one row per reminder, table scheduletagdate one row per
 * day it shows on the calendar.
 */
public class ScheduleRepository {

	/**
	 * A singleton, so all repositories share one helper and its open database. It holds the
	 * application context rather than whichever context first reached it.
	 */
	private static class ScheduleDbHelper extends SQLiteOpenHelper {
		private static ScheduleDbHelper instance;

		private ScheduleDbHelper(Context context) {
			super(context, "schedule.db", null, 1);
		}

		static synchronized ScheduleDbHelper getInstance(Context context) {
			if (instance == null) {
				instance = new ScheduleDbHelper(context.getApplicationContext());
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets both statements run safely on a database that already has the
			// tables. Day rows point to schedule only through scheduleID, with no foreign key, so
			// nothing removes them automatically.
			db.execSQL("CREATE TABLE IF NOT EXISTS schedule(scheduleID integer primary key autoincrement,scheduleTypeID text,remindID integer,scheduleDate text,time text,scheduleContent text,alartime integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS scheduletagdate(tagID integer primary key autoincrement,year integer,month integer,day integer,scheduleID integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final Context context;

	/**
	 * The database opens on first use, so this may be built before the context is attached.
	 */
	public ScheduleRepository(Context context) {
		this.context = context;
	}

	private SQLiteDatabase db() {
		return ScheduleDbHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * Looks columns up by name, so it works with any query that returns these seven columns. The
	 * cursor must already be positioned on a row.
	 */
	private static ScheduleVo readSchedule(Cursor cursor) {
		ScheduleVo vo = new ScheduleVo();
		vo.setScheduleID(cursor.getInt(cursor.getColumnIndex("scheduleID")));
		vo.setScheduleTypeID(cursor.getString(cursor.getColumnIndex("scheduleTypeID")));
		vo.setRemindID(cursor.getInt(cursor.getColumnIndex("remindID")));
		vo.setScheduleDate(cursor.getString(cursor.getColumnIndex("scheduleDate")));
		vo.setTime(cursor.getString(cursor.getColumnIndex("time")));
		vo.setScheduleContent(cursor.getString(cursor.getColumnIndex("scheduleContent")));
		vo.setAlartime(cursor.getLong(cursor.getColumnIndex("alartime")));
		return vo;
	}

	/**
	 * scheduleID is left out, so insert lets autoincrement assign it and update never changes the
	 * key.
	 */
	private static ContentValues toValues(ScheduleVo vo) {
		ContentValues values = new ContentValues();
		values.put("scheduleTypeID", vo.getScheduleTypeID());
		values.put("remindID", vo.getRemindID());
		values.put("scheduleDate", vo.getScheduleDate());
		values.put("time", vo.getTime());
		values.put("scheduleContent", vo.getScheduleContent());
		values.put("alartime", vo.getAlartime());
		return values;
	}

	public ArrayList<ScheduleVo> getAllSchedules() {
		ArrayList<ScheduleVo> list = new ArrayList<ScheduleVo>();
		Cursor cursor = db().query("schedule", null, null, null, null, null, "scheduleID");
		while (cursor.moveToNext()) {
			list.add(readSchedule(cursor));
		}
		cursor.close();
		return list;
	}

	/** Returns the new row id, which becomes the schedule id. */
	public int insertSchedule(ScheduleVo vo) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and the cast keeps that
		// value as -1.
		return (int) db().insert("schedule", null, toValues(vo));
	}

	public void updateSchedule(ScheduleVo vo) {
		// Matches on the id already held in vo. When no row has that id, nothing changes and no
		// error is raised.
		db().update("schedule", toValues(vo), "scheduleID=?", new String[] { String.valueOf(vo.getScheduleID()) });
	}

	/** Deletes the schedule and its calendar days. */
	public void deleteSchedule(int scheduleId) {
		db().delete("schedule", "scheduleID=?", new String[] { String.valueOf(scheduleId) });
		deleteDateTags(scheduleId);
	}

	/** Returns null when no schedule has this id. */
	public ScheduleVo getSchedule(Context context, int scheduleId) {
		ScheduleVo vo = null;
		Cursor cursor = db().query("schedule", null, "scheduleID=?", new String[] { String.valueOf(scheduleId) }, null, null, null);
		if (cursor.moveToFirst()) {
			vo = readSchedule(cursor);
		}
		cursor.close();
		return vo;
	}

	/** Ids of the schedules shown on one day (month 1-12), empty when there are none. */
	public String[] queryScheduleIds(int year, int month, int day) {
		// The distinct query returns each schedule once, even if it has several tag rows on the
		// same day. Ids come back as strings in ascending numeric order.
		Cursor cursor = db().query(true, "scheduletagdate", new String[] { "scheduleID" }, "year=? and month=? and day=?",
				new String[] { String.valueOf(year), String.valueOf(month), String.valueOf(day) }, null, null, "scheduleID", null);
		List<String> ids = new ArrayList<String>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids.toArray(new String[ids.size()]);
	}

	/** The calendar days of one month (1-12) that carry a schedule. */
	public ArrayList<ScheduleDateTag> getScheduleTags(int year, int month) {
		ArrayList<ScheduleDateTag> tags = new ArrayList<ScheduleDateTag>();
		// Not distinct: a day appears once for each schedule on it. The column order here fixes
		// the indices 0 to 3 read below.
		Cursor cursor = db().query("scheduletagdate", new String[] { "year", "month", "day", "scheduleID" }, "year=? and month=?",
				new String[] { String.valueOf(year), String.valueOf(month) }, null, null, null);
		while (cursor.moveToNext()) {
			ScheduleDateTag tag = new ScheduleDateTag();
			tag.setYear(cursor.getInt(0));
			tag.setMonth(cursor.getInt(1));
			tag.setDay(cursor.getInt(2));
			tag.setScheduleID(cursor.getInt(3));
			tags.add(tag);
		}
		cursor.close();
		return tags;
	}

	/** Inserts all tags in one transaction; a daily schedule brings thousands. */
	public void insertDateTags(ArrayList<ScheduleDateTag> tags) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// A single ContentValues is reused, and each tag overwrites the same four keys, so no
			// value carries over from one row to the next.
			ContentValues values = new ContentValues();
			for (ScheduleDateTag tag : tags) {
				values.put("year", tag.getYear());
				values.put("month", tag.getMonth());
				values.put("day", tag.getDay());
				values.put("scheduleID", tag.getScheduleID());
				db.insert("scheduletagdate", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			// If an insert throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back the whole batch. An empty list commits nothing.
			db.endTransaction();
		}
	}

	public void deleteDateTags(int scheduleId) {
		// Removes every calendar day of the schedule. deleteSchedule calls it after removing the
		// schedule row.
		db().delete("scheduletagdate", "scheduleID=?", new String[] { String.valueOf(scheduleId) });
	}
}
