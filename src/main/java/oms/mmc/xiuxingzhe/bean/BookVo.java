/*
 * Holds one book's id, name, local path, text URL, type and download flag, filled through setters;
 * only name, path, URL and type can be read back.
 */
package oms.mmc.xiuxingzhe.bean;

/**
 * A book of the "book" table or of the server's catalogue (getFojing).
 */
public class BookVo {

    private int id;
    private String name;
    private String path;
    private String url; // 文本地址，不带 ".txt"
    private int type;
    private int isdown;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setIsdown(int isdown) {
        this.isdown = isdown;
    }
}
