/*
 * Carries the result of binding an account: an access token read from key "token" and a news flag
 * read from "isNews".
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class Bind extends BaseEntity {

    /** <code>serialVersionUID</code> */
    private static final long serialVersionUID = -28345732233884995L;

    private String            accessToken;

    private boolean           news             = false;

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isNews() {
        return news;
    }

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        accessToken = json.optString("token");
        // The flag is true only for the exact integer 1; 0, 2, a missing key or a non-numeric
        // value all give false.
        news = json.optInt("isNews") == 1;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    @Override
    public String toString() {
        return "Bind [accessToken=" + accessToken + ", news=" + news + ", id=" + id + ", cacheKey=" + cacheKey + ", notice=" + notice + "]";
    }
}
