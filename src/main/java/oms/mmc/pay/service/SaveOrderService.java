/*
 * Resends stored order tasks one at a time on IntentService's worker thread and blocks on each
 * request. When all tasks have been tried, it writes back only those that
 * PayOrderManager.parseResult does not judge successful, so those tasks are tried again on the
 * next start.
 */
package oms.mmc.pay.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.mmc.base.http.HttpClient;
import com.mmc.base.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.pay.OrderTask;
import oms.mmc.pay.OrderTaskQueue;
import oms.mmc.pay.PayOrderManager;
import oms.mmc.pay.util.PayLog;

/**
 * 重发离线订单任务，服务器接受（status 1）的任务移出队列，其余留待下次
 */
public class SaveOrderService extends IntentService {

    public SaveOrderService() {
        // The worker thread gets this name.
        super("SaveOrderService");
    }

    public static void start(Context context) {
        // Each start queues another intent, and IntentService handles them one after another on
        // its single thread.
        context.startService(new Intent(context, SaveOrderService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OrderTaskQueue queue = new OrderTaskQueue(this);
        List<OrderTask> failed = new ArrayList<OrderTask>();
        for (OrderTask task : queue.getTasks()) {
            HttpRequest.Builder builder = new HttpRequest.Builder(task.url)
                    .setMethod("post".equalsIgnoreCase(task.method) ? 1 : 0)
                    .setRetryPolicy(7000, 2, 1);
            for (String key : task.params.keySet()) {
                builder.addParam(key, task.params.get(key));
            }
            // The request blocks this worker thread until it answers or gives up.
            String response = HttpClient.getInstance(this).executeSync(builder.build(), null);
            if (!PayOrderManager.parseResult(response).isSuccess()) {
                failed.add(task);
            }
        }
        PayLog.info("SaveOrderService", "离线订单重发完毕，剩余:" + failed.size());
        // The stored list is replaced by the failed tasks, so a run in which every task succeeds
        // empties the queue.
        queue.save(failed);
    }
}
