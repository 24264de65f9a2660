/*
 * Push action that starts a download. setPostIntent tags the intent with this class name under
 * class_name and then passes it to TrendsAdapter.setPostIntent. onStart copies the url, name,
 * title and version extras into a download intent for BaoKuService, then finishes the hosting
 * SystemUpdateService.
 */
package oms.mmc.push.adapter;

import android.content.Context;
import android.content.Intent;

import oms.mmc.fortunetelling.cn.treasury.BaoKuService;
import oms.mmc.push.SystemUpdateService;
import oms.mmc.push.TrendsAdapter;

/**
 * 推送的下载动作：把 url、name、title、version 交给下载中心的 BaoKuService 下载
 */
public class DownloadAdapter extends TrendsAdapter<SystemUpdateService> {

    public static void setPostIntent(Context context, Intent intent) {
        intent.putExtra("class_name", DownloadAdapter.class.getName());
        TrendsAdapter.setPostIntent(context, intent);
    }

    @Override
    public void onStart() {
        // The intent stored under "intent" carries the extras, and any missing extra is copied as
        // null.
        Intent intent = getData("intent");
        SystemUpdateService service = getTrendsComponent();
        Intent download = new Intent(service, BaoKuService.class);
        download.setAction("oms.mmc.fortunetelling.cn.treasury.action.download");
        download.putExtra("url", intent.getStringExtra("url"));
        download.putExtra("name", intent.getStringExtra("name"));
        download.putExtra("title", intent.getStringExtra("title"));
        download.putExtra("version", intent.getStringExtra("version"));
        service.startService(download);
        // The service finishes right after the hand-off, and the download itself runs in
        // BaoKuService.
        service.finish();
    }
}
