/*
 * Represents a user with profile text, counts, relation flags, health figures and a nested Avator.
 * Instances come either from the five-argument constructor or from parseInfo. parseInfo fills
 * fields from the JSON object, derives id from the username's hash and parses the avatar into the
 * existing Avator object.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Friend extends BaseEntity implements Serializable {

    /**
     * Plain string constants; nothing in this class reads them.
     */
    public final static String FRIENDS_TYPE = "friend_type";
    public final static String FRIENDS_FANS_COUNT = "friend_fans_count";
    public final static String FRIENDS_FOLLOWERS_COUNT = "friend_followers_count";

    public final static int RELATION_TYPE_NULL = 0;
    public final static int RELATION_TYPE_FOLLOWER = 1;

    private static final long serialVersionUID = -2816328098661087661L;
    public final static int FRIENDS_TYPE_FOLLOWERS = 0;
    public final static int FRIENDS_TYPE_FANS = 1;
    
    public final static int USER_NOR = 1;
    public final static int USER_MAGIC = 2;
    
    // 用户名称 
    private String name;
    private String nickname;
    // 称号 
    private String title;
    /**
     * Created up front so parseInfo can fill it in place instead of allocating a new one.
     */
    private Avator avator = new Avator();//头像
    
    // 个人介绍 
    private String signature;
    // 关注数 
    private int followersCount;
    // 粉丝数 
    private int fansCount;
    // 用户类型
    private int userType;
    // 与当前用户的关系
    private int relation;
    // 是否关注 
    private int isFollow;
    // 是否是自己 
    private int isSelf;
    
    // 健康值
    private int healthScore;
    // 健康排名
    private int healthRank;
    
    public Friend() {
        super();
    }

    /**
     * Sets only the five given fields; everything else, including the Avator's contents, stays at
     * its default.
     */
    public Friend(String name, String title, int fansCount, int userType,
            int relation) {
        super();
        this.name = name;
        this.title = title;
        this.fansCount = fansCount;
        this.userType = userType;
        this.relation = relation;
    }

    public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public String getName() {
        return name;
    }

    public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


	public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

	public Avator getAvator() {
		return avator;
	}

	public void setAvator(Avator avator) {
		this.avator = avator;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getHealthScore() {
		return healthScore;
	}

	public void setHealthScore(int healthScore) {
		this.healthScore = healthScore;
	}

	public int getHealthRank() {
		return healthRank;
	}

	public void setHealthRank(int healthRank) {
		this.healthRank = healthRank;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Leaves out healthScore and healthRank.
	 */
	@Override
	public String toString() {
		return "Friend [name=" + name + ", nickname=" + nickname + ", title="
				+ title + ", avator=" + avator + ", signature=" + signature
				+ ", followersCount=" + followersCount + ", fansCount="
				+ fansCount + ", userType=" + userType + ", relation="
				+ relation + ", isFollow=" + isFollow + ", isSelf=" + isSelf
				+ "]";
	}
    
    
	/**
	 * Several JSON keys differ from field names: description goes to title, fans to fansCount,
	 * score to healthScore and ranking to healthRank. followersCount, relation and signature are
	 * not read here and keep their prior values.
	 */
	@Override
	protected void parseInfo(JSONObject jsonObj) {
		super.parseInfo(jsonObj);
		name = jsonObj.optString("username");
		nickname = jsonObj.optString("nickname");
		title = jsonObj.optString("description");
		userType = jsonObj.optInt("usertype");
		fansCount = jsonObj.optInt("fans");
		isFollow = jsonObj.optInt("isFollow");
		isSelf = jsonObj.optInt("isSelf");
		healthScore = jsonObj.optInt("score");
		healthRank = jsonObj.optInt("ranking");
		// id comes from the username's String hash, so equal usernames give equal ids. For "ab" it
		// is 97*31+98 = 3105, and distinct names can collide.
		if (name != null) {
			id = name.hashCode();
		}
        // When avator is missing, the existing Avator is left as it was rather than reset.
        JSONObject avatorJson = jsonObj.optJSONObject("avator");
        if (avatorJson != null) {
			avator.parseInfo(avatorJson);
		}
	}

}
