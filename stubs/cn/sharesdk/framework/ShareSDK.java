// Stand-in for Mob's ShareSDK: hands out platforms that cannot reach their apps here.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
