/*
 * Holds one practice record through plain getters and setters. The type is an int code and the
 * time is kept as text, so callers turn it into a number themselves.
 */
package oms.mmc.xiuxingzhe.bean;

/**
 * One practice record (修行记录): type 0 offering, 1 chanting; time in Unix seconds.
 */
public class JiLuVo {

    private String id;
    private String content;
    private int type;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
