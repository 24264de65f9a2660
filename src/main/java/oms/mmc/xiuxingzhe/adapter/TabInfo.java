package oms.mmc.xiuxingzhe.adapter;

import android.os.Bundle;

/**
 * One page of a tabbed pager: its title (uid), tag, fragment class and arguments.
 */
public class TabInfo {
    public final String uid;
    public final String tag;
    public final Class<?> fragmentClass;
    public final Bundle arguments;

    public TabInfo(String uid, String tag, Class<?> fragmentClass, Bundle arguments) {
        this.uid = uid;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
}
