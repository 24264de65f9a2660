/*
 * Runs `DataJob` loads one at a time on a dedicated looper thread and hands each result back on
 * the main thread. `submit` starts the thread on first use, calls `onStart` on the caller's
 * thread, and queues the job as a message keyed by `what`. `handleMessage` then runs `load` on the
 * worker and posts `onResult` to the main looper.
 */
package oms.mmc.xiuxingzhe.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import oms.mmc.xiuxingzhe.looper.LooperThread;

/**
 * 请求Handler，应在工作线程执行
 *
 */
public class DataRequestHandler extends LooperThread implements Handler.Callback {

    public interface DataJob<Result> {
        /**
         * 数据加载开始
         */
        public void onStart();

        /**
         * 数据加载完毕，运行于UI线程
         *
         * @param result 加载后的结果
         */
        public void onResult(Result result);

        /**
         * 数据加载，运行于工作线程
         *
         * @return 加载后的结果
         */
        public Result load();
    }

    private Handler workerHandler;
    private Handler mainHandler;

    public DataRequestHandler() {
        super("codeboy_datarequest_handler");
    }

    /**
     * @param what 在queue中的ID，如果相同的话，则只执行一个job，其他的会被取消
     * @param job  真正执行的job
     */
    public synchronized void submit(int what, final DataJob job) {
        if (job == null) return;
        if (!isAlive()) {
            start();
        }
        // `onStart` runs synchronously on whatever thread calls `submit`, before the job is
        // queued.
        job.onStart();
        if (workerHandler == null) {
            workerHandler = new Handler(getLooper(), this);
        }
        // Only queued messages with the same `what` are dropped, so a job already inside `load`
        // still completes. A dropped job has had `onStart` called but never gets `onResult`.
        workerHandler.removeMessages(what);
        workerHandler.obtainMessage(what, job).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        final DataJob job = (DataJob) msg.obj;
        final Object result = job.load();
        // Created lazily on the worker thread but bound to the main looper, so the posted
        // `onResult` always runs on the UI thread.
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                job.onResult(result);
            }
        });
        return true;
    }
}
