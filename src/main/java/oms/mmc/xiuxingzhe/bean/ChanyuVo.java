package oms.mmc.xiuxingzhe.bean;

/**
 * One Zen saying (禅语) of the user's list.
 */
public class ChanyuVo {

    private String id;
    private String content;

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
}
