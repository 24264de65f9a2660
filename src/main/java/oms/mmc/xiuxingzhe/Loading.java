/*
 * Splash screen. On first run it enables default reminder and message settings and copies bundled
 * books from assets into private storage, registering category 0 and 1 books in BookDao. It
 * records a first-launch timestamp into Constants.timestamp and opens MainActivity after two
 * seconds. The flags "init_remind" and "init_data" in the default preferences keep the one-time
 * steps from repeating. "init_data" is written only at the end of copying category 2. onDestroy
 * removes the pending task, so leaving the splash early does not later start MainActivity.
 */
package oms.mmc.xiuxingzhe;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.mmc.app.AppInitializer;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.database.BookDao;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

public class Loading extends BaseXXZMMCActivity {
    private LinearLayout adBackground;
    private ImageView adImage;

    private Handler handler;
    private SharedPreferences bookPrefs, defaultPrefs;
    private SharedPreferences.Editor editor;
    /**
     * Posted with a two-second delay in onCreate and removed in onDestroy.
     */
    private Runnable openMainTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Loading.this, MainActivity.class);
            startActivity(intent);
            Loading.this.finish();
        }
    };

    private BookDao dataManager;

    /**
     * The asset listing gives only the file count; files are opened by numbered name. Example: in
     * category 0 at i = 2, "03.txt" is copied to a file named xiuxing_js_yuanwen_name[2] + ".txt"
     * and inserted with type 1. Category 1 uses the zhouyu names and type 4. Category 2 keeps the
     * numbered name and adds no database row. The name arrays need at least as many entries as
     * there are asset files.
     */
    private void copyBooks(final int catagoey) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = this.getResources();
        File fdir = getFileStreamPath("books");
        // The target books/1/<category> mirrors the asset path under private storage.
        File cdir = new File(fdir, String.valueOf(1) + File.separator + Constants.categoryNames[catagoey]);
        if (!cdir.exists())
            cdir.mkdirs();
        AssetManager am = getAssets();
        try {
            String[] bookNames = am.list("books" + File.separator + 1 + File.separator + Constants.categoryNames[catagoey]);
            ContentValues values;
            String name;
            String filename;
            int type = 0;
            for (int i = 0, length = bookNames.length; i < length; i++) {
                name = null;
                filename = null;
                int j = i + 1;
                String bookName = String.format("%1$s.txt", j < 10 ? "0" + j : String.valueOf(j));

                if (catagoey < 2) {
                    if (catagoey == 0) {
                        name = res.getStringArray(R.array.xiuxing_js_yuanwen_name)[i];
                        filename = name + ".txt";
                        type = 1;
                    } else if (catagoey == 1) {
                        name = res.getStringArray(R.array.xiuxing_js_zhouyu_name)[i];
                        filename = name + ".txt";
                        type = 4;
                    }
                    InputStream is = am.open("books/" + 1 + "/" + Constants.categoryNames[catagoey] + "/" + bookName);
                    File file = new File(cdir, filename);
                    copyAndClose(is, file);
                    values = new ContentValues();
                    values.put("name", name);
                    values.put("path", file.getAbsolutePath());
                    values.put("isdown", 1);
                    values.put("type", type);
                    dataManager.insertBook(values);
                } else {
                    InputStream is = am.open("books/" + 1 + "/" + Constants.categoryNames[catagoey] + "/" + bookName);
                    File file = new File(cdir, bookName);
                    copyAndClose(is, file);
                }
            }

            // Reached only if every file in category 2 copied without IOException; otherwise the
            // copy runs again next launch.
            if (catagoey == 2) {
                preferences.edit().putBoolean("init_data", true).apply();
            }
        } catch (IOException e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /** Copies the stream into the file; both are closed, also when the copy fails. */
    private static void copyAndClose(InputStream is, File file) throws IOException {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                NetworkUtil.copyStream(is, fos);
            } finally {
                fos.close();
            }
        } finally {
            is.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowTopBar(false);
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new Handler();
        setContentView(R.layout.xiuxing_loading);
        // Defaults are written once, so settings the user changes later are not reset.
        if (!defaultPrefs.getBoolean("init_remind", false)){
            initReminders();
            defaultPrefs.edit().putBoolean("init_remind", true).apply();
        }
        if (!defaultPrefs.getBoolean("init_data", false)) {
            // dataManager is created only here, before copyBooks uses it for categories 0 and 1.
            dataManager = BookDao.getInstance(this);
            // Copying runs on the main thread before the delayed task is posted, so the two-second
            // wait starts after copying ends.
            for (int i = 0; i < 3; i++) {
                copyBooks(i);
            }
        }

        handler.postDelayed(openMainTask, 2000);
        bookPrefs = getSharedPreferences("book", Context.MODE_PRIVATE);
        long timestamp = bookPrefs.getLong("time", 0);
        // 0 means no time was stored yet, so the current time becomes the saved first-launch time.
        // Otherwise the stored value is kept.
        if (timestamp == 0) {
            editor = bookPrefs.edit();
            editor.putLong("time", System.currentTimeMillis());
            editor.apply();
            timestamp = System.currentTimeMillis();
        } else {
            timestamp = bookPrefs.getLong("time", 0);
        }
        Constants.timestamp = timestamp;
        // Set to false on the first launch and left false afterwards.
        if (bookPrefs.getBoolean("isFirst", true)) {
            editor = bookPrefs.edit();
            editor.putBoolean("isFirst", false); //第二次已经不是第一次启动了
            editor.commit();
        }
        adBackground = (LinearLayout) findViewById(R.id.xiuxing_start_page_advertisement_bg);
        adImage = (ImageView) findViewById(R.id.xiuxing_start_page_advertisement);
    }

    public void initReminders() {
        PreferenceStore.setPushLifoEnabled(this, true);
        PreferenceStore.setPushFodanEnabled(this, true);
        PreferenceStore.setPushLifeEnabled(this, true);
        PreferenceStore.setPushLiuzairiEnabled(this, true);
        PreferenceStore.setMessageFans(this, true);
        PreferenceStore.setMessagePraise(this, true);
        PreferenceStore.setMessageReply(this, true);
        PreferenceStore.setMessageMusic(this, true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, openMainTask could still start MainActivity after the splash was closed,
        // for example by the back button.
        handler.removeCallbacks(openMainTask);
        RequestManager.cancelRequest(this, this);
    }
}
