/*
 * Registry that maps string keys to PayComponent classes and builds attached instances on request.
 * getPayActivity and registerActivity share one fixed key, so only the last activity class
 * registered under it is used.
 */
package oms.mmc.payment;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付版本管理器
 */
public class PayVersionManager {

    Map<String, Class<? extends PayComponent>> payClasses = new HashMap<>();

    public PayBaseActivity getPayActivity(Activity activity) {
        PayBaseActivity payActivity = (PayBaseActivity) createComponent(activity, "pay_version_manager_key");
        return payActivity;
    }

    public PayComponent createComponent(Context context, String key) {
        Class<? extends PayComponent> payClass = payClasses.get(key);
        // An unknown key yields null. Reflection needs a no-argument constructor, and reflection
        // failures also return null. An exception thrown by attach is not caught and reaches the
        // caller.
        if (payClass == null) {
            return null;
        }

        try {
            PayComponent component = payClass.newInstance();
            component.attach(context);
            return component;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void registerActivity(Class<? extends PayBaseActivity> clazz) {
        register("pay_version_manager_key", clazz);
    }

    public void register(String key, Class<? extends PayComponent> componentClass) {
        payClasses.put(key, componentClass);
    }
}
