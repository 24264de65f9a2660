/*
 * Keeps pending order tasks as a single JSON array string under the key "tasks" in a private
 * preferences file. enqueue reads the whole list, appends one task and writes everything back.
 * save replaces the stored list outright, which lets SaveOrderService keep only the tasks that
 * still fail.
 */
package oms.mmc.pay;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线订单任务队列，保存在 SharedPreferences 中，由 SaveOrderService 重发
 */
public class OrderTaskQueue {
    private static final String KEY = "tasks";
    private final SharedPreferences prefs;

    public OrderTaskQueue(Context context) {
        prefs = context.getSharedPreferences("oms.mmc.pay.ordertask", Context.MODE_PRIVATE);
    }

    public synchronized void enqueue(OrderTask task) {
        List<OrderTask> tasks = getTasks();
        tasks.add(task);
        save(tasks);
    }

    public synchronized List<OrderTask> getTasks() {
        List<OrderTask> tasks = new ArrayList<OrderTask>();
        try {
            // A missing key reads as "[]", that is, an empty queue. If one entry is malformed, the
            // tasks parsed before it are returned and the rest are left out.
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                tasks.add(OrderTask.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    public synchronized void save(List<OrderTask> tasks) {
        JSONArray array = new JSONArray();
        try {
            for (OrderTask task : tasks) {
                array.put(task.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes to disk later, but the in-memory preferences change at once, so a following
        // getTasks sees the new list. An empty list clears the queue.
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
