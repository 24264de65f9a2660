/*
 * Models one forum post. It is built from a server JSON object by parseInfo(), which PostList
 * calls for each list entry. parseInfo() first lets BaseEntity read its part, then maps server
 * keys onto local fields. For example, topic_id becomes id, detail becomes body and digs becomes
 * praiseCount. It also builds the avatar Attachment and two child lists, images and Praise
 * entries. Setters let callers change the state afterwards, and toString() dumps every field.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章实体类
 */
public class Post extends BaseEntity {
    private static final long serialVersionUID = 1485332677629541631L;

    public final static String CATALOG_TYPE = "catalog_type";
    public final static String CATALOG_TITLE = "catalog_title";
    public final static String POST_SOURCE = "post_source";

    public final static int POST_MOOD = 1;
    public final static int POST_CHARITY = 2;
    private int readCount;
    private String title;
    private String url;
    private Attachment face;
    private String body;
    private String author;
    private String authorId;
    private int authorType;
    private int commentCount;
    private int praiseCount;
    private String pubDate;
    private String catalog;
    private int cataId;
    private int isNoticeMe;
    private int isPraise;
    private int isRecommend;
    private int favorite;
    private int isManager;
    /**
     * Both lists start out non-null, so parseInfo() can append to them and getters never return
     * null unless a setter put null in.
     */
    private List<Attachment> imagesUrl = new ArrayList<Attachment>();
    private List<Praise> praiseList = new ArrayList<Praise>();

    public final static int FAVORITE_STATE_NOT = 0;
    public final static int FAVORITE_STATE_YES = 1;

    public final static int PRAISE_STATE_NOT = 0;
    public final static int PRAISE_STATE_YES = 1;

    public final static int POST_RECOMMED_NO = 0;
    public final static int POST_RECOMMED_YES = 1;

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public int getAuthorType() {
        return authorType;
    }

    public String getBody() {
        return body;
    }

    public int getCataId() {
        return cataId;
    }

    public String getCatalog() {
        return catalog;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Attachment getFace() {
        return face;
    }

    public int getFavorite() {
        return favorite;
    }

    public List<Attachment> getImagesUrl() {
        return imagesUrl;
    }

    public int getIsManager() {
        return isManager;
    }

    public int getIsNoticeMe() {
        return isNoticeMe;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public List<Praise> getPraiseList() {
        return praiseList;
    }

    public String getPubDate() {
        return pubDate;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void parseInfo(JSONObject obj) {
        // The base parse runs first, so the assignments below (id included) replace whatever
        // BaseEntity set from the same object.
        super.parseInfo(obj);
        // Missing keys give 0 from optInt. Missing string keys give optString's default instead of
        // null.
        this.id = obj.optInt("topic_id");
        this.title = obj.optString("title");
        this.body = obj.optString("detail");
        this.author = obj.optString("nickname");
        this.authorId = obj.optString("username");
        this.commentCount = obj.optInt("replys");
        this.praiseCount = obj.optInt("digs");
        // posttime is read as an int and kept as its decimal text. For example, 1500000000 becomes
        // "1500000000", and a missing key gives "0".
        this.pubDate = String.valueOf(obj.optInt("posttime"));
        this.catalog = obj.optString("circle_title");
        this.cataId = obj.optInt("circle_id");
        this.isPraise = obj.optInt("isDig");
        this.readCount = obj.optInt("views");
        // The server key isSelf is stored as isManager.
        this.isManager = obj.optInt("isSelf");
        this.favorite = obj.optInt("isCollection");
        this.authorType = obj.optInt("usertype");
        this.isRecommend = obj.optInt("isRecommend");
        JSONObject faceObj = obj.optJSONObject("avator");
        // face is never null after parsing. If there is no avator object, it is an empty
        // Attachment rather than null.
        if (faceObj != null) {
            this.face = Attachment.parseJson(faceObj);
        } else {
            this.face = new Attachment();
        }
        JSONArray imagesUrlArs = obj.optJSONArray("attachment");
        // Array entries that are not JSON objects are skipped, so imagesUrl can be shorter than
        // the array. The entries are appended, not replaced, so parsing twice into the same Post
        // doubles the list.
        if (imagesUrlArs != null && imagesUrlArs.length() != 0) {
            for (int i = 0; i < imagesUrlArs.length(); i++) {
                JSONObject imageObj = imagesUrlArs.optJSONObject(i);
                if (imageObj != null) {
                    imagesUrl.add(Attachment.parseJson(imageObj));
                }

            }
        }
        JSONArray praiseInfoArs = obj.optJSONArray("digsInfo");
        // Same rules as the attachment loop: non-object entries are skipped, and each digsInfo
        // entry becomes a Praise through Praise.parseJson().
        if (praiseInfoArs != null && praiseInfoArs.length() != 0) {
            for (int i = 0; i < praiseInfoArs.length(); i++) {
                JSONObject praiseObj = praiseInfoArs.optJSONObject(i);
                if (praiseObj != null) {
                    praiseList.add(Praise.parseJson(praiseObj));
                }
            }
        }

    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCataId(int cataId) {
        this.cataId = cataId;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFace(Attachment face) {
        this.face = face;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /**
     * Replaces the list reference itself. A later parseInfo() then appends into the caller's list.
     */
    public void setImagesUrl(List<Attachment> imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public void setIsNoticeMe(int isNoticeMe) {
        this.isNoticeMe = isNoticeMe;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    /**
     * Same as setImagesUrl: a later parse appends into the list passed in here.
     */
    public void setPraiseList(List<Praise> praiseList) {
        this.praiseList = praiseList;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints face, imagesUrl and praiseList through their own toString().
        return "Post [readCount=" + readCount + ", title=" + title + ", url=" + url + ", face=" + face + ", body="
                + body + ", author=" + author + ", authorId=" + authorId + ", authorType=" + authorType
                + ", commentCount=" + commentCount + ", praiseCount=" + praiseCount + ", pubDate=" + pubDate
                + ", catalog=" + catalog + ", cataId=" + cataId + ", isNoticeMe=" + isNoticeMe + ", isPraise="
                + isPraise + ", favorite=" + favorite + ", isManager=" + isManager + ", isRecommend=" + isRecommend
                + ", imagesUrl=" + imagesUrl + ", praiseList=" + praiseList + "]";
    }

}
