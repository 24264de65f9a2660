/*
 * Opens whatever a notification's enter_intent points to, then finishes the hosting
 * SystemUpdateService. onInit and redirect are the points a subclass can override.
 */
package oms.mmc.push.adapter;

import android.content.Intent;

import oms.mmc.push.SystemUpdateService;
import oms.mmc.push.TrendsAdapter;

/**
 * 通知点击后的跳转：SystemUpdateService 启动它时，带着 enter_intent 要打开的界面或服务
 */
public class RedirectAdapter extends TrendsAdapter<SystemUpdateService> {

    @Override
    public void onStart() {
        onInit();
    }

    protected void onInit() {
        redirect();
        getTrendsComponent().finish();
    }

    protected Intent getEnterIntent() {
        Intent intent = getData("intent");
        // Null when there is no stored intent or when it has no enter_intent extra.
        return intent == null ? null : (Intent) intent.getParcelableExtra("enter_intent");
    }

    /**
     * enter_intent 指向服务时启动服务，否则作为界面打开
     */
    protected void redirect() {
        Intent enter = getEnterIntent();
        if (enter == null) {
            return;
        }
        SystemUpdateService service = getTrendsComponent();
        // resolveService decides what kind of target this is: a match means a service, and
        // anything else is tried as an activity.
        if (service.getPackageManager().resolveService(enter, 0) != null) {
            service.startService(enter);
        } else {
            // Needed because a Service has no task of its own to start an activity into.
            enter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                service.startActivity(enter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
