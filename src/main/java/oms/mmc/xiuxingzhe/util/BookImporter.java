/*
 * Finds .txt books at the top level of the app's root storage directory and records them in the
 * book table. New titles are inserted, and titles already stored are marked downloaded with their
 * current path. scanBookFiles lists the root through FileSuffixFilter, builds one BookVo per file
 * with the extension cut off, and hands the list to saveBooks. saveBooks reaches BookDao through
 * the instance shared by getInstance, so the Context passed on the first call decides which DAO is
 * used. updateFilesIn walks a directory tree on its own and sets the status of each book whose
 * file name equals the given one.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.BookVo;
import oms.mmc.xiuxingzhe.core.AppStorage;
import oms.mmc.xiuxingzhe.database.BookDao;
import oms.mmc.xiuxingzhe.database.MusicDao;

/**
 * 扫描本地文件
 */
public class BookImporter {
    private Context appContext;
    private BookDao bookDb;

    private MusicDao noteDb;
    /**
     * Created lazily by getInstance and shared from then on; it keeps the Context it was first
     * built with.
     */
    private static BookImporter instance;

    /**
     * A direct call builds a separate importer with its own DAO handles, which saveBooks never
     * uses because it always goes through getInstance.
     */
    public BookImporter(Context context) {
        bookDb = BookDao.getInstance(context);
        noteDb = MusicDao.getInstance(context);
        this.appContext = context;
    }

    /**
     * Locking on the class makes concurrent first calls create only one instance; every later call
     * ignores its context argument.
     */
    public static BookImporter getInstance(Context context) {
        synchronized (BookImporter.class) {
            if (instance == null) {
                instance = new BookImporter(context);
            }
            return instance;
        }
    }

    // 将list中的电子书保存到数据库
    public static void saveBooks(Context context, List<BookVo> list) {
        // Rows for titles not yet stored are collected here and inserted in one batch after the
        // loop, while titles that already exist are updated one at a time inside it.
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        BookDao bookDao = BookImporter.getInstance(context).bookDb;
        Cursor cursor = null;
        for (int i = 0; i < list.size(); i++) {
            BookVo bk = list.get(i);
            // The trimmed name is used for both the lookup and the insert, so " Book" and "Book"
            // resolve to the same row.
            String bookName = bk.getName().trim();
            int type = bk.getType();
            // The cursor from the previous pass is closed before the next query replaces it; the
            // last one is closed after the loop.
            if (cursor != null) {
                cursor.close();
            }
            cursor = bookDao.queryBook(bookName, type);
            // 不存在
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("name", bookName);
                values.put("type", type);
                values.put("isdown", 1); // 新增的当然是否下载了
                values.put("path", bk.getPath());
                valueList.add(values);
            } else { // 存在
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used; the value in its column 1 becomes the
                    // key passed to updateBook.
                    String newBookName = cursor.getString(1);
                    ContentValues values = new ContentValues();
                    values.put("isdown", 1);
                    values.put("path", list.get(i).getPath());
                    bookDao.updateBook(values, newBookName);
                }
            }
        }
        // Runs even when valueList is empty, for example when every scanned book already exists.
        bookDao.insertBooks(valueList); // 批量插入数据
        if (cursor != null) {
            cursor.close();
        }
    }

    // 使用自定义filter
    static class FileSuffixFilter implements FileFilter {
        // 允许名称结尾
        String suffix = "";

        public FileSuffixFilter(String str) {
            this.suffix = str;
        }

        @Override
        public boolean accept(File pathname) {
            // Matches the suffix only at the end of the name: "a.txt.bak" does not pass for
            // ".txt". Directories are not excluded.
            return pathname.getName().endsWith(suffix);
        }
    }

    /**
     * Cuts the name at the first dot, so "a.b.txt" becomes "a", then sets status 1 and the given
     * path for that name and type; the log line only says whether any row changed.
     */
    private void updateFile(String path, String name, int type) {
        String bookname = name.substring(0, name.indexOf("."));
        int count = BookDao.updateBookStatus(appContext, bookname, type, 1, path);
        Logger.d(count == 0 ? "更新失败" : "更新成功");
    }

    /**
     * Recurses depth-first into every subdirectory and runs one update per file whose name
     * matches, in listing order. An exception is caught at the level where it happens, which ends
     * only that level's loop while the caller's loop goes on.
     */
    public void updateFilesIn(String path, String name, int type) {
        File file = new File(path);
        File[] files = file.listFiles();
        try {
            for (File f : files) {
                if (f.isDirectory()) {
                    updateFilesIn(f.getAbsolutePath(), name, type);
                } else {
                    if (name.equals(f.getName())) {
                        updateFile(f.getAbsolutePath(), name, type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scanBookFiles(Context context) {
        List<BookVo> list = new ArrayList<BookVo>();
        // Subfolders are not entered, and when the root is absent saveBooks is not called at all.
        File dir = AppStorage.getRootDir();
        if (dir.exists()) {
            File[] dirTxts = dir.listFiles(new FileSuffixFilter(".txt"));// 获得该文件夹里所有名称以.txt结尾的文件
            // listFiles returns null when the directory cannot be read, and the loop condition
            // treats that as no files.
            for (int j = 0; dirTxts != null && j < dirTxts.length; j++) {
                String filePath = dirTxts[j].getAbsolutePath(); // 获取文件路径
                String bookName = dirTxts[j].getName(); // 获得文件名和后缀名
                // 将扫描的电子书封装成book
                BookVo book = new BookVo();
                // Keeps everything before the last dot, so "a.b.txt" gives "a.b". No type is set
                // here.
                book.setName(bookName.substring(0, bookName.lastIndexOf(".")));
                book.setPath(filePath);
                book.setIsdown(1);
                list.add(book);
            }
            saveBooks(context, list);
        }
    }
}
