/*
 * Picks one base directory and one cache directory when `init` runs and keeps the "app_config"
 * SharedPreferences handle beside them. If external storage is available, both sit under
 * Android/data/<package name>, with the cache inside the base. Otherwise they are the app's
 * internal files and cache directories. The static getters build named subdirectories under these
 * roots and create them on first request. `init` must run before any other static method, because
 * every one of them reads the single `instance` field.
 */
package oms.mmc.xiuxingzhe.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.util.Constants;

/**
 * 定义统一的文件夹路径管理；
 */
public class AppStorage {

    private SharedPreferences preferences;

    /**
     * Package-visible and not volatile. It stays null until `init` assigns it, so earlier calls
     * throw `NullPointerException`.
     */
    static AppStorage instance;

    private File cacheDir;
    private File baseDir;

    private AppStorage(Context context) {
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        if (NetworkUtil.isExternalStorageAvailable()) {
            baseDir = new File(Constants.externalDir + "/Android/data/" + context.getPackageName());
            // On external storage the cache directory is a child of the base directory, so
            // deleting the base also removes cached images, data and music.
            cacheDir = new File(baseDir, "cache");
        } else {
            baseDir = context.getFilesDir();
            cacheDir = context.getCacheDir();
        }
    }


    /**
     * Calling `init` again replaces the instance and re-resolves both roots against the current
     * storage state.
     */
    public static void init(Context context) {
        synchronized (AppStorage.class) {
            instance = new AppStorage(context);
        }
    }

    static SharedPreferences getPreferences() {
        return instance.preferences;
    }

    public static void putString(String key, String value) {
        // `commit` writes to disk synchronously on the calling thread, and its boolean success
        // result is discarded.
        getEditor().putString(key, value).commit();
    }

    public static String getString(String key, String defVal) {
        return getPreferences().getString(key, defVal);
    }


    static File getBaseDir() {
        return instance.baseDir;
    }

    static File getCacheDir() {
        return instance.cacheDir;
    }

    static File getSubDir(File baseDir, String subDirName) {
        File dir = new File(baseDir, subDirName);
        // A failed `mkdirs` is ignored, so the returned `File` may not exist. Callers should check
        // before writing.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    static SharedPreferences.Editor getEditor() {
        return instance.preferences.edit();
    }

    /**
     * 根目录
     *
     * @return Root
     */
    public static File getRootDir() {
        return getSubDir(getBaseDir(), "");
    }

    /**
     * 书城下载的书籍目录; apart from the root, whose own .txt files the bookshelf imports
     *
     * @return BookDir
     */
    public static File getBookDir() {
        return getSubDir(getBaseDir(), "books");
    }

    /**
     * 经文音频目录
     *
     * @return JingwenDir
     */
    public static File getJingwenDir() {
        return getSubDir(getBaseDir(), "jingwen");
    }

    /**
     * 外部Music在这个目录中数据
     *
     * @return MusicDir
     */
    public static File getMusicDir() {
        return getSubDir(getBaseDir(), "music");
    }

    /**
     * 歌词目录, searched when no .lrc lies beside the mp3
     *
     * @return LyricsDir
     */
    public static File getLyricsDir() {
        return getSubDir(getBaseDir(), "lyrics");
    }

    /**
     * 音频缓存目录
     *
     * @return MusicCacheDir
     */
    public static File getMusicCacheDir() {
        // `mkdirs` creates both the "music" level and its ".cache" child in one call.
        return getSubDir(getCacheDir(), "music/.cache");
    }


    /**
     * @return ImagesDir
     */
    public static File getImagesDir() {
        return getSubDir(getCacheDir(), "images");
    }

    /**
     * @return Datas
     */
    public static File getDatasDir() {
        return getSubDir(getCacheDir(), "datas");
    }

}
