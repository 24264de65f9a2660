package oms.mmc.xiuxingzhe.config;

/**
 * App-wide settings handed to the maker's web and pay pages.
 */
public class AppConfig {

    /** The app key is not part of this code (like the other emptied keys); it stays empty. */
    public static final String APP_KEY = "";
}
