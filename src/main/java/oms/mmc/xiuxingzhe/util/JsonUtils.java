/*
 * Turns the JSON text of server contents into a merit count, book lists and record lists, and
 * rewrites a record list without one entry. Each list method goes through toArray, so null or
 * malformed text yields an empty list or "[]" instead of an exception. Array elements that are not
 * objects are skipped by every loop.
 */
package oms.mmc.xiuxingzhe.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.bean.BookVo;
import oms.mmc.xiuxingzhe.bean.JiLuVo;

/**
 * Parsers of the ApiService contents (raw JSON in BaseData.content):
 * merit {"merit":N}; books [{"id","name","type","url","path"}]; records [{"id","content","type","time"}].
 */
public class JsonUtils {

    public static int parseMerit(String content) {
        try {
            // Any parse failure, including null content, gives 0, as does a missing "merit" key.
            return new JSONObject(content).optInt("merit", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static List<BookVo> parseBooks(String content) {
        List<BookVo> books = new ArrayList<BookVo>();
        JSONArray array = toArray(content);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            BookVo book = new BookVo();
            book.setId(obj.optInt("id"));
            book.setName(obj.optString("name"));
            book.setType(obj.optInt("type"));
            // The null fallback leaves url and path null when they are absent, while a missing
            // name becomes an empty string.
            book.setUrl(obj.optString("url", null));
            book.setPath(obj.optString("path", null));
            books.add(book);
        }
        return books;
    }

    public static List<JiLuVo> parseRecords(String content) {
        List<JiLuVo> records = new ArrayList<JiLuVo>();
        JSONArray array = toArray(content);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            JiLuVo vo = new JiLuVo();
            vo.setId(obj.optString("id"));
            vo.setContent(obj.optString("content"));
            vo.setType(obj.optInt("type"));
            vo.setTime(obj.optString("time"));
            records.add(vo);
        }
        return records;
    }

    /**
     * The record list without the element whose "id" is the given one.
     */
    public static String removeInfoById(String content, String id) {
        JSONArray array = toArray(content);
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Every element whose id matches is dropped, not only the first; a null id matches
            // nothing, so all elements are kept.
            if (obj != null && !obj.optString("id").equals(id)) {
                result.put(obj);
            }
        }
        return result.toString();
    }

    /**
     * Null or unparsable text, including a JSON object instead of an array, becomes an empty
     * array.
     */
    private static JSONArray toArray(String content) {
        if (content == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(content);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
