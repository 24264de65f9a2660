/*
 * Describes one campaign with its text, time range, location, counters and per-viewer flags, plus
 * a list of attachments. parseInfo maps server keys onto fields, for example ac_id to id, detail
 * to body, nickname to author and digs to praiseCount, and builds each attachment by calling
 * Attachment.parseInfo on the array element. The flags are plain integers meant to be compared
 * with the constants declared below. CampaignList runs this same parseInfo on each list element.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Campaign extends BaseEntity {
    /** <code>serialVersionUID</code> */
    private static final long serialVersionUID = 3818411280006049346L;

    private String            title;

    /**
     * parseInfo never assigns url, so it stays null unless setUrl is called.
     */
    private String            url;

    /**
     * Like url, face is filled only through setFace and is never read from JSON.
     */
    private String            face;

    private String            body;

    private String            author;

    /**
     * Holds the "username" value as a string, separate from the display name kept in author.
     */
    private String            authorId;

    /**
     * startTime and endTime are strings built from integer JSON values, not formatted dates.
     */
    private String            startTime;

    private String            endTime;

    private String            address;

    /**
     * Kept as the raw "status" string; no constants for its values exist in this class.
     */
    private String            status;

    /** 1 本地 2 互联网 */
    private int               campaignType;

    /**
     * Compared against CAMPAIGN_JOIN and CAMPAIGN_NOJOIN.
     */
    private int               isJoin;

    /**
     * Filled from the "is_self" key and compared against CAMPAIGN_MANAGER and CAMPAIGN_NOMANAGER.
     */
    private int               isManager;

    private int               joinCount;

    private int               commentCount;

    private int               praiseCount;

    private int               heatType;                             // 0 热度
                                                                     // 1最新、2最热

    private int               isNoticeMe;

    /**
     * isNoticeMe is filled only through its setter; parseInfo does not read it.
     */
    private int               isPraise;

    private int               isClose;

    /**
     * Filled from the "secrecy" key.
     */
    private int               permission;

    private int               isOver;

    /**
     * Starts empty; parseInfo appends to it and setAttachment replaces the whole list.
     */
    private List<Attachment>  attachments  = new ArrayList<Attachment>();

    /**
     * These constant groups give the expected values of the integer fields above; parseInfo stores
     * incoming numbers without checking them against these.
     */
    public static final int   CAMPAIGN_TYPE_LOCAL = 1;
    public static final int   CAMPAIGN_TYPE_NET   = 2;

    public static final int   PRAISE_STATE_NOT    = 0;
    public static final int   PRAISE_STATE_YES    = 1;

    public static final int   CAMPAIGN_MANAGER    = 1;
    public static final int   CAMPAIGN_NOMANAGER  = 0;

    public static final int   CAMPAIGN_JOIN       = 1;
    public static final int   CAMPAIGN_NOJOIN     = 0;

    public static final int   CAMPAIGN_OVER_YES   = 1;
    public static final int   CAMPAIGN_OVER_NOT   = 0;

    public static final int   CAMPAIGN_HEATTYPE_NEW = 1;
    public static final int   CAMPAIGN_HEATTYPE_HOT = 2;
    public static final int   CAMPAIGN_HEATTYPE     = 0;

    public String getAddress() {
        return address;
    }

    /**
     * Returns the list held by this object, so changes made by the caller show up in the campaign.
     */
    public List<Attachment> getAttachment() {
        return attachments;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getBody() {
        return body;
    }

    public int getCampaignType() {
        return campaignType;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFace() {
        return face;
    }

    public int getHeatType() {
        return heatType;
    }

    public int getIsClose() {
        return isClose;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public int getIsManager() {
        return isManager;
    }

    public int getIsNoticeMe() {
        return isNoticeMe;
    }

    public int getIsOver() {
        return isOver;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public int getPermission() {
        return permission;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        // The campaign id overwrites the inherited id field, so getId returns the "ac_id" value.
        id = json.optInt("ac_id");
        title = json.optString("title");
        body = json.optString("detail");
        author = json.optString("nickname");
        authorId = json.optString("username");
        // The time is read with optInt and joined to an empty string, so a missing or non-numeric
        // "begintime" gives the string "0", while 1500000000 gives "1500000000"; "endtime" works
        // the same way on the next line.
        startTime = "" + json.optInt("begintime");
        endTime = "" + json.optInt("endtime");
        address = json.optString("location");
        campaignType = json.optInt("cat_type");
        isJoin = json.optInt("is_join");
        joinCount = json.optInt("joins");
        commentCount = json.optInt("replys");
        // Praise count and praise flag come from the keys "digs" and "isDig".
        praiseCount = json.optInt("digs");
        isPraise = json.optInt("isDig");
        isClose = json.optInt("is_close");
        isManager = json.optInt("is_self");
        permission = json.optInt("secrecy");
        status = json.optString("status");
        isOver = json.optInt("isOver");
        heatType = json.optInt("heatType"); // 0 none, 1 new, 2 hot
        // Each element holds the attachment fields directly, with no "info" wrapper, so
        // Attachment.parseInfo is called on it rather than going through parse. Entries that are
        // not objects are skipped, and results are appended to the list already held.
        final JSONArray attachments = json.optJSONArray("attachment");
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachJson = attachments.optJSONObject(i);
                if (attachJson != null) {
                    Attachment a = new Attachment();
                    a.parseInfo(attachJson);
                    this.attachments.add(a);
                }
            }
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Replaces the list reference; a later parseInfo then appends into the list the caller
     * supplied.
     */
    public void setAttachment(List<Attachment> attachment) {
        this.attachments = attachment;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCampaignType(int campaignType) {
        this.campaignType = campaignType;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setHeatType(int heatType) {
        this.heatType = heatType;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public void setIsNoticeMe(int isNoticeMe) {
        this.isNoticeMe = isNoticeMe;
    }

    public void setIsOver(int isOver) {
        this.isOver = isOver;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Campaign [title=" + title + ", url=" + url + ", face=" + face + ", body=" + body + ", author=" + author + ", authorId="
                + authorId + ", startTime=" + startTime + ", endTime=" + endTime + ", address=" + address + ", campaignType=" + campaignType
                + ", isJoin=" + isJoin + ", isManager=" + isManager + ", joinCount=" + joinCount + ", commentCount=" + commentCount
                + ", praiseCount=" + praiseCount + ", heatType=" + heatType + ", isNoticeMe=" + isNoticeMe + ", isPraise=" + isPraise
                + ", isClose=" + isClose + ", permission=" + permission + ", isOver=" + isOver + ", status=" + status + ", attachments="
                + attachments + "]";
    }

}
