/*
 * Inserts Record rows and answers totals, averages, extremes and counts over their duration and
 * date columns. Inserts and full reads go through an ORMLite Dao, which getRecordDao fetches once
 * and keeps in the dao field. The statistics methods skip that Dao and run raw SQL on the table
 * named record, using the readable database inherited from BaseDao. Each insert and query method
 * calls getRecordDao first, so the cache is filled by whichever runs first. Failures are caught,
 * printed to standard output and turned into a default result: 0 for the statistics, null for
 * getAllRecord.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean.Record;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;

public class RecordDao extends BaseDao {

	/**
	 * Tag passed to DebugLog for the statistics log lines.
	 */
	private static final String TAG = "RecordDao";


	/**
	 * Cached Dao, filled lazily by getRecordDao; null until the first successful fetch.
	 */
	private Dao<Record, Long> dao = null;

	/**
	 * Inserts one row through the Dao; an SQLException is printed but not rethrown, so the caller
	 * cannot tell whether the insert happened.
	 */
	public void addRecord(Record user) {
		try {
			dao = getRecordDao();
			dao.create(user);
		} catch (SQLException e) {
			// Renders the stack trace into a string (autoflushing PrintWriter) so it prints as one
			// "报错:" line.
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
		}
	}

	/**
	 * Returns every stored row, or null when the query throws an SQLException.
	 */
	public List<Record> getAllRecord() {
		List<Record> result = null;
		try {
			dao = getRecordDao();
			result = dao.queryForAll();
		} catch (SQLException e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
		}
		return result;
	}

	public RecordDao(Context context) {
		super(context);
	}

	/**
	 * Averages duration over all rows; the value is read with getInt, so the caller gets an int,
	 * and 0 if the query fails or yields no row.
	 */
	public int getAvgDuration() {
		int result = 0;
		try {
			dao = getRecordDao();
			// The table name is written out here, so it must match the table that Record maps to.
			String sql = "select avg(duration) from record";
			Cursor cursor = getReadableDatabase().rawQuery(sql, null);
			// An aggregate without GROUP BY yields exactly one row, so the do-while body runs once
			// and result holds that single value.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DebugLog.log(TAG, "平均时间=" + result);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same one-row read as getAvgDuration, but with max(duration) over all rows.
	 */
	public int getLongestDuration() {
		int result = 0;
		try {
			dao = getRecordDao();
			String sql = "select max(duration) from record";
			Cursor cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DebugLog.log(TAG, "最长时间=" + result);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the cached Dao, asking the inherited getDao only while the cache is empty; on
	 * SQLException it returns null and leaves the cache empty, so the next call tries again.
	 */
	public Dao<Record, Long> getRecordDao() {
		if (dao == null) {
			try {
				dao = getDao(Record.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dao;
	}

	/**
	 * Same one-row read as the other statistics, but with min(duration).
	 */
	public int getShortestDuration() {
		int result = 0;
		try {
			dao = getRecordDao();
			String sql = "select min(duration) from record";
			Cursor cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DebugLog.log(TAG, "最短时间=" + result);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Counts rows whose date text equals the argument exactly; the date is bound as a parameter,
	 * not pasted into the SQL.
	 */
	public int getTimesByDate(String date) {
		int result = 0;
		try {
			dao = getRecordDao();
			String sql = "select count(*) from record where date=?";
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { date });

			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sums duration for rows whose date equals the argument exactly; defaults to 0 as in the other
	 * statistics.
	 */
	public int getTotalByDate(String date) {
		int result = 0;
		try {
			dao = getRecordDao();
			String sql = "select sum(duration) from record where date=?";
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { date });

			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DebugLog.log(TAG, "日期=" + date + "总时间=" + result);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Counts distinct date values, so several rows on one date add only 1.
	 */
	public int getTotalDay() {
		int result = 0;
		try {
			dao = getRecordDao();
			String sql = "select count(distinct date) from record";
			Cursor cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DebugLog.log(TAG, "总天数=" + result);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sums duration over all rows.
	 */
	public int getTotalDuration() {
		int result = 0;
		try {
			dao = getRecordDao();
			String sql = "select sum(duration) from record";
			Cursor cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DebugLog.log(TAG, "总时间=" + result);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a "year-MM" prefix with the current year, zero-padding months 1 to 9, e.g. 3 ->
	 * "-03". LIKE then matches every date that starts with it.
	 */
	public int getTotalDurationByMonth(int month) {
		// The year always comes from the device clock's current year; the month argument is not
		// range-checked, so 0 gives "-00" and no rows match.
		String date = Calendar.getInstance().get(Calendar.YEAR) + "-";
		// Example: month 3 gives "Y-03" and pattern "Y-03%", while month 12 gives "Y-12".
		if (month < 10) {
			date = date + "0" + month;
		} else {
			date = date + month;
		}
		int result = 0;
		try {
			dao = getRecordDao();
			SQLiteDatabase db = getReadableDatabase();
			String sql = "select sum(duration) from record where date like ?";
			// The trailing % makes LIKE a prefix match, so any day text after "Y-MM" matches.
			Cursor cursor = db.rawQuery(sql, new String[] { date + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			DebugLog.log(TAG, "日期=" + date + "总时间=" + result + " sql=" + sql);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter, true));
			System.out.println("报错:" + stringWriter.toString());
			e.printStackTrace();
		}
		return result;
	}

}
