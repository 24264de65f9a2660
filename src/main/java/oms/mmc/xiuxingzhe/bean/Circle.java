/*
 * Describes a circle with its title, counters, image URLs and follow flag, plus a list of top
 * posts. parseInfo accepts two shapes. If the object has no "circle" child, the fields are read
 * straight from it and the method returns, so no tops are read. If it has one, the fields come
 * from that child and the sibling "tops" array is parsed into Post objects. CircleList elements go
 * through the same method and may use either shape.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Circle extends BaseEntity {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1576615909093023889L;

    /**
     * Holds the "circle_title" value.
     */
    private String            category;

    private int               followerCount;
    private int               postCount;

    private String            thumbUrl;
    private String            oriUrl;
    private int               isFollower;
    private String            description;
    private String            thumbUrlNew;
    /**
     * Read from the key "backgrond_url", spelled exactly as written in parseInfo.
     */
    private String            backgroundUrl;

    /**
     * Filled only when the JSON uses the nested "circle" shape; setTops replaces the list.
     */
    private List<Post>        tops             = new ArrayList<>();

    class Top {
        public String name;
        public String portrait;
        public String title;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getIsFollower() {
        return isFollower;
    }

    public String getOriUrl() {
        return oriUrl;
    }

    public int getPostCount() {
        return postCount;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getThumbUrlNew() {
        return thumbUrlNew;
    }

    /**
     * Returns the list held by this object, so caller changes show up in the circle.
     */
    public List<Post> getTops() {
        return tops;
    }

    @Override
    protected void parseInfo(JSONObject json) {
        super.parseInfo(json);
        JSONObject jobj = json.optJSONObject("circle");
        if (jobj == null) {
            // Flat shape: the circle fields sit at the top level of the object.
            id = json.optInt("circle_id");
            category = json.optString("circle_title");
            followerCount = json.optInt("follows");
            postCount = json.optInt("topics");
            thumbUrl = json.optString("thumb_url");
            oriUrl = json.optString("ori_url");
            isFollower = json.optInt("isFollow");
            description = json.optString("description");
            thumbUrlNew = json.optString("new_thumb_url");
            backgroundUrl = json.optString("backgrond_url");
            // Returning here skips both the tops loop and the debug log, so a flat object never
            // gets tops even if it carries a "tops" array.
            return;
        } else {
            jobj = json.optJSONObject("circle");
            if (jobj != null) {
                // Same keys as the flat branch, read from the nested circle object instead.
                id = jobj.optInt("circle_id");
                category = jobj.optString("circle_title");
                followerCount = jobj.optInt("follows");
                postCount = jobj.optInt("topics");
                thumbUrl = jobj.optString("thumb_url");
                oriUrl = jobj.optString("ori_url");
                isFollower = jobj.optInt("isFollow");
                description = jobj.optString("description");
                thumbUrlNew = jobj.optString("new_thumb_url");
                backgroundUrl = jobj.optString("backgrond_url");
            }
        }

        // "tops" is read from the outer object, beside "circle", not from inside it. Each object
        // entry becomes a Post through Post.parseInfo; entries that are not objects are skipped
        // and results are appended.
        JSONArray jsonArray = json.optJSONArray("tops");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json1 = jsonArray.optJSONObject(i);
                if (json1 != null) {
                    Post post = new Post();
                    post.parseInfo(json1);
                    tops.add(post);
                }
            }
        }

        // The debug log line is written only in the nested branch.
        Logger.d(toString());
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setIsFollower(int isFollower) {
        this.isFollower = isFollower;
    }

    public void setOriUrl(String oriUrl) {
        this.oriUrl = oriUrl;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumbUrlNew(String thumbUrlNew) {
        this.thumbUrlNew = thumbUrlNew;
    }

    public void setTops(List<Post> tops) {
        this.tops = tops;
    }

    @Override
    public String toString() {
        return "Circle{" + "category='" + category + '\'' + ", followerCount=" + followerCount + ", postCount=" + postCount + ", thumbUrl='"
                + thumbUrl + '\'' + ", oriUrl='" + oriUrl + '\'' + ", isFollower=" + isFollower + ", description='" + description + '\''
                + ", thumbUrlNew='" + thumbUrlNew + '\'' + ", backgroundUrl='" + backgroundUrl + '\'' + ", tops=" + tops + '}';
    }
}
