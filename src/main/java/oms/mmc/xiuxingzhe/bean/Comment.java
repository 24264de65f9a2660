/*
 * Holds one comment and its replies as parsed from a JSON object. parseInfo first lets the
 * superclass read the object. It then copies the comment's own keys into fields, builds the face
 * Attachment, and turns each reply-array entry into a Reply appended to replies. isRead is a
 * public field that parsing never sets.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论实体类
 *
 */
public class Comment extends BaseEntity {

    /**
     * Nothing in this class compares type against these constants; parseInfo stores whatever
     * integer the JSON holds.
     */
    public final static int COMMENT_TYPE_CAMPAIGN = 1;
    public final static int COMMENT_TYPE_POST = 2;
    
    private Attachment face;// 头像
    private String content;// 内容 
    private String author;// 发表者 
    private String authorId; // 发表者id
	private String title;// 标题 
	private int type;// 评论的类型 
	private int authorType;//类型
	
	/**
	 * Values expected in isSelf. A missing isSelf key leaves it at 0, SELF_NO, because it is read
	 * with optInt.
	 */
	public static final int SELF_YES = 1;
	public static final int SELF_NO = 0;
	private int isSelf;//是否为自己
	
	private String pubDate;//日期
	private int replys;//回复数量  
	
	private int commentId;//评论id
	public int isRead;//是否阅读 
	/**
	 * Starts as an empty list so parseInfo can append replies without a null check; setReplies can
	 * swap in another list.
	 */
	private List<Reply> replies = new ArrayList<Reply>();//回复列表
	
	private int topicId;

    private static final long serialVersionUID = -8629039222668001150L;
	
	public static final int TYPE_TOPICS = 1;
	public static final int TYPE_ACTIVITY = 2;
	
	public Attachment getFace() {
		return face;
	}
	public void setFace(Attachment face) {
		this.face = face;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public List<Reply> getReplies() {
		return replies;
	}
	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}
	public int getReplys() {
		return replys;
	}
	public void setReplys(int replys) {
		this.replys = replys;
	}
	public int getAuthorType() {
		return authorType;
	}
	public void setAuthorType(int authorType) {
		this.authorType = authorType;
	}
	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public int getCommentId() {
		return commentId;
	}
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	public int getIsSelf() {
		return isSelf;
	}
	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}
	public int getTopicId() {
		return topicId;
	}
	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}
	/**
	 * Each optInt field becomes 0 and each optString field gets a non-null default when its key is
	 * missing, so a partial object still parses without throwing.
	 */
	@Override
    protected void parseInfo(JSONObject jsonObj) {
        super.parseInfo(jsonObj);
        // Both id and commentId come from comment_id, so after parsing the two hold the same
        // value.
        id = jsonObj.optInt("comment_id");
        topicId = jsonObj.optInt("object_id");
        commentId = jsonObj.optInt("comment_id");
        content = jsonObj.optString("detail");
        title = jsonObj.optString("topic_title");
        author = jsonObj.optString("nickname");
        authorId = jsonObj.optString("username");
        // opt keeps posttime whatever its JSON type: a number such as 1500 becomes the text
        // "1500", and a missing key becomes "null" through String.valueOf.
        pubDate = String.valueOf(jsonObj.opt("posttime"));
        replys = jsonObj.optInt("replys");
        type = jsonObj.optInt("type");
        isSelf = jsonObj.optInt("isSelf");
        authorType = jsonObj.optInt("usertype");
        
        // When avator is absent or not an object, face gets a freshly constructed Attachment
        // instead of staying unset.
        face = jsonObj.optJSONObject("avator") != null ? Attachment.parseJson(jsonObj.optJSONObject("avator")) : new Attachment();
        
        // Replies are appended, not replaced, and entries that are not JSON objects are skipped;
        // an array of three entries with one null yields two Reply items.
        JSONArray arry = jsonObj.optJSONArray("replylist");
        if (arry != null && arry.length() != 0) {
			for (int i = 0; i < arry.length(); i++) {
				JSONObject array = arry.optJSONObject(i);
				if (null != array) {
					Reply mReply = new Reply();
					mReply.parseInfo(array);
					replies.add(mReply);
				}
			}
		}
    }
	/**
	 * Leaves out authorType and isSelf.
	 */
	@Override
	public String toString() {
		return "Comment [face=" + face + ", content=" + content + ", author="
				+ author + ", authorId=" + authorId + ", title=" + title
				+ ", topicId=" + topicId + ", commentId=" + commentId
				+ ", pubDate=" + pubDate + ", replys=" + replys + ", type="
				+ type + ", isRead=" + isRead + ", replies=" + replies + "]";
	}
    
}
