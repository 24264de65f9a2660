/*
 * Shows a login-dependent popup once the main thread's message queue goes idle. The idle handler
 * hands the login check to a background pool thread, which posts back to the UI thread. Logged-in
 * users get either the sign-in dialog or a hints event; other users get a login prompt. Each show
 * method checks login again on the UI thread, because the state may change between the background
 * check and that run. scheduleIdleCheck uses Looper.myQueue(), so it must be called on a thread
 * that has a Looper.
 */
package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.Calendar;

import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.dialog.FudaiDialog;
import oms.mmc.xiuxingzhe.dialog.SignInDialog;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;

public class DialogScheduler {

    private static UserManager userHelper = UserManager.getInstance();
    private static boolean pendingCheck = false;
    private static boolean enabled = true;

    /**
     * 在主线程空闲时检查登录状态，并弹出对应的弹窗
     *
     * @param activity
     */
    public static void scheduleIdleCheck(final Activity activity) {
        // The handler returns false, so the queue drops it after its first idle run, and each call
        // runs the check once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                checkInBackground(activity);
                return false;
            }
        });
    }

    public static void initAnalytics(Context context) {
        // Only forwards the context to BroadcastSender.sendCancelQiandao; no analytics state is
        // set here.
        BroadcastSender.sendCancelQiandao(context);
    }

    private static void checkInBackground(final Activity target) {
        // isLoggedIn runs off the main thread; only the dialog work goes back through
        // runOnUiThread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                if (userHelper.isLoggedIn()) {
                    target.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHintsDialog(target);
                        }
                    });

                } else {
                    target.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoginPrompt(target);
                        }
                    });

                }
            }
        });
    }

    private static void showLoginPrompt(Activity activity) {
        if (userHelper.isLoggedIn())
            return;
        //第一次
        boolean hasGotoLoginDialog = PreferenceStore.getFudaiStatus(activity);
        // The flag is stored before the dialog is shown, so every later call takes the event
        // branch, even if this dialog is dismissed at once.
        if (!hasGotoLoginDialog) {
            PreferenceStore.setFudaiStatus(activity, true);
            new FudaiDialog(activity).show();
        } else {
            //第二次
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("OPEN_LIBAO_LAYOUT"));
        }
    }

    private static void showHintsDialog(Activity activity) {
        if (!userHelper.isLoggedIn()) {
            return;
        }
        // When AccessChecker allows it, the current time is stored under the user id and the
        // sign-in dialog replaces the hints event for this run.
        boolean isSignIn = AccessChecker.isEnabled(activity, userHelper.getUserId());
        if (isSignIn) {
            PreferenceStore.setQiandaoValue(activity, userHelper.getUserId(), Calendar.getInstance().getTimeInMillis());
            SignInDialog signInDialog = new SignInDialog(activity);
            signInDialog.show();
            return;
        }
        // OrderManager.hintsShown is a shared static flag; while it is true, the hints event is
        // not posted.
        if (!OrderManager.hintsShown) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("open_hints_dialog"));
        }
    }

}
