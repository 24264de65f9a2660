/*
 * One order request kept for a later resend: its URL, HTTP method name and form fields. It
 * converts to and from a JSON object so that OrderTaskQueue can store it as text.
 */
package oms.mmc.pay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 一个待重发的订单请求（地址、方法和表单参数）
 */
public class OrderTask {
    public final String url;
    public final String method;
    /**
     * The constructor keeps the given map itself, so later changes the caller makes to it show up
     * in the task.
     */
    public final HashMap<String, String> params;

    public OrderTask(String url, String method, HashMap<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    JSONObject toJson() throws JSONException {
        // The shape is {"url":…, "method":…, "params":{name:value,…}}.
        return new JSONObject().put("url", url).put("method", method).put("params", new JSONObject(params));
    }

    static OrderTask fromJson(JSONObject json) throws JSONException {
        // Each field value is read back with getString. If url, method or params is missing, the
        // call throws.
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject p = json.getJSONObject("params");
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String key = it.next();
            params.put(key, p.getString(key));
        }
        return new OrderTask(json.getString("url"), json.getString("method"), params);
    }
}
