/*
 * Holds the user's account and profile. parseInfo fills it from a server JSON object, and after
 * that the fields are read or changed through getters and setters. parseInfo overwrites each field
 * it reads and always replaces the avatar and WeChat objects. It leaves qiuyuanNickName and
 * qiuYuanToken untouched, so those change only through their setters. Being Serializable, the
 * object can be stored or passed between screens whole, provided Avator and WechatInfo are
 * serializable too.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The user's account and profile. parseInfo reads the keys that UserInfoParser reads.
 */
public class UserInfo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 4526806210146353817L;

    private String userId;
    private String userName;
    private String nickName;
    private String qiuyuanNickName;
    private String description;
    private String token;
    private String qiuYuanToken;
    /**
     * Starts as an empty Avator, so getAvatar returns null only after setAvatar(null).
     */
    private Avator avatar = new Avator();
    private int userType;
    private int level;
    private int merit;
    private int practice;
    private int upgradeExperience;
    private int experience;
    private String email;
    private boolean verifyEmail;
    private String phoneNumber;
    private int sex;
    private int fans;
    private int follows;
    private int collections;
    private int topics;
    private String location;
    private int isFollow;
    private int badgeCount;
    private String magicName;
    private String magicHouse;
    private String magicDetail;
    private String magicNote;
    private int isNewsGift;
    /**
     * Null until parseInfo or setWechatInfo runs, and again after clearWechatInfo; isBindWeChat
     * and getWeChatName both handle null.
     */
    private WechatInfo wechatInfo;

    @Override
    protected void parseInfo(JSONObject json) {
        // The base class parses first; the fields below then take their values from this object's
        // keys alone.
        super.parseInfo(json);
        // A missing key gives optString's empty string and optInt's 0, so earlier values are
        // overwritten even when the server leaves a key out.
        userId = json.optString("id");
        userName = json.optString("username");
        nickName = json.optString("nickname");
        sex = json.optInt("gender");
        // Read by the practice value screen, which shows no level icon for 0 or less and clamps
        // large levels to its last icon.
        level = json.optInt("level");
        description = json.optString("description");
        userType = json.optInt("usertype");
        fans = json.optInt("fans");
        follows = json.optInt("follows");
        collections = json.optInt("collections");
        topics = json.optInt("topics");
        location = json.optString("location");
        experience = json.optInt("exp");
        // The practice value screen shows this number as what the next level needs.
        upgradeExperience = json.optInt("upgrade");
        isFollow = json.optInt("isFollow");
        merit = json.optInt("merit");
        practice = json.optInt("practice");
        email = json.optString("email");
        // Only exactly 1 counts as verified; 0, a missing key or any other number gives false.
        verifyEmail = json.optInt("email_verify") == 1;
        // Key names differ from the field names here: magicName comes from "mage", magicHouse from
        // "temple", magicDetail from "detail".
        magicName = json.optString("mage");
        magicHouse = json.optString("temple");
        magicDetail = json.optString("detail");
        magicNote = json.optString("magicnote");
        badgeCount = json.optInt("badgeCount");
        token = json.optString("token");
        phoneNumber = json.optString("user_phone");
        isNewsGift = json.optInt("isNewsGift");
        // A new Avator replaces the earlier one even when the JSON has no "avator" object, so a
        // reparse without it drops the old avatar URLs.
        avatar = new Avator();
        JSONObject avatorObj = json.optJSONObject("avator");
        if (avatorObj != null) {
            avatar.setOriUrl(avatorObj.optString("ori_url"));
            avatar.setThumbUrl(avatorObj.optString("thumb_url"));
        }
        // wechatInfo is always non-null after parsing. Without a "wechat_info" object its name is
        // null, and isBindWeChat then reports false.
        wechatInfo = new WechatInfo();
        JSONObject wechat = json.optJSONObject("wechat_info");
        wechatInfo.setWechatName(wechat == null ? null : wechat.optString("domain"));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setQiuyuanNickName(String qiuyuanNickName) {
        this.qiuyuanNickName = qiuyuanNickName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getQiuYuanToken() {
        return qiuYuanToken;
    }

    public void setQiuYuanToken(String qiuYuanToken) {
        this.qiuYuanToken = qiuYuanToken;
    }

    public Avator getAvatar() {
        return avatar;
    }

    public void setAvatar(Avator avatar) {
        this.avatar = avatar;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMerit() {
        return merit;
    }

    public void setMerit(int merit) {
        this.merit = merit;
    }

    public int getPractice() {
        return practice;
    }

    public void setPractice(int practice) {
        this.practice = practice;
    }

    public int getUpgradeExperience() {
        return upgradeExperience;
    }

    public void setUpgradeExperience(int upgradeExperience) {
        this.upgradeExperience = upgradeExperience;
    }


    public void setExperience(int experience) {
        this.experience = experience;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isVerifyEmail() {
        return verifyEmail;
    }

    public void setVerifyEmail(boolean verifyEmail) {
        this.verifyEmail = verifyEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setCollections(int collections) {
        this.collections = collections;
    }

    public int getTopics() {
        return topics;
    }

    public void setTopics(int topics) {
        this.topics = topics;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getMagicName() {
        return magicName;
    }

    public void setMagicName(String magicName) {
        this.magicName = magicName;
    }

    public String getMagicHouse() {
        return magicHouse;
    }

    public void setMagicHouse(String magicHouse) {
        this.magicHouse = magicHouse;
    }

    public String getMagicDetail() {
        return magicDetail;
    }

    public void setMagicDetail(String magicDetail) {
        this.magicDetail = magicDetail;
    }

    public String getMagicNote() {
        return magicNote;
    }

    public void setMagicNote(String magicNote) {
        this.magicNote = magicNote;
    }

    public void setIsNewsGift(int isNewsGift) {
        this.isNewsGift = isNewsGift;
    }

    public WechatInfo getWechatInfo() {
        return wechatInfo;
    }

    public void setWechatInfo(WechatInfo wechatInfo) {
        this.wechatInfo = wechatInfo;
    }

    /** The WeChat account counts as bound when it has a name. */
    public boolean isBindWeChat() {
        // Example: a null or "" name gives false, as does a cleared wechatInfo; any non-empty name
        // gives true.
        return wechatInfo != null && wechatInfo.getWechatName() != null && wechatInfo.getWechatName().length() > 0;
    }

    public String getWeChatName() {
        return wechatInfo == null ? null : wechatInfo.getWechatName();
    }

    /**
     * Drops the whole object rather than emptying its name; isBindWeChat and getWeChatName treat
     * both cases alike.
     */
    public void clearWechatInfo() {
        wechatInfo = null;
    }

    @Override
    public String toString() {
        // Lists only ids, names and the three level figures; token, email and phone number are
        // left out.
        return "UserInfo [userId=" + userId + ", userName=" + userName + ", nickName=" + nickName + ", level=" + level
                + ", merit=" + merit + ", practice=" + practice + "]";
    }
}
