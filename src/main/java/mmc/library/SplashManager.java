/*
 * Lazily created singleton shared by every splash and dialog activity. It holds the public
 * listener that those screens notify, and the launch and dialog beans whose actions run on a tap.
 * Activities read the listener straight from `getInstance()` and call `performAction` with 0 for
 * full-screen launch screens and 1 for dialogs. Each call logs an analytics event and then hands
 * the chosen bean's action to a new ActionHandler.
 */
package mmc.library;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import mmc.library.model.SplashBean;

public class SplashManager {
    private static SplashManager instance;
    private Activity activity;
    private com.mmc.core.action.messagehandle.MessageHandler messageHandler;
    private SplashBean launchBean;
    private SplashBean dialogBean;
    private String readyLaunchKey = "IS_READY_LAUNCH";
    private String readyDialogKey = "IS_READY_DIALOG";
    private String launchDataKey = "DATA_LAUNCH_SP";
    private String dialogDataKey = "DATA_DIALOG_SP";
    private String launchLastTimeKey = "LAINCH_LAST_TIME_SP";
    private String dialogLastTimeKey = "DIALOG_LAST_TIME_SP";
    
    /**
     * Set by the host app and read by every activity before it calls back. When it is null, the
     * screens still close and still run actions, but no callbacks fire.
     */
    public SplashCallback listener;
    public boolean dialogShowing = false;
    private boolean adShowing = false;
    private String launchData = "";
    private String dialogData = "";
    private boolean launchReady = false;

    private SplashManager() {
    }

    public static SplashManager getInstance() {
        // The instance is created on the first call, and the same object is returned on every
        // later call.
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    // 0 is the launch screen, any other value the dialog
    public void performAction(int type) {
        // A fresh handler is built for each call and given the shared messageHandler, so no
        // handler state carries over between taps.
        com.mmc.core.action.messagehandle.ActionHandler action = new com.mmc.core.action.messagehandle.ActionHandler();
        action.setMessageHandler(messageHandler);
        // Any nonzero type falls to the dialog branch, so both 1 and 5 use dialogBean.
        if (type == 0) {
            // Both branches log under the same event id, and only the label tells launch clicks
            // apart from dialog clicks.
            MobclickAgent.onEvent(activity, "mmc_launch_lottie", "点击启动图");
            // The action type is turned into a String before dispatch. A null launchBean here
            // throws NullPointerException.
            action.handleAction(activity, String.valueOf(launchBean.getAction_type()), launchBean.getAction_parameter());
        } else {
            MobclickAgent.onEvent(activity, "mmc_launch_lottie", "点击弹窗");
            action.handleAction(activity, String.valueOf(dialogBean.getAction_type()), dialogBean.getAction_parameter());
        }
    }
}
