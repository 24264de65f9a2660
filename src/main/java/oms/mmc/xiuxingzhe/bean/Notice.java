/*
 * Holds counts of new topics, replys, fans, comments, digs and system messages, plus optional
 * level-up and badge details in the nested LevelUp and BadgeUp classes. Two parseJson overloads
 * build it: the String one fills only the six counts, while the JSONObject one also reads
 * "levelUP" and "badgeUP". getCount and getDynamicCount return sums of the counts.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable
{
	private static final long serialVersionUID = -474743852630244739L;
	private int topics; // 新主题数
	private int replys; // 新回复数
	private int fans; // 新粉丝
	private int comments; // 新评论
	private int digs; // 新赞
	private int sys; // 系统通知
	/**
	 * 升级信息
	 */
	private LevelUp levelUp;

	/**
	 * 徽章
	 */
	private BadgeUp badgeUp;

	/**
	 * Returns null instead of throwing when the text is not valid JSON; the stack trace is
	 * printed.
	 */
	protected static JSONObject getJSONObject(String json)
	{
		JSONObject object = null;
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Never returns null: bad JSON yields a Notice with every count at 0. levelUp and badgeUp stay
	 * null even when the text contains them.
	 */
	public static Notice parseJson(String jsonString)
	{
		Notice notice = new Notice();
		JSONObject json = getJSONObject(jsonString);
		if (json != null) {
			notice.setTopics(json.optInt("topics"));
			notice.setFans(json.optInt("fans"));
			notice.setDigs(json.optInt("digs"));
			notice.setComments(json.optInt("comments"));
			notice.setReplys(json.optInt("replys"));
			notice.setSys(json.optInt("sys"));
		}
		return notice;
	}

	/**
	 * A null argument yields an all-zero Notice, the same result as bad text in the String
	 * overload.
	 */
	public static Notice parseJson(JSONObject json)
	{
		Notice notice = new Notice();
		if (json != null) {
			notice.setTopics(json.optInt("topics"));
			notice.setFans(json.optInt("fans"));
			notice.setDigs(json.optInt("digs"));
			notice.setComments(json.optInt("comments"));
			notice.setReplys(json.optInt("replys"));
			notice.setSys(json.optInt("sys"));

			// The keys are spelled with "UP" in capitals. Each field is set only when its key
			// holds a JSON object; otherwise it stays null.
			if (json.optJSONObject("levelUP") != null) {
				notice.setLevelUp(LevelUp.parseJson(json.optJSONObject("levelUP")));
			}

			if (json.optJSONObject("badgeUP") != null) {
				notice.setBadgeUp(BadgeUp.parseJson(json.optJSONObject("badgeUP")));
			}
		}
		return notice;
	}

	public BadgeUp getBadgeUp()
	{
		return badgeUp;
	}

	public int getComments()
	{
		return comments;
	}

	public int getCount()
	{
		// Sums all six counts. With digs 2, comments 1, replys 0, sys 1, topics 3 and fans 4 it
		// returns 11, while getDynamicCount for the same values leaves out topics and fans and
		// returns 4.
		return digs + comments + replys + sys + topics + fans;
	}

	public int getDigs()
	{
		return digs;
	}

	public int getDynamicCount()
	{
		return digs + comments + replys + sys;
	}

	public int getFans()
	{
		return fans;
	}

	public LevelUp getLevelUp()
	{
		return levelUp;
	}

	public int getReplys()
	{
		return replys;
	}

	public int getSys()
	{
		return sys;
	}

	public int getTopics()
	{
		return topics;
	}

	public void setBadgeUp(BadgeUp badgeUp)
	{
		this.badgeUp = badgeUp;
	}

	public void setComments(int comments)
	{
		this.comments = comments;
	}

	public void setDigs(int digs)
	{
		this.digs = digs;
	}

	public void setFans(int fans)
	{
		this.fans = fans;
	}

	public void setLevelUp(LevelUp levelUp)
	{
		this.levelUp = levelUp;
	}

	public void setReplys(int replys)
	{
		this.replys = replys;
	}

	public void setSys(int sys)
	{
		this.sys = sys;
	}

	public void setTopics(int topics)
	{
		this.topics = topics;
	}

	@Override
	public String toString()
	{
		// Nested objects print through their own toString, or as null when absent.
		return "Notice{" + "topics=" + topics + ", replys=" + replys + ", fans=" + fans + ", comments=" + comments + ", digs=" + digs + ", sys=" + sys + ", levelUp=" + levelUp + ", badgeUp=" + badgeUp + '}';
	}

	public static class LevelUp implements Serializable
	{
		private static final long serialVersionUID = 6901848994554140188L;
		public int level; // 等级
		public int bonus; // 奖励功德
		public int practice; // 修持
		public int merit; // 功德
		public int upgrade; // 升级

		public static LevelUp parseJson(JSONObject json)
		{
			// Returns null for a null argument; keys missing from the object leave their fields at
			// 0.
			if (json != null) {
				LevelUp levelUp = new LevelUp();

				levelUp.level = json.optInt("level");
				levelUp.bonus = json.optInt("bonus");
				levelUp.practice = json.optInt("practice");
				levelUp.merit = json.optInt("merit");
				levelUp.upgrade = json.optInt("upgrade");
				return levelUp;
			} else {
				return null;
			}

		}

		@Override
		public String toString()
		{
			return "LevelUp [level=" + level + ", bonus=" + bonus + ", practice=" + practice + ", merit=" + merit + ", upgrade=" + upgrade + "]";
		}

	}

	/**
	 * 徽章升级
	 * 
	 */
	public static class BadgeUp implements Serializable
	{

		private static final long serialVersionUID = 644332294554140188L;
		public int badgeType;
		public String badgeName;
		public String badgeContent;

		/**
		 * Reads snake_case keys. A missing badge_type gives 0, and a missing name or content gives
		 * an empty string.
		 */
		public static BadgeUp parseJson(JSONObject json)
		{
			if (json != null) {
				BadgeUp badgeUp = new BadgeUp();
				badgeUp.badgeType = json.optInt("badge_type");
				badgeUp.badgeContent = json.optString("badge_content");
				badgeUp.badgeName = json.optString("badge_name");
				return badgeUp;
			} else {
				return null;
			}

		}

		@Override
		public String toString()
		{
			return "BadgeUp{" + "badgeType=" + badgeType + ", badgeName='" + badgeName + '\'' + ", badgeContent='" + badgeContent + '\'' + '}';
		}
	}
}
