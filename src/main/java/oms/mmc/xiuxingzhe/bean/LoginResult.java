/*
 * Parses a login response by handing the same top-level JSON object to both a new Bind and a new
 * UserInfo, so each reads its own keys from that one object rather than from nested sections.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class LoginResult extends BaseEntity {

    private Bind bind; // 用户的绑定信息
    private UserInfo userInfo; // 用户信息

    public Bind getBind() {
        return bind;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    protected void parseInfo(JSONObject jo) {
        super.parseInfo(jo);
        // Both objects are rebuilt on every call, which replaces any values set earlier through
        // the setters.
        bind = new Bind();
        userInfo = new UserInfo();
        bind.parseInfo(jo);
        userInfo.parseInfo(jo);
    }

    public void setBind(Bind bind) {
        this.bind = bind;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "LoginResult [bind=" + bind + ", userInfo=" + userInfo + ", id=" + id + ", cacheKey=" + cacheKey
                + ", notice=" + notice + "]";
    }

}
