/*
 * Runs as a started service whose worker thread counts its runs in the private "settings"
 * preferences and then picks one app entry to offer for download. Entries come from
 * BaokuInfoLoader when PluginDataStore lacks the key "p_introduction19"; otherwise they are
 * rebuilt from the store's indexed keys 0 to 9. saveItems walks the entries in order, and saveInfo
 * stops at the first one that is neither installed nor already in the store, writing its download
 * URL, package name, title, version and description into the same preferences. onCreate must run
 * before the task, since only onCreate creates settingsEditor.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oms.mmc.util.Logger;
import oms.mmc.fortunetelling.cn.treasury.data.local.db.dao.PluginDataStore;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaokuInfoLoader;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util.AppUtils;

public class DownBaokuInfoService extends Service {
    private BaokuInfoLoader infoLoader;
    private Thread worker;
    private SharedPreferences settings;
    /**
     * Created once in onCreate and shared by fetchTask and saveInfo; onStart does not replace it.
     */
    private SharedPreferences.Editor settingsEditor;
    private PluginDataStore dataStore;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        settingsEditor = settings.edit();
        dataStore = PluginDataStore.getInstance(getApplicationContext());
        infoLoader = new BaokuInfoLoader("1");
        worker = new Thread(fetchTask);
        worker.start();
    }

    @Override
    public void onStart(Intent intent, int start_id) {

        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        dataStore = PluginDataStore.getInstance(getApplicationContext());
        infoLoader = new BaokuInfoLoader("1");

        // onCreate has already started a worker: a second one would run the same fetch at once.
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(fetchTask);
        worker.start();
    }

    Runnable fetchTask = new Runnable() {
        @Override
        public void run() {

            // Counts each run of the task rather than each onStart; commit writes synchronously on
            // the worker thread.
            int qiDongCiShu = settings.getInt("qidong_cishu", 0);
            qiDongCiShu += 1;
            settingsEditor.putInt("qidong_cishu", qiDongCiShu).commit();

            List<AppItem> items = null;
            // When stored data is present, items stays null and saveItems falls back to the ten
            // entries rebuilt by createAppInfo.
            if (!isFetched()) {
                List<AppInfo> appList = infoLoader.loadAppInfos();
                if (appList != null) {
                    Iterator<AppInfo> it = appList.iterator();
                    items = new ArrayList<AppItem>();
                    while (it.hasNext()) {
                        items.add(new AppItem(it.next()));
                    }
                }
                // The loader returned null, so nothing is written and no entry is picked.
                if (items == null) {
                    return;
                }
            }
            saveItems(items);
        }
    };

    private boolean isFetched() {
        // This key equals createAppInfo's introduction key for id 9 ("p_introduction1" + 9), so
        // the check asks whether the last of the ten indexed entries was stored.
        String str = dataStore.query("" + "p_introduction19");
        return str != null;
    }

    private void saveItems(List<AppItem> items) {
        boolean finish = false;
        if (items != null) {
            for (int i = 0, len = items.size(); i < len; ++i) {
                //判断如果超过10条数据，那么就把老的那数据删除
                AppInfo data1 = items.get(i).getAppInfo();
                // From the tenth item on (i > 8), the store entries for the first ten items'
                // package names are deleted before that item is checked; with 12 items this runs
                // at i = 9, 10 and 11.
                if (i > 8) {
                    for (int j = 0; j < 10; ++j) {
                        dataStore.delete(items.get(j).getAppInfo().getPackageName());
                    }
                }
                // The first accepted item ends the walk, so at most one entry is written to the
                // preferences per run.
                finish = saveInfo(data1);
                if (finish)
                    return;
            }
        } else {
            for (int i = 0; i < 10; ++i) {
                //判断如果超过10条数据，那么就把老的那数据删除
                if (i > 8) {
                    for (int j = 0; j < 10; ++j) {
                        dataStore.delete(createAppInfo(j).getPackageName());
                    }
                }
                finish = saveInfo(createAppInfo(i));
                if (finish)
                    return;
            }
        }
    }

    private boolean saveInfo(AppInfo infomu) {
        String temp = dataStore.query(infomu.getPackageName());
        boolean isy = AppUtils.isInstalled(getApplicationContext(), infomu.getPackageName());
        // Accepts only when the package is not installed and the store has no record under its
        // package name.
        if (!isy && temp == null) {
            String url = BaokuInfoLoader.getDownloadUrl(infomu.getId());
            String taskname = infomu.getPackageName();
            String title = infomu.getPluginName();
            String version = String.valueOf(infomu.getVersionCode());
            // All five values go into a single commit.
            settingsEditor.putString("url", url);
            settingsEditor.putString("taskname", taskname);
            settingsEditor.putString("title", title);
            settingsEditor.putString("version", version);
            settingsEditor.putString("des", infomu.getIntroduction());
            settingsEditor.commit();
            Logger.log((Object) "infolist", "");
            return true;
        }
        return false;
    }

    private AppInfo createAppInfo(int id) {
        AppInfo appinfo = new AppInfo();
        // Each key is a prefix plus the index; the id itself is stored under the bare index, such
        // as "3".
        appinfo.setId(dataStore.query("" + id));
        appinfo.setPluginName(dataStore.query("p_pluginName" + id));
        appinfo.setIntroduceLink(dataStore.query("p_introduceLink" + id));
        appinfo.setIconUrl(dataStore.query("p_iconUrl" + id));
        appinfo.setVersionCode(Long.valueOf(dataStore.query("p_versionCode" + id)).longValue());
        appinfo.setVersionName(dataStore.query("p_versionName" + id));
        appinfo.setPackageName(dataStore.query("p_packageName" + id));
        appinfo.setPackageUrl(dataStore.query("p_packageUrl" + id));
        appinfo.setIntroduction(dataStore.query("p_introduction1" + id));
        return appinfo;
    }
}
