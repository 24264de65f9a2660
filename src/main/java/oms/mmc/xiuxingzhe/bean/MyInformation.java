/*
 * Plain holder for a user's profile: name, face, sex, signature, email and several int counts,
 * each with a getter and setter. It extends BaseEntity but overrides no parsing hook, so its own
 * fields change only through the setters.
 */
package oms.mmc.xiuxingzhe.bean;

public class MyInformation extends BaseEntity {
	/**
	 * String fields start as null; the class neither trims nor validates what the setters store.
	 */
	private String name;
	private String face;
	private int sex;
	private String signature;
	/**
	 * Every count is a plain int that starts at 0. Nothing in this class computes, checks or
	 * bounds the values a setter stores.
	 */
	private int xiuxingzhiCount;
	private int gongdeCount;
	private String email;
	private int favoriteCount;
	private int noteCount;
	private int fansCount;
	private int followersCount;

	public String getEmail() {
		return email;
	}

	public String getFace() {
		return face;
	}

	public int getFansCount() {
		return fansCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	// 关注人数
	public int getFollowersCount() {
		return followersCount;
	}

	public int getGongdeCount() {
		return gongdeCount;
	}

	public String getName() {
		return name;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public int getXiuxingzhiCount() {
		return xiuxingzhiCount;
	}

	public static MyInformation parseJson(String jsonString) {
		return null;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public void setGongdeCount(int gongdeCount) {
		this.gongdeCount = gongdeCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setXiuxingzhiCount(int xiuxingzhiCount) {
		this.xiuxingzhiCount = xiuxingzhiCount;
	}
}
