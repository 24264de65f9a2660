/*
 * Models one saved item as plain fields with paired getters and setters. parseInfo hands the JSON
 * object only to the superclass and reads none of these fields itself. So after list parsing they
 * hold their defaults until callers fill them through the setters.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 收藏实体
 */
public class Favorite extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 2639175071294287134L;

    private String author;
    /**
     * Stays 0 until setObjid is called, since parsing never touches it.
     */
    private int objid;
    private String catalog;
    private String title;
    private String content;
    private String url;
    private String data;
    /**
     * praiseCount and commentCount start at 0 and change only through their setters.
     */
    private int praiseCount;
    private int commentCount;
    private String portraitUrl;
    /**
     * Has no initializer, so getImagesUrl returns null until setImagesUrl is called; the setter
     * stores the given list reference as is.
     */
    private List<String> imagesUrl;

    public String getPortraitUrl()
    {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl)
    {
        this.portraitUrl = portraitUrl;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public int getObjid()
    {
        return objid;
    }

    public void setObjid(int objid)
    {
        this.objid = objid;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public void setCatalog(String catalog)
    {
        this.catalog = catalog;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public int getPraiseCount()
    {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount)
    {
        this.praiseCount = praiseCount;
    }

    public int getCommentCount()
    {
        return commentCount;
    }

    public void setCommentCount(int commentCount)
    {
        this.commentCount = commentCount;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public List<String> getImagesUrl()
    {
        return imagesUrl;
    }

    public void setImagesUrl(List<String> imagesUrl)
    {
        this.imagesUrl = imagesUrl;
    }

    @Override
    protected void parseInfo(JSONObject jsonObj)
    {
        super.parseInfo(jsonObj);
    }
}
