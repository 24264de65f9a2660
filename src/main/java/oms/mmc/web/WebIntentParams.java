/*
 * Parcelable holder of a web screen's settings: the URL and title, app, channel and product ids,
 * payment texts, user data and a set of feature flags. It is written to a Parcel as one 15-element
 * string array, then the int sex, then a 10-element boolean array, and the Parcel constructor
 * reads these back in the same order by index. A new field must go at the same index in
 * writeToParcel and in the constructor, or every later value shifts onto the wrong field.
 */
package oms.mmc.web;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网页界面的参数，以 com_mmc_web_intent_params 传给 WebFragment
 */
public class WebIntentParams implements Parcelable {
    private String url;
    private String title;
    private String appCode;
    private String channel;
    private String productId;
    private String appKey;
    private String userName;
    private String appId;
    private String payMode;
    private String payDescription;
    private String payTitle;
    private String birthday;
    private String payInfo;
    private String androidPackage;
    private String appTag;
    /**
     * Stored as an int and parcelled on its own, between the string array and the boolean array.
     */
    private int sex;
    private boolean shareEnabled;
    private boolean titleBarEnabled;
    private boolean customBackEnabled;
    private boolean userInfoEnabled;
    private boolean navigationKeysEnabled;
    private boolean videoEnabled;
    /**
     * singlePayMode, couponEnabled, balanceEnabled and showSslWarning have no setter here, so they
     * get values only from a parcel; an instance built with the no-arg constructor reports false
     * for each.
     */
    private boolean singlePayMode;
    private boolean couponEnabled;
    private boolean balanceEnabled;
    private boolean showSslWarning;

    /**
     * Leaves every string null, sex 0 and every flag false until the setters run.
     */
    public WebIntentParams() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppId() {
        return appId;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public String getPayTitle() {
        return payTitle;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public String getAppTag() {
        return appTag;
    }

    public int getSex() {
        return sex;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public void setTitleBarEnabled(boolean titleBarEnabled) {
        this.titleBarEnabled = titleBarEnabled;
    }

    public void setCustomBackEnabled(boolean customBackEnabled) {
        this.customBackEnabled = customBackEnabled;
    }

    public void setUserInfoEnabled(boolean userInfoEnabled) {
        this.userInfoEnabled = userInfoEnabled;
    }

    public void setNavigationKeysEnabled(boolean navigationKeysEnabled) {
        this.navigationKeysEnabled = navigationKeysEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isSinglePayMode() {
        return singlePayMode;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public boolean isShowSslWarning() {
        return showSslWarning;
    }

    /**
     * Reads the three parts in the order writeToParcel wrote them. For example, channel is the
     * fourth string written, so it is read back from s[3]. An array with fewer entries than
     * expected would throw ArrayIndexOutOfBoundsException.
     */
    protected WebIntentParams(Parcel in) {
        // Null strings written by writeStringArray come back as null, so fields that were never
        // set stay unset after the round trip.
        String[] s = in.createStringArray();
        url = s[0];
        title = s[1];
        appCode = s[2];
        channel = s[3];
        productId = s[4];
        appKey = s[5];
        userName = s[6];
        appId = s[7];
        payMode = s[8];
        payDescription = s[9];
        payTitle = s[10];
        birthday = s[11];
        payInfo = s[12];
        androidPackage = s[13];
        appTag = s[14];
        // Must be read between the two arrays, matching the write order.
        sex = in.readInt();
        // Indexes 0 to 9 follow the boolean array order in writeToParcel.
        boolean[] b = in.createBooleanArray();
        shareEnabled = b[0];
        titleBarEnabled = b[1];
        customBackEnabled = b[2];
        userInfoEnabled = b[3];
        navigationKeysEnabled = b[4];
        videoEnabled = b[5];
        singlePayMode = b[6];
        couponEnabled = b[7];
        balanceEnabled = b[8];
        showSslWarning = b[9];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of this array fixes the indexes 0 to 14 that the Parcel constructor reads.
        dest.writeStringArray(new String[]{url, title, appCode, channel, productId, appKey, userName, appId, payMode,
                payDescription, payTitle, birthday, payInfo, androidPackage, appTag});
        dest.writeInt(sex);
        // The order of this array fixes the indexes 0 to 9 that the Parcel constructor reads.
        dest.writeBooleanArray(new boolean[]{shareEnabled, titleBarEnabled, customBackEnabled, userInfoEnabled,
                navigationKeysEnabled, videoEnabled, singlePayMode, couponEnabled, balanceEnabled, showSslWarning});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR when it rebuilds the object from a Parcel.
     */
    public static final Creator<WebIntentParams> CREATOR = new Creator<WebIntentParams>() {
        @Override
        public WebIntentParams createFromParcel(Parcel in) {
            return new WebIntentParams(in);
        }

        @Override
        public WebIntentParams[] newArray(int size) {
            return new WebIntentParams[size];
        }
    };
}
