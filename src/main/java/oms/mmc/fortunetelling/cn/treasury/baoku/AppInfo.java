/*
 * Holds one download-center app as parsed from a server list item, and can travel between
 * components as a Parcelable. parse fills every field from the JSON object. getName and getDetail
 * return the same fields as getPluginName and getIntroduction. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 下载中心的一个应用（服务器 baoku/apps 列表的一项）
 */
public class AppInfo implements Parcelable {
    private String id;
    private String pluginName;
    private String description;
    private String introduction;
    private String iconUrl;
    private String introduceLink;
    private String packageName;
    private String packageUrl;
    private long versionCode;
    private String versionName;

    /**
     * An empty instance is used by parse, and by callers that fill the fields through the setters.
     */
    public AppInfo() {
    }

    /**
     * 服务器的键：id、name、description、detail、icon_url、intro_url、package_name、package_url、
     * version_code、version_name
     */
    public static AppInfo parse(JSONObject json) {
        // optString and optLong do not throw. A missing key yields an empty string or 0, so a
        // sparse item still becomes an AppInfo instead of failing the whole page.
        AppInfo info = new AppInfo();
        info.id = json.optString("id");
        info.pluginName = json.optString("name");
        info.description = json.optString("description");
        info.introduction = json.optString("detail");
        info.iconUrl = json.optString("icon_url");
        info.introduceLink = json.optString("intro_url");
        info.packageName = json.optString("package_name");
        info.packageUrl = json.optString("package_url");
        // AppManager.updateStates compares this with the installed package's versionCode, and a
        // missing value reads as 0.
        info.versionCode = json.optLong("version_code");
        info.versionName = json.optString("version_name");
        return info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** 应用名称 */
    public String getName() {
        // Returns the same field as getPluginName.
        return pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getDescription() {
        return description;
    }

    /** 应用的详细介绍 */
    public String getDetail() {
        return introduction;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** 应用简介网页 */
    public String getIntroUrl() {
        return introduceLink;
    }

    public void setIntroduceLink(String introduceLink) {
        this.introduceLink = introduceLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** 安装包的下载地址，其内容是真正的 APK 地址（见 UrlResolver） */
    public String getPackageUrl() {
        // AppManager matches download tasks and download events to items by this URL, so it serves
        // as the item's key there.
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Must stay in step with writeToParcel: eight strings, then the long version code, then the
     * version name. Reordering either side shifts every later field.
     */
    protected AppInfo(Parcel in) {
        id = in.readString();
        pluginName = in.readString();
        description = in.readString();
        introduction = in.readString();
        iconUrl = in.readString();
        introduceLink = in.readString();
        packageName = in.readString();
        packageUrl = in.readString();
        versionCode = in.readLong();
        versionName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the parcel constructor, so a new field goes at the
        // same position in both.
        dest.writeString(id);
        dest.writeString(pluginName);
        dest.writeString(description);
        dest.writeString(introduction);
        dest.writeString(iconUrl);
        dest.writeString(introduceLink);
        dest.writeString(packageName);
        dest.writeString(packageUrl);
        dest.writeLong(versionCode);
        dest.writeString(versionName);
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this to rebuild AppInfo objects and arrays from a Parcel, for example from
     * intent extras.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
