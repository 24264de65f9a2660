/*
 * Parses a temple search answer once, in the constructor, into fields that the getters then
 * return. The getters return the empty defaults from the field declarations for any part that is
 * absent or was not reached.
 */
package oms.mmc.xiuxingzhe.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.bean.SearchDisplayItem;
import oms.mmc.xiuxingzhe.bean.TempleData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a temple search answer: {"status":1, "data":{"list":[temple…], "highlight":[word…],
 * "search_items":[item…]}}. Anything else counts as a failure.
 */
public class TempleListParser {

    /**
     * Set only as the constructor's last step, after all three parts have been read.
     */
    private boolean success;
    private List<TempleData> temples = new ArrayList<TempleData>();
    private String[] highlightKeywords = new String[0];
    private List<SearchDisplayItem> searchItems = new ArrayList<SearchDisplayItem>();

    public TempleListParser(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.optJSONObject("data");
            // A status other than 1, or no "data" object, leaves success false and every field at
            // its empty default.
            if (object.optInt("status") != 1 || data == null) {
                return;
            }
            Gson gson = new Gson();
            JSONArray list = data.optJSONArray("list");
            if (list != null) {
                // Gson maps each element by the bean's field names, so the JSONArray is turned
                // back into text first.
                temples = gson.fromJson(list.toString(), new TypeToken<List<TempleData>>() {
                }.getType());
            }
            JSONArray items = data.optJSONArray("search_items");
            if (items != null) {
                searchItems = gson.fromJson(items.toString(), new TypeToken<List<SearchDisplayItem>>() {
                }.getType());
            }
            JSONArray words = data.optJSONArray("highlight");
            if (words != null) {
                // A missing "highlight" keeps the empty array, and optString turns a non-string
                // entry into its text.
                highlightKeywords = new String[words.length()];
                for (int i = 0; i < words.length(); i++) {
                    highlightKeywords[i] = words.optString(i);
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public List<TempleData> getTemples() {
        return temples;
    }

    public String[] getHighlightKeywords() {
        return highlightKeywords;
    }

    public List<SearchDisplayItem> getSearchItems() {
        return searchItems;
    }
}
