/*
 * Parses one home feed entry whose integer "type" decides how "content" is read: as an array of
 * Friend objects, or as a single Post, Circle or Campaign. Only the field that matches the type is
 * created, and the other three stay null.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeItem extends BaseEntity {
	private static final long serialVersionUID = -2166229170373807650L;
	public static final int TYPE_POST = 1; // 好友动态
	public static final int TYPE_RECOM_PERSON = 2; // 推荐善缘
	public static final int TYPE_SUBJECT = 3; // 感兴趣的圈子
	public static final int TYPE_CAMPAIGN = 4; // 正在共修
	public static final int TYPE_COUNT = 5; // 动态类型总共有几个

	private List<Friend> friends; // 推荐的朋友 type == 2
	private Post post; // 好友动态信息 type == 1
	private Circle circle; // 推荐的圈子 type == 3
	private Campaign campaign; // 推荐的共修 type == 4
	private int type;

	public Campaign getCampaign() {
		return campaign;
	}

	public Circle getCircle() {
		return circle;
	}

	public List<Friend> getFriends() {
		return friends;
	}

	public Post getPost() {
		return post;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void parseInfo(JSONObject jo) {
		super.parseInfo(jo);
		// A missing type or a type of 0 skips every branch, and so does an unknown nonzero type;
		// in both cases all four content fields stay null.
		type = jo.optInt("type", 0);
		JSONObject content = null;
		if (0 != type) {
			if (TYPE_RECOM_PERSON == type) {
				Logger.d("推荐善缘");
				// The list is created before the array is checked, so a type 2 item always has a
				// non-null but possibly empty friends list; null array entries are skipped.
				friends = new ArrayList<Friend>();
				JSONArray ja = jo.optJSONArray("content");
				if (null != ja) {
					for (int i = 0; i < ja.length(); i++) {
						content = ja.optJSONObject(i);
						if (null != content) {
							Friend friend = new Friend();
							friend.parseInfo(content);
							friends.add(friend);
						}
					}
				}
			} else if (TYPE_POST == type) {
				Logger.d("好友动态");
				// The Post is created even when content is missing, so getPost is non-null for
				// type 1.
				post = new Post();
				content = jo.optJSONObject("content");
				if (null != content) {
					post.parseInfo(content);
				}
				// Copies the post's id into the item, so a type 1 item's id matches its post's id;
				// with no content this is the id of an unparsed Post.
				id = post.getId();
			} else if (TYPE_SUBJECT == type) {
				Logger.d("感兴趣的圈子");
				circle = new Circle();
				content = jo.optJSONObject("content");
				if (null != content) {
					circle.parseInfo(content);
				}
			} else if (TYPE_CAMPAIGN == type) {
				Logger.d("正在共修");
				campaign = new Campaign();
				content = jo.optJSONObject("content");
				if (null != content) {
					campaign.parseInfo(content);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "HomeItem [friends=" + friends + ", post=" + post + ", circle="
				+ circle + ", campaign=" + campaign + ", type=" + type + "]";
	}

}
