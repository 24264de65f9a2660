/*
 * Reads and writes the book and bookmark tables of one SQLite database. Most methods are static
 * and reach the database through getReadableDb or getWritableDb, which build the BookDao singleton
 * on first use. After that first call, the Context passed in matters only where getMarks uses it
 * for a Toast and a string resource. The instance methods queryBook, insertBook, updateBook and
 * insertBooks use the same helper directly. Book rows are read partly by fixed column position, so
 * the column order in BookDbHelper.onCreate must stay in step with the index reads here.
 */
package oms.mmc.xiuxingzhe.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.BookVo;
import oms.mmc.xiuxingzhe.bean.MarkVo;

public class BookDao {

	/**
	 * Shared instance, created lazily under the class lock in getInstance.
	 */
	private static BookDao instance;

	private BookDbHelper dbHelper;

	BookDao(Context context) {
		// Passing the application context means the shared helper never references a short-lived
		// caller context such as an Activity.
		this.dbHelper = BookDbHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * 查询本地书籍列表
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static List<BookVo> getBooksByType(Context context, int type) {
		SQLiteDatabase db = getReadableDb(context);
		Cursor dbresults;
		List<BookVo> mrLocalBooks = new ArrayList<BookVo>();
		
		// Grouping by name, path and type collapses duplicate rows into one result row per
		// combination, e.g. two rows ("A", "/a", 2) give a single BookVo. The other columns come
		// from one row of each group, and count(distinct name) is always 1 and lands in column 8
		// after the eight book columns.
		String sql = "select * ,count(distinct name) from book where type=" + type + " group by name,path,type";

		dbresults = db.rawQuery(sql, null);

		// On an empty result the cursor already reports isAfterLast, so the loop does not run and
		// an empty list is returned.
		dbresults.moveToFirst();
		while (!dbresults.isAfterLast()) {

			BookVo bookVo = new BookVo();
			// Column 0 (bookID) is not read, so no id is set on these BookVos; indices 1 to 5 are
			// name, path, url, type and isdown in table order.
			bookVo.setName(dbresults.getString(1));
			bookVo.setPath(dbresults.getString(2));
			bookVo.setUrl(dbresults.getString(3));
			bookVo.setType(dbresults.getInt(4));
			bookVo.setIsdown(dbresults.getInt(5));
			mrLocalBooks.add(bookVo);
			dbresults.moveToNext();
		}
		dbresults.close();

		return mrLocalBooks;
	}

	/**
	 * Same grouped query as getBooksByType with an extra isdown filter, and this one also copies
	 * bookID from column 0 into the BookVo id.
	 */
	public static List<BookVo> getBooksByTypeAndDown(Context context, int type,
			int isdown) {

		SQLiteDatabase db = getReadableDb(context);
		Cursor dbresults;
		List<BookVo> mrLocalBooks = new ArrayList<BookVo>();
		
		String sql = "select * ,count(distinct name) from book where type=" + type + " and isdown=" + isdown + " group by name,path,type";
		
		dbresults = db.rawQuery(sql, null);

		dbresults.moveToFirst();
		while (!dbresults.isAfterLast()) {

			BookVo bookVo = new BookVo();
			bookVo.setId(dbresults.getInt(0));
			bookVo.setName(dbresults.getString(1));
			bookVo.setPath(dbresults.getString(2));
			bookVo.setUrl(dbresults.getString(3));
			bookVo.setType(dbresults.getInt(4));
			bookVo.setIsdown(dbresults.getInt(5));
			mrLocalBooks.add(bookVo);
			dbresults.moveToNext();
		}
		dbresults.close();

		return mrLocalBooks;

	}

	public static List<HashMap<String, String>> getBookMaps(Context context,
			int type, int isdown) {

		SQLiteDatabase db = getReadableDb(context);
		Cursor dbresults;
		List<HashMap<String, String>> mrLocalBooks = new ArrayList<HashMap<String, String>>();
		String[] columns = new String[] { "bookID", "name", "path", "type" };
		String sql = "select * ,count(distinct name) from book where type=" + type + " and isdown=" + isdown + " group by name,path,type";

		// type为0时不按类型筛选
		if (type == 0) {
			sql = "select * ,count(distinct name) from book where isdown=" + isdown + " group by name,path,type";
		}

		dbresults = db.rawQuery(sql, null);

		dbresults.moveToFirst();
		while (!dbresults.isAfterLast()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Columns are looked up by name rather than position, and getString returns integer
			// columns as decimal text, e.g. type 3 becomes "3". bookID is stored under the map key
			// "id".
			map.put("name", dbresults.getString(dbresults.getColumnIndex("name")));
			map.put("path", dbresults.getString(dbresults.getColumnIndex("path")));
			map.put("id", dbresults.getString(dbresults.getColumnIndex("bookID")));
			map.put("type", dbresults.getString(dbresults.getColumnIndex("type")));
			mrLocalBooks.add(map);
			dbresults.moveToNext();
		}
		dbresults.close();
		return mrLocalBooks;
		
	}

	public static BookDao getInstance(Context context) {
		// Locking on the class keeps two first callers from building two instances; only the first
		// call's context is used.
		synchronized (BookDao.class) {
			if (instance == null) {
				instance = new BookDao(context);
			}
			return instance;
		}

	}

	/**
	 * 查询path为path的书籍书签，没有书签时提示并返回null
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static ArrayList<MarkVo> getMarks(Context context, String path) {
		SQLiteDatabase db = getReadableDb(context);

		Cursor localcursor = db.query("markbook", null, "path=?",
				new String[] { String.valueOf(path) }, null, null, null);
		Integer num = localcursor.getCount();
		// With no matching bookmark a short Toast is shown and null, not an empty list, is
		// returned, so callers must check for null. Toast.makeText needs a thread with a Looper.
		if (num == 0) {
			Toast.makeText(context, context.getResources().getString(R.string.xiuxing_markbook_nohave), Toast.LENGTH_SHORT).show();
			localcursor.close();
			return null;
		}

		ArrayList<MarkVo> tempmarks = new ArrayList<MarkVo>();

		localcursor.moveToFirst();
		while (!localcursor.isAfterLast()) {

			String word = localcursor.getString(localcursor.getColumnIndex("word"));
			String time = localcursor.getString(localcursor.getColumnIndex("time"));
			int begin = localcursor.getInt(localcursor.getColumnIndex("begin"));
			// Only word, time and begin are read from each row; the path argument is reused for
			// every MarkVo, and 0 and 10 are passed as fixed values.
			MarkVo mark = new MarkVo(word, 0, 10, begin, time, path);
			tempmarks.add(mark);
			localcursor.moveToNext();
		}
		localcursor.close();
		return tempmarks;

	}

	/**
	 * 更新阅读进度
	 * 
	 * @param context
	 * @param now
	 * @param path
	 */
	public static void updateBookProgress(Context context, int now, String path) {
		SQLiteDatabase db = getWritableDb(context);

		ContentValues values = new ContentValues();
		values.put("now", now);
		// Sets now on every book row with this path; nothing is returned, so a path with no rows
		// changes nothing without notice.
		db.update("book", values, "path=?", new String[] { path });

	}
	
	/**
	 * Sets the download flag and the file path together on every row with this name and type, and
	 * returns how many rows changed (0 when no such book exists). The type is bound as text, and
	 * the integer affinity of the type column converts it back for the comparison.
	 */
	public static int updateBookStatus(Context context, String name, int type, int isDown, String path){
		SQLiteDatabase db = getWritableDb(context);
		ContentValues values = new ContentValues();
		values.put("isdown", isDown);
		values.put("path", path);
		return db.update("book", values, "name=? and type=?",
				new String[] { name, String.valueOf(type)});
	}
	
	/**
	 * Resets isdown to 0 for the name and type but leaves path as it was.
	 */
	public static void clearBookDownload(Context context, String name, int type){
		SQLiteDatabase db = getWritableDb(context);
		ContentValues values = new ContentValues();
		values.put("isdown", 0);
		db.update("book", values, "name=? and type=?",
				new String[] { name, String.valueOf(type)});
	}

	/**
	 * 按书名和类型查询书籍
	 * 
	 * @param name
	 * @param type
	 * @return
	 */
	public Cursor queryBook(String name,int type) {
		// The caller owns the returned cursor and must close it.
		return dbHelper.getReadableDatabase().query("book", null, "name=? and type=?",
				new String[] { name ,String.valueOf(type)}, null, null, null);
	}
	
	/**
	 * 插入书签
	 * 
	 * @param context
	 * @param mark
	 */
	public static void addMark(Context context, ContentValues mark) {
		SQLiteDatabase db = getWritableDb(context);

		db.insert("markbook", null, mark);

	}
	
	public static void deleteMarksByType(Context context, String path,int type) {
		SQLiteDatabase db = getWritableDb(context);

		// markbook has no type column; a path belongs to one book, so path alone picks its marks.
		db.delete("markbook", "path=?", new String[] { path });

	}

	public static void deleteMark(Context context, String path, String time) {

		SQLiteDatabase db = getWritableDb(context);

		// Deletes only a bookmark whose path and time text both match exactly, so time acts as a
		// bookmark's key within one book.
		db.delete("markbook", "path=? and time =?",
				new String[] { path, time });
	}

	/**
	 * 插入书籍
	 * 
	 * @param book
	 */
	public void insertBook(ContentValues book) {
		dbHelper.getWritableDatabase().insert("book", null, book);
	}

	/**
	 * 按书名更新book表
	 * 
	 * @param markBook
	 * @param path
	 *            书名
	 * @return
	 */
	public int updateBook(ContentValues markBook, String path) {
		// The argument is matched against the name column, whatever the parameter is called;
		// returns the number of rows changed.
		return dbHelper.getWritableDatabase().update("book", markBook,
				"name=?", new String[] { path });
	}

	/**
	 * 在一个事务中批量添加书籍
	 * 
	 * @param newbooks
	 */
	public void insertBooks(List<ContentValues> newbooks) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All inserts share one transaction and one commit. If an insert throws, endTransaction
		// runs without setTransactionSuccessful and the whole batch is rolled back.
		db.beginTransaction();
		try {
			for (ContentValues newbook : newbooks) {
				db.insert("book", null, newbook);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	static SQLiteDatabase getWritableDb(Context context) {
		// Both accessors go through getInstance, so the first static call also creates the
		// singleton.
		return BookDao.getInstance(context).dbHelper.getWritableDatabase();
	}

	static SQLiteDatabase getReadableDb(Context context) {
		return BookDao.getInstance(context).dbHelper.getReadableDatabase();
	}

}
