/*
 * Per-user cache for message-centre data: the notice count, the private message list and the reply
 * list. Each is serialized through AppContext under a key made by hashing a fixed prefix plus the
 * current user name. Counts of new fans and dynamic updates live separately in the default
 * SharedPreferences, not per user. getUnreadCount combines the cached lists and the cached notice
 * count into one badge number.
 */
package oms.mmc.xiuxingzhe.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;

import oms.mmc.crypto.HashUtils;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.CommentList;
import oms.mmc.xiuxingzhe.bean.Message;
import oms.mmc.xiuxingzhe.bean.MessageList;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;

public class MessageStats {

	public MessageStats() {
	}

	public static void saveNoticeCount(AppContext app, int count) {
		UserInfo currentUser = app.getCurrentUser();
		// Hashing prefix plus user name keeps each account's cached count apart. This save path
		// calls getUserName() directly, so a current user must exist.
		String key = "key_notice_msg" + currentUser.getUserName(); // 获取唯一的键
		key = HashUtils.hash(key);
		AppContext.saveSerializable(count, key);
	}

	public static int getCachedNoticeCount(AppContext app) {
		String username = getCurrentUserName(app);
		// With no logged-in user there is no key, so the count is 0.
		if (TextUtils.isEmpty(username)) {
			return 0;
		}
		String key = "key_notice_msg" + username; // 获取唯一的键
		key = HashUtils.hash(key);

		Integer counts = (Integer) app.readSerializable(key);
		// A missing, zero or negative stored value all read back as 0.
		if (counts != null && counts > 0) {
			return counts;
		}

		return 0;
	}

	/** 存储私信列表 */
	public static void saveMessageList(AppContext app, MessageList msgList) {
		UserInfo currentUser = app.getCurrentUser();
		String key = "key_msg" + currentUser.getUserName(); // 获取唯一的键
		key = HashUtils.hash(key);
		AppContext.saveSerializable(msgList, key);
	}

	/** 获取缓存的私信列表 */
	public static MessageList getCachedMessageList(AppContext app) {
		String username = getCurrentUserName(app);
		if (TextUtils.isEmpty(username)) {
			return null;
		}
		String key = "key_msg" + username;
		key = HashUtils.hash(key);

		return (MessageList) app.readSerializable(key);
	}

	/** 存储回复列表 */
	public static void saveCommentList(AppContext app, CommentList commentList) {
		// Unlike the other savers, the user name comes from getCurrentUserName, so no current user
		// means the key is built from the prefix alone.
		String key = "key_reply" + getCurrentUserName(app);
		key = HashUtils.hash(key);
		AppContext.saveSerializable(commentList, key);
	}

	/** 获取缓存的回复列表 */
	public static CommentList getCachedCommentList(AppContext app) {
		String username = getCurrentUserName(app);
		if (TextUtils.isEmpty(username)) {
			return null;
		}
		String key = "key_reply" + username;
		key = HashUtils.hash(key);
		return (CommentList) app.readSerializable(key);
	}

	/**
	 * Counts unread private messages and replies, meaning every item whose isRead is not 1. The
	 * cached notice count is used only when that sum is 0. For example, 2 unread messages and 1
	 * unread reply return 3 and ignore the notice count, while 0 unread items return the cached
	 * notice count.
	 */
	public static int getUnreadCount(AppContext app) {
		int s = 0;
		MessageList msgList = getCachedMessageList(app);
		CommentList commentList = getCachedCommentList(app);
		if (msgList != null) {
			List<Message> list = msgList.getList();
			for (Message msg : list) {
				if (msg.isRead != 1) {
					s++;
				}
			}
			Logger.debug("message-->  size: " + s + " msgList:" + msgList.getList());
		}
		if (commentList != null) {
			List<Comment> list = commentList.getList();
			for (Comment msg : list) {
				if (msg.isRead != 1) {
					s++;
				}
			}
			Logger.debug("message-->  size: " + s + " commentList:" + commentList.getList());
		}
		if (s == 0) {
			s = getCachedNoticeCount(app);
		}
		Logger.debug("message-->  size: " + s + " cacheList:" + getCachedNoticeCount(app));
		return s;
	}

	public static void saveFansCount(Context context, Notice notice) {

		if (notice != null) {

			int count = notice.getFans();

			// commit() writes synchronously and returns only after the preference file is updated.
			getPreferences(context).edit().putInt("msg_news_fans", count).commit();

		}

	}

	public static int getDynamicCount(Context context) {
		return getPreferences(context).getInt("msg_news_dynamic", 0);
	}

	public static void clearNewsCounts(Context context) {

		// Resets both the fans and dynamic counters in a single edit, so they are cleared
		// together.
		getPreferences(context).edit().putInt("msg_news_fans", 0).putInt("msg_news_dynamic", 0).commit();
	}

	public static int getFansCount(Context context) {
		return getPreferences(context).getInt("msg_news_fans", 0);
	}

	public static void saveDynamicCount(Context context, Notice notice) {
		if (notice != null) {

			int count = notice.getDynamicCount();

			getPreferences(context).edit().putInt("msg_news_dynamic", count).commit();

			Logger.debug("[msg] current version =" + getDynamicCount(context));

		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns an empty string instead of null when nobody is logged in, so the key builders and
	 * emptiness checks never see null.
	 */
	private static String getCurrentUserName(AppContext app) {
		UserInfo user = app.getCurrentUser();
		if (user == null) {
			return "";
		}
		return user.getUserName();
	}

}
