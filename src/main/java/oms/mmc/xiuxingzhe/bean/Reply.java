/*
 * Models one reply to a comment. parseInfo() fills it from JSON, and ReplyList calls it for each
 * item. Its fields are public, and they also have getters and setters.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class Reply extends BaseEntity {
    private static final long serialVersionUID = -3468374666935363198L;
    /**
     * Public fields can be written directly, bypassing the setters.
     */
    public String rauthor;
    public String rpubDate;
    public String rcontent;
    public int commentId;
    public int isSelf;

    public int getCommentId() {
        return commentId;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public String getRauthor() {
        return rauthor;
    }

    public String getRcontent() {
        return rcontent;
    }

    public String getRpubDate() {
        return rpubDate;
    }

    @Override
    protected void parseInfo(JSONObject obj) {
        super.parseInfo(obj);
        this.rauthor = obj.optString("nickname");
        this.rcontent = obj.optString("detail");
        // comment_id and isSelf default to 0 when absent.
        this.commentId = obj.optInt("comment_id");
        this.isSelf = obj.optInt("isSelf");
        // Unlike Post and Praise, posttime is read without conversion, so a string or number keeps
        // its own text form. A missing key gives null from opt, and String.valueOf then gives
        // "null".
        this.rpubDate = String.valueOf(obj.opt("posttime"));
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public void setRauthor(String rauthor) {
        this.rauthor = rauthor;
    }

    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }

    public void setRpubDate(String rpubDate) {
        this.rpubDate = rpubDate;
    }

    @Override
    public String toString() {
        return "Reply [rauthor=" + rauthor + ", rpubDate=" + rpubDate + ", rcontent=" + rcontent + ", commentId="
                + commentId + "]";
    }
}
