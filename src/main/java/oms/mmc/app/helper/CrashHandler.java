/*
 * Process-wide uncaught exception handler, installed the first time init runs; it saves the
 * previous default handler before replacing it. In release builds the error is reported to
 * MobclickAgent and logged, and the process is killed. In debug builds it is logged and passed on
 * to the saved handler.
 */
package oms.mmc.app.helper;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.util.Logger;

/**
 * 全局捕获异常的工具类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Runs only once, under the class lock, so repeated init calls only replace the context
        // and never chain this handler to itself.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private static CrashHandler getInstance() {
        synchronized (CrashHandler.class) {
            if (instance == null) {
                instance = new CrashHandler();
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private boolean handleException(Throwable e) {
        if (e == null) {
            return true;
        }

        if (!Logger.DEBUG) {
            MobclickAgent.reportError(context, e);
            Logger.error("程序异常退出", e);
            e.printStackTrace();

            return true;
        } else {
            Log.e("MMCDebug", "程序异常退出", e);
        }


        return true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // handleException returns true in every case, so the first branch is not taken and the
        // build type alone decides what happens.
        if (!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            if (Logger.DEBUG) {
                defaultHandler.uncaughtException(thread, e);
            } else {
                MobclickAgent.onKillProcess(context);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
