/*
 * Keeps one plugin's push-notification state, plus a record of already pushed titles, in a SQLite
 * table in a pushNotification folder on external storage. init() must run first: it opens or
 * creates the database and loads this plugin's row into pushDataValue. The setters change only
 * that in-memory copy until savePushData writes it back. Rows whose pluginId is infoPluginId hold
 * pushed titles, and the title methods use them to skip duplicate pushes. lock() and unlock()
 * bracket work with an exclusive file lock on a file in the same folder.
 */
package oms.mmc.push.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import oms.mmc.util.Logger;
import oms.mmc.util.TextConverter;

public class PushData {
    static final String DB_LOCK_FILE = ".lock";  //锁文件
    private static final String pushTableName = "push_table"; //信息表名
    /**
     * Rows with this pluginId are pushed-title records rather than plugin state, and every
     * title-deduplication query filters on it.
     */
    private static final String infoPluginId = "push_info_id"; //传递信息Id, 用于去除重复推送

    /**
     * Static, so the external storage path is read once, when the class loads.
     */
    private static File sddir = Environment.getExternalStorageDirectory();
    private String filedir = sddir.getAbsolutePath() + "/pushNotification";
    private SQLiteDatabase pushDatabase; // 推送数据的数据库
    private String pluginId;
    private ContentValues pushDataValue; //推送数据
    /**
     * A value of 1 converts title and content to simplified Chinese and 2 to traditional; any
     * other value returns the stored text unchanged.
     */
    private int language = 1; //语言设置
    /**
     * Only getPluginValues sets this to true, when no row exists yet for the plugin.
     */
    private boolean firstUse = false; // 是否第一次使用
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private long lockTime = 0;//锁的时间
    private FileOutputStream lockFos = null;
    private FileLock fileLock = null;

    /**
     * 获得pushData
     * 
     */
    public PushData(String pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * 根据id初始化数值
     * 
     * @param pluginId id
     */
    private ContentValues getPluginValues(String pluginId) {
        // Copies the first row matching pluginId into a ContentValues. With no row it fills only
        // pluginId and zeroed times and marks first use, so getTitle and getAction return null. On
        // any exception it returns empty values, so getSendTime gives 0 and getPushId gives -1.
        ContentValues cv = null;
        try {
            Cursor c = pushDatabase.query(pushTableName, null, "pluginId=?", new String[] { pluginId }, null, null,
                    null);
            cv = new ContentValues();
            // Only the first matching row is read; any further rows for the same plugin are
            // ignored.
            if (c.moveToNext()) {
                cv.put("pluginId", pluginId);
                cv.put("title", c.getString(c.getColumnIndex("title")));
                cv.put("notificationContent", c.getString(c.getColumnIndex("notificationContent")));
                cv.put("action", c.getString(c.getColumnIndex("action")));
                cv.put("actionContent", c.getString(c.getColumnIndex("actionContent")));
                cv.put("sendTime", c.getLong(c.getColumnIndex("sendTime")));
                cv.put("soundSort", c.getInt(c.getColumnIndex("soundSort")));
                cv.put("lastGetDataTime", c.getLong(c.getColumnIndex("lastGetDataTime")));
                cv.put("lastNotificationTime", c.getLong(c.getColumnIndex("lastNotificationTime")));
                cv.put("pushId", c.getInt(c.getColumnIndex("pushId")));
            } else {
                cv.put("pluginId", pluginId);
                cv.put("sendTime", 0L);
                cv.put("soundSort", 0);
                cv.put("lastGetDataTime", 0L);
                cv.put("lastNotificationTime", 0L);
                setFirstUse(true);// 第一次使用
            }
            c.close();
        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
            cv = new ContentValues();
        }
        return cv;
    }

    /**
     * The table is created without pushId, and the version check then adds that column. A new file
     * (version 0) gets the table, then the column, then version 1, while a database already at
     * version 1 is left alone.
     */
    private SQLiteDatabase openOrCreateDatabase() {
        File fdir = new File(filedir);
        if (!fdir.exists()) {
            fdir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(fdir, "push.db"), null);
        if (!tabIsExist(db, pushTableName)) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ").append(pushTableName).append(" (");
            sql.append("_id ").append("integer primary key autoincrement,");
            sql.append("pluginId ").append("text not null,");
            sql.append("title ").append("text,");
            sql.append("notificationContent ").append("text,");
            sql.append("action ").append("text,");
            sql.append("actionContent ").append("text,");
            sql.append("sendTime ").append("long,");
            sql.append("soundSort ").append("integer,");
            sql.append("lastGetDataTime ").append("long,");
            sql.append("lastNotificationTime ").append("long");
            sql.append(");");
            db.execSQL(sql.toString());
        }
        if (db.getVersion() < 1) {
            db.execSQL("alter table push_table add column pushId integer;");
            db.setVersion(1);
        }
        return db;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. Any exception yields
     * false, which makes the caller run CREATE TABLE.
     */
    private boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tabName.trim()
                    + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 增加或者更新推送信息的Title
     */
    public void addOrUpdatePushTitle() {
        // Keys records on the raw title from getTitle(0), so the language setting never changes
        // what is stored or matched. Null, empty or literal "null" titles are skipped.
        if (getTitle(0) != null && !"".equals(getTitle(0))
                && !"null".equals(getTitle(0))) {
            ContentValues cv = new ContentValues();
            cv.put("title", getTitle(0));
            cv.put("pluginId", infoPluginId);
            cv.put("sendTime", getSendTime());
            int row = -1;
            try {
                row = pushDatabase.update(pushTableName, cv, "title=? and pluginId=?", new String[] {
                        (getTitle(0)), infoPluginId });
            } catch (Exception e) {
                Logger.error(e.getMessage(),e);
            }
            // row stays -1 when the update throws and becomes 0 when nothing matched; both cases
            // insert. So the first call for a title adds a record, and later calls only refresh
            // its sendTime.
            if (row < 1) {
                try {
                    pushDatabase.insert(pushTableName, null, cv);
                } catch (Exception e) {
                    Logger.error(e.getMessage(),e);
                }
            }
        }
    }

    /**
     * 关闭
     */
    public void close() {
        try {
            pushDatabase.close();
        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
        }
    }

    /**
     * 删除sendTime小于startTime或大于endTime的已推送信息标题
     * 
     * @param startTime 时间下限
     * @param endTime 时间上限
     */
    public void deletePushedTitle(long startTime, long endTime) {
        // Keeps pushed-title records with startTime <= sendTime <= endTime and leaves plugin rows
        // alone. For example, with 100 and 200, records at 50 and 250 go and records at 100 and
        // 200 stay.
        try {
            pushDatabase.delete(pushTableName, "(" + "sendTime<" + "? or " + "sendTime>?) and pluginId=?", new String[] {
                    "" + startTime, "" + endTime, infoPluginId });
        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
        }
    }

    /**
     * 令title包含所有的此title失效
     *
     */
    public void finishSamePush() {
        // The where clause has no pluginId condition, so every row holding this raw title has it
        // set to null, plugin rows included. Afterwards isPushedTitle no longer finds that title.
        if (getTitle(0) != null && !"".equals(getTitle(0))
                && !"null".equals(getTitle(0))) {
            ContentValues cv = new ContentValues();
            cv.put("title", (String) null);
            try {
                pushDatabase.update(pushTableName, cv, "title=?", new String[] { (getTitle(0)) });
            } catch (Exception e) {
                Logger.error(e.getMessage(),e);
            }
        }
    }

    /**
     * 获得action
     */
    public String getAction() {
        return pushDataValue.getAsString("action");
    }

    /**
     * 获得actionContent
     */
    public String getActionContent() {
        return pushDataValue.getAsString("actionContent");
    }

    /**
     * 获得lastGetDataTime
     */
    public long getLastGetDataTime() {
        Long result = pushDataValue.getAsLong("lastGetDataTime");
        if (result != null) {
            return result;
        }
        return 0;
    }

    /**
     * 获得lastNotificationTime
     */
    public long getLastNotificationTime() {
        Long result = pushDataValue.getAsLong("lastNotificationTime");
        if (result != null) {
            return result;
        }
        return 0;
    }

    /**
     * 获得锁存在的时间
     */
    public long getLockTime() {
        return lockTime;
    }

    /**
     * 获得notificationContent
     */
    public String getNotificationContent() {
        // Converts using the language field, not a parameter.
        String result = pushDataValue.getAsString("notificationContent");

        if (result != null) {
            if (language == 1) {
                result = TextConverter.toSimplified(result);
            } else if (language == 2) {
                result = TextConverter.toTraditional(result);
            }
        }
        return result;
    }

    /**
     * 获得pluginId
     */
    public String getPluginId() {
        return pushDataValue.getAsString("pluginId");
    }

    /**
     * 获得pushId
     */
    public int getPushId() {
        // -1 covers rows created before the pushId column existed and plugins with no row yet.
        Integer result = pushDataValue.getAsInteger("pushId");
        if (result == null) {
            return -1;
        }
        return result;
    }

    /**
     * 获得sendTime
     */
    public long getSendTime() {
        Long result = pushDataValue.getAsLong("sendTime");
        if (result == null) {
            return 0;
        }
        return result;
    }

    /**
     * 获得soundSort
     * 
     */
    public int getSoundSort() {
        return pushDataValue.getAsInteger("soundSort");
    }

    /**
     * 获得title
     *
     */
    public String getTitle() {
        // Uses the configured language; pass 0 to getTitle(int) for the stored text.
        return getTitle(language);
    }

    /**
     * 获得title，language为0时返回原文
     *
     */
    public String getTitle(int language) {
        // Only 1 and 2 convert; 0, the value the deduplication methods pass, returns the stored
        // text unchanged.
        String result = pushDataValue.getAsString("title");
        if (result != null) {
            if (language == 1) {
                result = TextConverter.toSimplified(result);
            } else if (language == 2) {
                result = TextConverter.toTraditional(result);
            }
        }
        return result;
    }

    public void init() {
        // The database has to be open before getPluginValues can query it. Every other database
        // method and getter depends on both fields set here.
        pushDatabase = openOrCreateDatabase();
        pushDataValue = getPluginValues(pluginId);
    }

    /**
     * 是否第一次使用
     */
    public boolean isFirstUse() {
        return firstUse;
    }

    /**
     * 返回Title是否已推送
     */
    public boolean isPushedTitle() {
        try {
            // Any row with this raw title under infoPluginId means the title was already pushed.
            // Errors are logged and reported as false.
            Cursor c = pushDatabase.query(pushTableName, null, "title=? and pluginId=?", new String[] {
                    (getTitle(0)), infoPluginId }, null, null, null);
            boolean isPushedTitle = c.moveToNext();
            c.close();
            return isPushedTitle;
        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
        }
        return false;
    }

    /**
     * FileChannel.lock() blocks until an exclusive lock on the whole file is held. The stream is
     * kept in lockFos because closing it releases the lock. Returns false if the file cannot be
     * opened or locked.
     */
    public boolean lock() {
        File fdir = new File(filedir);
        if (!fdir.exists()) {
            fdir.mkdirs();
        }
        File file = new File(fdir, DB_LOCK_FILE);
        try {
            lockFos = new FileOutputStream(file);
            fileLock = lockFos.getChannel().lock();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存信息
     */
    public void savePushData() {
        int row = -1;
        try {
            // Matches on the pluginId given to the constructor, not the value in pushDataValue. If
            // no row was updated, or the update threw, the values are inserted as a new row.
            row = pushDatabase.update(pushTableName, pushDataValue, "pluginId=?", new String[] { pluginId });
        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
        }
        if (row < 1) {
            try {
                pushDatabase.insert(pushTableName, null, pushDataValue);
            } catch (Exception e) {
                Logger.error(e.getMessage(),e);
            }
        }
    }

    /**
     * 设置action
     *
     */
    public void setAction(String action) {
        pushDataValue.put("action", action);
    }

    /**
     * 设置actionContent
     *
     */
    public void setActionContent(String actionContent) {
        pushDataValue.put("actionContent", actionContent);
    }

    /**
     * 设置是否第一次使用
     *
     */
    public void setFirstUse(boolean firstUse) {
        this.firstUse = firstUse;
    }

    /**
     * 设置语言
     *
     */
    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * 设置lastGetDataTime
     *
     */
    public void setLastGetDataTime(long lastGetDataTime) {
        pushDataValue.put("lastGetDataTime", lastGetDataTime);
    }

    /**
     * 设置lastNotificationTime
     *
     */
    public void setLastNotificationTime(long lastNotificationTime) {
        pushDataValue.put("lastNotificationTime", lastNotificationTime);
    }

    /**
     * 设置锁的时间
     *
     */
    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    /**
     * 设置notificationContent
     *
     */
    public void setNotificationContent(String notificationContent) {
        pushDataValue.put("notificationContent", notificationContent);
    }

    /**
     * 设置pluginId
     *
     */
    public void setPluginId(String pluginId) {
        // Changes only the stored value; savePushData still selects rows by the constructor's
        // pluginId.
        pushDataValue.put("pluginId", pluginId);
    }

    /**
     * 设置pushId
     *
     */
    public void setPushId(int pushId) {
        pushDataValue.put("pushId", pushId);
    }

    /**
     * 设置sendTime
     *
     */
    public void setSendTime(long sendTime) {
        pushDataValue.put("sendTime", sendTime);
    }

    /**
     * 设置soundSort
     *
     */
    public void setSoundSort(int soundSort) {
        pushDataValue.put("soundSort", soundSort);
    }

    /**
     * 设置title
     *
     */
    public void setTitle(String title) {
        pushDataValue.put("title", title);
    }

    /**
     * Releases the lock before closing its stream. The null checks make it do nothing when no lock
     * is held, and clearing both fields lets lock() be called again.
     */
    public void unlock() {
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (lockFos != null) {
            try {
                lockFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        fileLock = null;
        lockFos = null;
    }
}
