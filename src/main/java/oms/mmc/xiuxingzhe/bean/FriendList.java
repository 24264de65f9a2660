/*
 * Turns each JSON object into a Friend through that Friend's parseInfo, and carries a title that
 * callers set; parsing never fills it.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class FriendList extends BaseList<Friend> {

    public final static int TYPE_FANS = 0;
    public final static int TYPE_FOLLOWER = 1;

    private static final long serialVersionUID = -6074544514614899235L;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    @Override
    protected Friend parseEntity(JSONObject jsonObj) {
    	Friend mFriend = new Friend();
    	mFriend.parseInfo(jsonObj);
		return mFriend;
    }

}
