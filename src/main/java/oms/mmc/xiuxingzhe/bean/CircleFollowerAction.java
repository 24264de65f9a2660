/*
 * Holds the result of a follow action on a circle: follower count, follow flag and post count,
 * read from the keys follows, isFollow and topics. Each one defaults to 0 when its key is missing
 * or not numeric.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class CircleFollowerAction extends BaseEntity {

    private static final long serialVersionUID = 923180903664316863L;
    private int               follows;
    private int               isFollow;
    private int               postCount;

    public int getFollows() {
        return follows;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public int getPostCount() {
        return postCount;
    }

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        follows = json.optInt("follows");
        isFollow = json.optInt("isFollow");
        // The post count comes from "topics", the same key Circle reads for its own post count.
        postCount = json.optInt("topics");
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    @Override
    public String toString() {
        return "CircleFollowerAction{" + "follows=" + follows + ", isFollow=" + isFollow + ", postCount=" + postCount + '}';
    }
}
