/*
 * Exposed to page JavaScript through @JavascriptInterface; it forwards each call to WebBridgeApi
 * on the main thread. Methods with no result go through post, which runs the work inline on the
 * main thread or queues it on the handler, returning to JavaScript right away. Methods that return
 * a String go through call, which blocks the JavaScript thread until the main thread has computed
 * the value. Each overload maps to the WebBridgeApi method with the same arguments.
 */
package oms.mmc.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 暴露给网页的 JS 对象：把网页的调用转到 WebBridgeApi，并在主线程上执行
 * （WebView 在自己的线程上调用这些方法）
 */
public class MMCJsCallJava {
    private final WebBridgeApi api;
    /**
     * Bound to the main looper, so every queued task runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MMCJsCallJava(WebBridgeApi api) {
        this.api = api;
    }

    private void post(Runnable r) {
        // When already on the main thread, the work runs inline and has finished before post
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // Off the main thread the task is queued, so the JavaScript call has already returned
            // before the API method runs.
            handler.post(r);
        }
    }

    /** 在主线程上求值，调用线程等待结果 */
    private String call(Callable<String> c) {
        try {
            // Waiting on the main thread for a task queued to that same thread would never finish,
            // so the value is computed inline there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return c.call();
            }
            FutureTask<String> task = new FutureTask<String>(c);
            handler.post(task);
            // Blocks the WebView's JavaScript thread until the main thread has run the task, and
            // page script waits for that whole time.
            return task.get();
        } catch (Exception e) {
            // Any failure gives JavaScript null, whether it is an exception from the API method
            // (wrapped in ExecutionException) or an interrupt.
            e.printStackTrace();
            return null;
        }
    }

    @JavascriptInterface
    public void MMCOpenWindow(String url) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCOpenWindow(url);
            }
        });
    }

    @JavascriptInterface
    public void MMCOpenWindow(String url, String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCOpenWindow(url, paramMap);
            }
        });
    }

    @JavascriptInterface
    public void MMCCloseWindow() {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCCloseWindow();
            }
        });
    }

    @JavascriptInterface
    public void MMCCloseWindow(String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCCloseWindow(paramMap);
            }
        });
    }

    @JavascriptInterface
    public String MMCOnlineGetUserInfo(String paramMap) {
        return call(new Callable<String>() {
            @Override
            public String call() {
                return api.MMCOnlineGetUserInfo(paramMap);
            }
        });
    }

    @JavascriptInterface
    public String MMCOnlineGetUserInfo(String paramMap, String channelId) {
        return call(new Callable<String>() {
            @Override
            public String call() {
                return api.MMCOnlineGetUserInfo(paramMap, channelId);
            }
        });
    }

    @JavascriptInterface
    public void MMCOnlineUserInfo(String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCOnlineUserInfo(paramMap);
            }
        });
    }

    @JavascriptInterface
    public String verify(String orderJson) {
        return call(new Callable<String>() {
            @Override
            public String call() {
                return api.verify(orderJson);
            }
        });
    }

    @JavascriptInterface
    public void MMCOnlinePay(String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCOnlinePay(paramMap);
            }
        });
    }

    @JavascriptInterface
    public void MMCOnlinePay(String paramMap, String paySign) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCOnlinePay(paramMap, paySign);
            }
        });
    }

    @JavascriptInterface
    public String getUserInfo() {
        return call(new Callable<String>() {
            @Override
            public String call() {
                return api.getUserInfo();
            }
        });
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return call(new Callable<String>() {
            @Override
            public String call() {
                return api.getDeviceInfo();
            }
        });
    }

    @JavascriptInterface
    public String getAppInfo() {
        return call(new Callable<String>() {
            @Override
            public String call() {
                return api.getAppInfo();
            }
        });
    }

    @JavascriptInterface
    public void MMCGoto(String vipName) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCGoto(vipName);
            }
        });
    }

    @JavascriptInterface
    public void MMCGoto(String vipName, String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCGoto(vipName, paramMap);
            }
        });
    }

    @JavascriptInterface
    public void MMCLocalNotification(String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCLocalNotification(paramMap);
            }
        });
    }

    @JavascriptInterface
    public void MMCLocalNotification(String paramMap, String style) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCLocalNotification(paramMap, style);
            }
        });
    }

    @JavascriptInterface
    public void MMCLogin() {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCLogin();
            }
        });
    }

    @JavascriptInterface
    public void MMCLogin(String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCLogin(paramMap);
            }
        });
    }

    @JavascriptInterface
    public void MMCRegist() {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCRegist();
            }
        });
    }

    @JavascriptInterface
    public void MMCRegist(String paramMap) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCRegist(paramMap);
            }
        });
    }

    @JavascriptInterface
    public void MMCComment() {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCComment();
            }
        });
    }

    @JavascriptInterface
    public void MMCShare(String shareInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCShare(shareInfo);
            }
        });
    }

    @JavascriptInterface
    public void MMCShare(String shareInfo, String shareStyle) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCShare(shareInfo, shareStyle);
            }
        });
    }

    @JavascriptInterface
    public void MMCDailySign(String signInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                api.MMCDailySign(signInfo);
            }
        });
    }
}
