// Stand-in for Mob's ShareSDK PlatformDb: no account is stored here.
package cn.sharesdk.framework;

public class PlatformDb {
    public String exportData() {
        return "{}";
    }
}
