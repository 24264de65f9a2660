/*
 * Holds a follow count and a followed flag parsed from JSON after the superclass step.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class FollowerAction extends BaseEntity {

    private int follows;// 关注数
    private int isFollow;// 是否关注
    
    private static final long serialVersionUID = 923180903664316863L;

    
	public int getFollows() {
		return follows;
	}
	public void setFollows(int follows) {
		this.follows = follows;
	}
	public int getIsFollow() {
		return isFollow;
	}
	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}
	
	@Override
	public String toString() {
		return "FollowerAction [follows=" + follows + ", isFollow="
				+ isFollow + "]";
	}
	/**
	 * optInt leaves follows or isFollow at 0 when its key is missing or not numeric.
	 */
	@Override
	protected void parseInfo(JSONObject jsonObj) {
		super.parseInfo(jsonObj);
		follows = jsonObj.optInt("follows");
		isFollow = jsonObj.optInt("isFollow");
	}
	
}
