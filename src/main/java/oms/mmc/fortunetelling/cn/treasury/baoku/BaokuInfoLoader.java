/*
 * Fetches one page of a category's app list from the server and turns it into AppInfo objects. It
 * also remembers the total page count, which AppListProvider uses to stop paging.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.http.RequestManager;

/**
 * 从服务器读取下载中心的应用列表（baoku/apps），按页读取
 */
public class BaokuInfoLoader {
    private final String type;
    private volatile int totalPage = 1;

    /**
     * @param type 列表类别
     */
    public BaokuInfoLoader(String type) {
        this.type = type;
    }

    /** 安装包的下载地址 */
    public static String getDownloadUrl(String id) {
        return RequestManager.baseUrl + "baoku/download/" + id;
    }

    /** 第一页的应用，失败时为 null */
    public List<AppInfo> loadAppInfos() {
        return loadPage(1);
    }

    /** 最近读取的总页数 */
    public int getTotalPage() {
        return totalPage;
    }

    /**
     * 在工作线程调用；失败时返回 null
     */
    public List<AppInfo> loadPage(int page) {
        // Example: type "game" and page 2 request baseUrl + "baoku/apps?type=game&page=2".
        String body = UrlResolver.fetch(RequestManager.baseUrl + "baoku/apps?type=" + type + "&page=" + page);
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // Any status other than 1 is a failure, including a missing status, which reads as 0.
            if (json.optInt("status") != 1) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            // totalPage is updated before the list is parsed, so it changes even if a later item
            // fails and the call returns null.
            totalPage = data.optInt("total_page", 1);
            JSONArray list = data.getJSONArray("list");
            List<AppInfo> infos = new ArrayList<AppInfo>();
            for (int i = 0; i < list.length(); i++) {
                infos.add(AppInfo.parse(list.getJSONObject(i)));
            }
            return infos;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
