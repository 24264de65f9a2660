/*
 * A serializable bean carrying one WeChat account name, read and written only through its getter
 * and setter, with a fixed serialVersionUID.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

/**
 * The WeChat account bound to the user ("wechat_info"."domain").
 */
public class WechatInfo implements Serializable {

    private static final long serialVersionUID = -3310596433210371146L;

    private String wechatName;

    public String getWechatName() {
        return wechatName;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }
}
