/*
 * Holds five string fields with plain getters and setters and no checks, so any of them may be
 * null until set. The page the share was set on, currentWebUrl, is kept apart from the shared
 * link, url, so the two can differ.
 */
package oms.mmc.xiuxingzhe.bean;

/**
 * What a web page asked to share (icon, title, description, link) and the page it was set on.
 */
public class QiuYuanShareData {

    private String currentWebUrl;
    private String iconUrl;
    private String title;
    private String description;
    private String url;

    public String getCurrentWebUrl() {
        return currentWebUrl;
    }

    public void setCurrentWebUrl(String currentWebUrl) {
        this.currentWebUrl = currentWebUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
