/*
 * Thin wrapper over MobclickAgent that reports activity sessions, page views and named events
 * against the activity given to setActivity. An event may be any object: a class is reported by
 * its simple name and anything else by String.valueOf. Calls that pass the activity need
 * setActivity to have run first.
 */
package oms.mmc.app.helper;

import android.app.Activity;
import android.app.Application;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.payment.PayVersionManager;

/**
 * 分析辅助工作类
 * 可以统计友盟统计
 * @see MobclickAgent
 */
public class AnalyticsHelper {
    Activity activity;

    /**
     * A class named HomeFragment is reported as HomeFragment, a string as itself, and null as the
     * text null.
     */
    private String getEventName(Object obj) {
        String name = String.valueOf(obj);
        if (obj instanceof Class) {
            name = ((Class) obj).getSimpleName();
        }
        return name;
    }

    public void onResume() {
        MobclickAgent.onResume(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onEvent(Object event) {
        MobclickAgent.onEvent(activity, getEventName(event));
    }

    public void onEventWithLabel(Object event, String label) {
        MobclickAgent.onEvent(activity, getEventName(event), label);
    }

    /**
     * 页面加载时调用，统计页面的访问情况
     *
     * @param pageName 页面名称
     */
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public void onPause() {
        MobclickAgent.onPause(activity);
    }

    public void onEventEnd(Object event) {
    }

    public void onEventEndWithLabel(Object event, String label) {
    }

    public void onEventBegin(Object event) {
    }

    /**
     * 页面关闭时调用，可统计页面的访问情况
     *
     * @param pageName 页面名称
     */
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public void onKVEventBegin(Object event, HashMap<String, String> map, String value) {
    }

    public void onKVEventEnd(Object event, String value) {
    }

    public void onEventWithMap(Object event, HashMap<String, String> map) {
        MobclickAgent.onEvent(activity, getEventName(event), map);
    }

    /**
     * Returns null when the application is not an MMCApplication.
     */
    public MMCApplication getMMCApplication() {
        Application application = activity.getApplication();
        if (application instanceof MMCApplication) {
            return (MMCApplication) application;
        } else {
            return null;
        }
    }

    public PayVersionManager getVersionHelper() {
        return getMMCApplication().getPayVersionManager();
    }
}
