/*
 * Parses a merit action result: the user and nick names, an upgrade value, the merit and practice
 * totals, and the bonus amounts from an optional nested "bonus" object.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class MeritAction extends BaseEntity {
	private static final long serialVersionUID = -3468374666935363232L;

	private int bonusMerit;
	private int bonusPractice;
	private int merit;
	private String nickName;
	private int practice;
	private int upgrade;
	private String userName;

	public int getBonusMerit() {
		return bonusMerit;
	}

	public int getBonusPractice() {
		return bonusPractice;
	}

	public int getMerit() {
		return merit;
	}

	public String getNickName() {
		return nickName;
	}

	public int getPractice() {
		return practice;
	}

	public int getUpgrade() {
		return upgrade;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	protected void parseInfo(JSONObject jo) {
		super.parseInfo(jo);
		// The JSON keys are lowercase ("username", "nickname") while the fields use camel case;
		// absent keys give empty strings or 0.
		userName = jo.optString("username");
		nickName = jo.optString("nickname");
		upgrade = jo.optInt("upgrade");
		merit = jo.optInt("merit");
		practice = jo.optInt("practice");
		// When the nested object is absent, both bonus fields keep their prior values instead of
		// being reset; on a fresh instance those values are 0.
		JSONObject bonusInfo = jo.optJSONObject("bonus");
		if (null != bonusInfo) {
			// Keys inside the nested object carry a "bonus_" prefix, unlike the top-level "merit"
			// and "practice" keys.
			bonusPractice = bonusInfo.optInt("bonus_practice");
			bonusMerit = bonusInfo.optInt("bonus_merit");
		}
	}

	public void setBonusMerit(int bonusMerit) {
		this.bonusMerit = bonusMerit;
	}

	public void setBonusPractice(int bonusPractice) {
		this.bonusPractice = bonusPractice;
	}

	public void setMerit(int merit) {
		this.merit = merit;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPractice(int practice) {
		this.practice = practice;
	}

	public void setUpgrade(int upgrade) {
		this.upgrade = upgrade;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "MeritAction [bonusPractice=" + bonusPractice + ", bonusMerit="
				+ bonusMerit + ", nickName=" + nickName + ", userName="
				+ userName + ", upgrade=" + upgrade + ", merit=" + merit
				+ ", practice=" + practice + "]";
	}

}
