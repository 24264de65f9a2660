/*
 * Models one like (praise) record with the user's name, nickname, time, avatar and level. It comes
 * from JSON through parseJson() or parseInfo(), and Post, PraiseAction and PraiseList all use it
 * for their lists. Its id is not a server value: getId() derives it from userName.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * 点赞实体类
 */
public class Praise extends BaseEntity {
    private static final long serialVersionUID = -8629039222668001133L;

    public static final int PRAISE_TYPE_POST = 1;
    public static final int PRAISE_TYPE_CAMPAIGN = 2;

    /**
     * A null object still gives a Praise, with default fields and an empty Avator, so list
     * builders never add null.
     */
    public static Praise parseJson(JSONObject obj) {
        Praise praise = new Praise();
        if (obj != null) {
            praise.parseInfo(obj);
        }
        return praise;
    }

    private String userName;
    private String nickName;
    private String time;
    private String postTitle;
    private int postId;
    /**
     * Created up front so parseInfo() can fill it in place instead of replacing it.
     */
    private Avator avator = new Avator();
    private int type;
    private int level;
    private int gender;
    private int userType;

    public Praise() {
        super();
    }

    public Praise(String userName, String nickName, String time) {
        super();
        this.userName = userName;
        this.nickName = nickName;
        this.time = time;
    }

    public Avator getAvator() {
        return avator;
    }

    /**
     * Overrides the base id with userName.hashCode(), so records with the same userName get the
     * same id. A null userName gives 0. Different names can still share a hash value.
     */
    @Override
    public int getId() {
        int id = 0;
        if (userName != null) {
            id = userName.hashCode();
        }
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    @Override
    protected void parseInfo(JSONObject obj) {
        super.parseInfo(obj);
        this.nickName = obj.optString("nickname");
        this.userName = obj.optString("username");
        this.userType = obj.optInt("usertype");
        this.gender = obj.optInt("gender");
        this.level = obj.optInt("level");
        // posttime is read as an int and turned into text. A missing key gives "0".
        this.time = String.valueOf(obj.optInt("posttime"));
        JSONObject avaObj = obj.optJSONObject("avator");
        // With no avator object, the existing Avator is kept unchanged.
        if (avaObj != null) {
            this.avator.parseInfo(avaObj);
        }
    }

    public void setAvator(Avator avator) {
        this.avator = avator;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "Praise [avator=" + avator + ", userName=" + userName + ", nickName=" + nickName + ", time=" + time
                + ", postTitle=" + postTitle + ", postId=" + postId + ", type=" + type + ", userType=" + userType + "]";
    }

}
