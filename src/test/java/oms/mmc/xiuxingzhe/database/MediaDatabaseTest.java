/*
 * Checks the book and music stores against their SQLite schemas. For books: BookDao's shelf
 * filtering by type and download flag, download status updates and bookmarks. For music:
 * MusicDao's per-type lesson rows and the MusicDbHelper upgrade from version 1. Each test starts
 * from AppTestSupport.freshDatabases() so rows from other tests cannot change the counts. Shelf
 * results are sorted before comparison, so database row order only matters where a test reads the
 * first row.
 */
package oms.mmc.xiuxingzhe.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;

import static org.junit.Assert.*;

/** book.db and music.db against their schemas. */
@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A book row; a null path stands for a book that is not downloaded, matching isdown 0.
     */
    private static ContentValues book(String name, int type, int isdown, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        values.put("isdown", isdown);
        values.put("path", path);
        return values;
    }

    /**
     * The downloaded books of a type as sorted name/type strings. The assertions show type 0 lists
     * every type, a given type filters to it, and undownloaded books never appear.
     */
    private List<String> shelf(int type) {
        List<String> names = new ArrayList<String>();
        for (HashMap<String, String> row : BookDao.getBookMaps(app, type, 1)) {
            names.add(row.get("name") + "/" + row.get("type"));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void bookshelfFiltersByTypeAndDownloadAndMarksGoWithTheirBook() throws Exception {
        AppTestSupport.freshDatabases();
        List<ContentValues> books = new ArrayList<ContentValues>();
        books.add(book("金刚经", 1, 1, "/books/jgj.txt"));
        books.add(book("地藏经", 1, 0, null));
        books.add(book("了凡四训", 5, 1, "/books/lf.txt"));
        BookDao.getInstance(app).insertBooks(books);
        // 地藏经 has isdown 0, so it is absent from both lists; type 0 holds the two downloaded books
        // of types 5 and 1.
        assertEquals("[了凡四训/5, 金刚经/1]", shelf(0).toString());
        assertEquals("[金刚经/1]", shelf(1).toString());

        // a download marks the row of that name and type; an unknown book changes nothing
        assertEquals(1, BookDao.updateBookStatus(app, "地藏经", 1, 1, "/books/dzj.txt"));
        // updateBookStatus returns the number of rows changed: 1 for the name with type 1, and 0
        // for type 2, which no row has.
        assertEquals(0, BookDao.updateBookStatus(app, "地藏经", 2, 1, "/books/dzj.txt"));
        assertEquals("[地藏经/1, 金刚经/1]", shelf(1).toString());
        // Clearing the download takes the book off the shelf again.
        BookDao.clearBookDownload(app, "地藏经", 1);
        assertEquals("[金刚经/1]", shelf(1).toString());

        // Two marks share one path and a third has another; within a path, the time string tells
        // the marks apart for deleteMark.
        String[][] marks = {{"/books/jgj.txt", "2024-01-01 08:00 00"}, {"/books/jgj.txt", "2024-01-02 08:00 00"},
                {"/books/lf.txt", "2024-01-01 08:00 00"}};
        for (String[] mark : marks) {
            ContentValues values = new ContentValues();
            values.put("path", mark[0]);
            values.put("begin", 120);
            values.put("word", "如是我闻");
            values.put("time", mark[1]);
            BookDao.addMark(app, values);
        }
        assertEquals(2, BookDao.getMarks(app, "/books/jgj.txt").size());
        assertEquals(120, BookDao.getMarks(app, "/books/jgj.txt").get(0).getBegin());
        // Deleting by path and time removes just that one of the two marks.
        BookDao.deleteMark(app, "/books/jgj.txt", "2024-01-01 08:00 00");
        assertEquals(1, BookDao.getMarks(app, "/books/jgj.txt").size());
        // deleting a book's marks (the shelf's delete) leaves other books' marks
        BookDao.deleteMarksByType(app, "/books/jgj.txt", 1);
        // getMarks returns null, not an empty list, once a path has no marks.
        assertNull(BookDao.getMarks(app, "/books/jgj.txt"));
        assertEquals(1, BookDao.getMarks(app, "/books/lf.txt").size());
    }

    /**
     * A size of 2048 lets the test check that the size survives the round trip.
     */
    private static Mp3Vo song(String id, String name) {
        Mp3Vo vo = new Mp3Vo();
        vo.setMusicId(id);
        vo.setName(name);
        vo.setMusicPath("/music/" + name + ".mp3");
        vo.setSize(2048);
        return vo;
    }

    /**
     * Saving one music id as type 1 and as type 2 gives two rows, and deleting type 2 leaves type
     * 1. The local song is found by name and has its path changed by id. A hand-built version-1
     * file then goes through the upgrade.
     */
    @Test
    public void lessonsKeepTheirTypeAndAnUpgradeKeepsTheOldSongTable() throws Exception {
        AppTestSupport.freshDatabases();
        MusicDao dao = MusicDao.getInstance(app);
        String id = "m1";
        dao.saveMusic("zaowanke", song(id, "大悲咒"), 1);
        dao.saveMusic("zaowanke", song(id, "大悲咒"), 2);
        dao.saveMusic("local", song(id + "l", "心经"), -1);
        Mp3Vo morning = dao.getMusicByType(1).get(0);
        assertEquals(id, morning.getMusicId());
        assertEquals(1, morning.getType());
        assertEquals(2048, morning.getSize());
        assertEquals("/music/大悲咒.mp3", morning.getMusicPath());
        // queryByMusicIdAndType returns a Cursor; its count is the number of matching rows.
        assertEquals(1, dao.queryByMusicIdAndType(id, 2).getCount());
        dao.deleteMusicByType("zaowanke", id, 2);
        assertEquals(0, dao.queryByMusicIdAndType(id, 2).getCount());
        assertEquals(1, dao.queryByMusicIdAndType(id, 1).getCount());
        assertEquals("心经", dao.getMusic("local", "心经").getName());
        // updateMusicPath matches by music id and returns 1 changed row.
        assertEquals(1, dao.updateMusicPath("local", id + "l", "/sd/心经.mp3"));
        assertEquals("/sd/心经.mp3", dao.getMusic("local", "心经").getMusicPath());

        // version 1 had only songjing; the upgrade adds the other tables and keeps its rows
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("old-music.db"), null);
        v1.execSQL("create table songjing(_id integer primary key autoincrement,name varchar(128),type integer,isdown integer,url text,path text,collection integer)");
        v1.execSQL("insert into songjing(name,type,isdown,url,path) values('往生咒',1,1,'u','/music/往生咒.mp3')");
        v1.setVersion(1);
        v1.close();
        // Opening with version 2 makes SQLiteOpenHelper run the helper's upgrade from 1 to 2
        // before returning the database.
        SQLiteDatabase v2 = new MusicDbHelper(app, "old-music.db", null, 2).getWritableDatabase();
        assertEquals(1, v2.query("songjing", null, "isdown=1", null, null, null, null).getCount());
        // The table added by the upgrade exists and starts empty.
        assertEquals(0, v2.query("download_temp", null, null, null, null, null, null).getCount());
        v2.close();
    }
}
