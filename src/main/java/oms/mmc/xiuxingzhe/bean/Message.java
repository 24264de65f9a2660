/*
 * Parses one message entry whose fields all sit inside a nested "content" object, alongside
 * constant sets that name the type, action and read-state codes. Parsing does not check type or
 * action against these constants; both are stored as received. parseInfo does not fill isRead, so
 * it stays 0, equal to IS_READ_FALSE, unless set directly.
 */
package oms.mmc.xiuxingzhe.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message extends BaseEntity {
	private static final long serialVersionUID = -5491648828618391482L;

	public static final int TYPE_CONTENT_TOPICS = 1;
	public static final int TYPE_CONTENT_ACTIVITY = 2;
	public static final int TYPE_CONTENT_SYS = 3;

	public static final int ACTION_CHANGEPASSWORD = 1;
	public static final int ACTION_BINDEMAIL = 2;
	public static final int ACTION_EDITUSERINFO = 3;
	public static final int ACTION_MAGIC_INDENT = 4;

	public static final int TYPE_MSG_TOPICS = 1;// 用户的主题收藏
	public static final int TYPE_MSG_COLLECTION = 2;// 用户的活动收藏
	public static final int TYPE_MSG_REPLY = 3;// 主题被回复
	public static final int TYPE_MSG_JOIN = 4;// 活动收到回复
	public static final int TYPE_MSG_SYS = 5;// 系统消息

	public static final int IS_READ_FALSE = 0; // 未读
	public static final int IS_READ_TRUE = 1; // 已读

	public int action;
	public Attachment avator;
	public String content;
	public int isRead;
	public int messageId;
	public String nickname;
	public String posttime;
	public String title;
	public int type;
	public List<String> user;
	/** 用户名 */
	public String username;

	@Override
	protected void parseInfo(JSONObject jo) {
		super.parseInfo(jo);
		JSONObject jo_content = jo.optJSONObject("content");
		// Without a content object every field keeps its default, and user and avator stay null.
		if (jo_content != null) {
			type = jo_content.optInt("type");
			action = jo_content.optInt("action");
			username = jo_content.optString("username");
			nickname = jo_content.optString("nickname");
			posttime = jo_content.optString("posttime");
			title = jo_content.optString("title");
			messageId = jo_content.optInt("message_id");
			// The body text comes from the key "detail", not from "content".
			content = jo_content.optString("detail");

			// Once a content object is parsed, user is non-null; each entry is read as a string,
			// and a missing or empty "userList" leaves the list empty.
			user = new ArrayList<String>();
			JSONArray ja_theme_join = jo_content.optJSONArray("userList");
			if (ja_theme_join != null && ja_theme_join.length() != 0) {
				for (int i = 0; i < ja_theme_join.length(); i++) {
					user.add(ja_theme_join.optString(i));
				}
			}
			// Created before the lookup, so avator is non-null whenever content exists, even if
			// "avator" is absent.
			avator = new Attachment();
			JSONObject jo_avator = jo_content.optJSONObject("avator");
			if (jo_avator != null) {
				avator.parseInfo(jo_avator);
			}
		}
	}

	@Override
	public String toString() {
		return "Message [username=" + username + ", nickname=" + nickname
				+ ", avator=" + avator + ", posttime=" + posttime + ", title="
				+ title + ", messageId=" + messageId + ", content=" + content
				+ ", isRead=" + isRead + ", type=" + type + ", action="
				+ action + ", user=" + user + "]";
	}

}
