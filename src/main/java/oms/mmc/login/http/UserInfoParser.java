/*
 * Turns the server's JSON replies into UserInfo beans and checks a reply for one status code.
 * parseUserInfoResponse goes down through "content" then "info" and hands that object to
 * parseUserInfo, which copies each field into a new bean. None of the methods throws: a missing
 * level or a bad value is caught and printed. The caller then gets an empty or partly filled
 * UserInfo, or false from the status check.
 */
package oms.mmc.login.http;

import oms.mmc.xiuxingzhe.bean.Avator;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.bean.WechatInfo;

import org.json.JSONObject;

/**
 *  用户信息解析
 */
public class UserInfoParser {

	/**
	 * If "content" or "info" is missing, the null is caught here or inside parseUserInfo, and the
	 * caller gets a UserInfo with no fields set.
	 */
	public static UserInfo parseUserInfoResponse(JSONObject json) {
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject result = json.optJSONObject("content");
			JSONObject content = result.optJSONObject("info");
			userInfo = parseUserInfo(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	
	/**
	 * Returns true only when the text parses as JSON and its "status" is 12005. A missing status
	 * defaults to -1 and malformed text is caught, so both give false.
	 */
	public static boolean isStatus12005(String json_data) {
		try {
			JSONObject json = new JSONObject(json_data);
			final int LOGIN_ERROR_CODE = 12005;
			if (LOGIN_ERROR_CODE == json.optInt("status", -1)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Most fields use opt* reads, which give "" or 0 for absent keys. "username" uses getString,
	 * which throws when the key is absent. The catch then skips every later field, so the returned
	 * bean holds only the id.
	 */
	public static UserInfo parseUserInfo(JSONObject content) {
		UserInfo userInfo = new UserInfo();
		try {
			userInfo.setUserId(content.optString("id"));
			userInfo.setUserName(content.getString("username"));
			userInfo.setNickName(content.optString("nickname"));
			userInfo.setSex(content.optInt("gender"));
			userInfo.setLevel(content.optInt("level"));
			userInfo.setDescription(content.optString("description"));
			userInfo.setUserType(content.optInt("usertype"));
			userInfo.setFans(content.optInt("fans"));
			userInfo.setFollows(content.optInt("follows"));
			userInfo.setCollections(content.optInt("collections"));
			userInfo.setTopics(content.optInt("topics"));
			userInfo.setLocation(content.optString("location"));
			userInfo.setExperience(content.optInt("exp"));
			userInfo.setUpgradeExperience(content.optInt("upgrade"));
			userInfo.setIsFollow(content.optInt("isFollow"));
			
			userInfo.setMerit(content.optInt("merit"));
			userInfo.setPractice(content.optInt("practice"));
			
			userInfo.setEmail(content.optString("email"));
			// Only the value 1 counts as verified; 0, any other number, or an absent key (read as
			// 0) give false.
			userInfo.setVerifyEmail(content.optInt("email_verify") == 1);
			
			userInfo.setMagicName(content.optString("mage"));
			userInfo.setMagicHouse(content.optString("temple"));
			userInfo.setMagicDetail(content.optString("detail"));
			userInfo.setMagicNote(content.optString("magicnote"));
			userInfo.setBadgeCount(content.optInt("badgeCount"));
			userInfo.setToken(content.optString("token"));
			userInfo.setPhoneNumber(content.optString("user_phone"));
			userInfo.setIsNewsGift(content.optInt("isNewsGift"));
			
			// An Avator is always attached, even when "avator" is absent; its URLs are then simply
			// never set.
			Avator avator = new Avator();
			JSONObject avatorObj = content.optJSONObject("avator");
			if (avatorObj != null) {
				avator.setOriUrl(avatorObj.optString("ori_url"));
				avator.setThumbUrl(avatorObj.optString("thumb_url"));
			}
			userInfo.setAvatar(avator);

			WechatInfo wechatInfo = new WechatInfo();
			JSONObject wechatInfoObj = content.optJSONObject("wechat_info");
			// With no "wechat_info" object the name is null. An object without "domain" gives an
			// empty string instead, so callers may see either.
			if (wechatInfoObj == null) {
				wechatInfo.setWechatName(null);
			} else {
				wechatInfo.setWechatName(wechatInfoObj.optString("domain"));
			}
			userInfo.setWechatInfo(wechatInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	
	
}
