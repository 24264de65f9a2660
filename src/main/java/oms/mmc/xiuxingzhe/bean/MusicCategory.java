/*
 * Describes one music category: its URL and an alternate "_hk" URL, title, int flag, logo URL, id
 * and a read marker. Instances come either from the constructors or from parseInfo, which fills
 * them from a JSON object after BaseEntity's own parsing.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 音乐分类Entity.
 *
 */
public class MusicCategory extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -2816328098661087440L;
	/**
	 * 最新发布
	 */
	public static final int CATEGORY_NEWS = 1;
	/**
	 * 最热发布
	 */
	public static final int CATEGORY_HOT = 2;
	/**
	 * 地址.
	 */
	private String categoryUrl;
	/**
	 * Set only by the six-argument constructor, parseInfo or its setter; the five-argument
	 * constructor leaves it null.
	 */
	private String categoryUrlHK;
	/**
	 * 分类标题.
	 */
	private String categoryName;
	/**
	 * 分类标记.
	 */
	private int categoryFlag;
	/**
	 * 已阅读.
	 */
	public int isRead;
	/**
	 * 分类大图Url
	 */
	private String categoryLogo;

	/**
	 * Neither constructor sets it, so it stays 0 unless parseInfo reads "categoryid" or
	 * setCategoryId is called.
	 */
	private int categoryId;

	public MusicCategory() {

	}

	/**
	 * Takes no HK URL, so categoryUrlHK stays null and categoryId stays 0.
	 */
	public MusicCategory(String categoryUrl, String categoryName, int categoryFlag, String categoryLogo, int isRead) {
		this.categoryUrl = categoryUrl;
		this.categoryName = categoryName;
		this.categoryFlag = categoryFlag;
		this.categoryLogo = categoryLogo;
		this.isRead = isRead;
	}

	public MusicCategory(String categoryUrl, String categoryUrlHK, String categoryName, int categoryFlag, String categoryLogo, int isRead) {
		this.categoryUrl = categoryUrl;
		this.categoryUrlHK = categoryUrlHK;
		this.categoryName = categoryName;
		this.categoryFlag = categoryFlag;
		this.categoryLogo = categoryLogo;
		this.isRead = isRead;
	}

	public int getCategoryFlag() {
		return categoryFlag;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryLogo() {
		return categoryLogo;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryUrl() {
		return categoryUrl;
	}

	public String getCategoryUrlHK() {
		return categoryUrlHK;
	}

	/**
	 * isRead is also a public field, so code can change it directly without going through
	 * setIsRead.
	 */
	public int getIsRead() {
		return isRead;
	}

	@Override
	protected void parseInfo(JSONObject json) {
		super.parseInfo(json);
		categoryUrl = json.optString("categoryurl");
		categoryUrlHK = json.optString("categoryurl_hk");
		categoryName = json.optString("categoryname");
		categoryFlag = json.optInt("categoryflag");
		categoryLogo = json.optString("categorylogo");
		categoryId = json.optInt("categoryid");
	}

	public void setCategoryFlag(int categoryFlag) {
		this.categoryFlag = categoryFlag;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryLogo(String categoryLogo) {
		this.categoryLogo = categoryLogo;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}

	public void setCategoryUrlHK(String categoryUrlHK) {
		this.categoryUrlHK = categoryUrlHK;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		return "MusicCategory{" +
				"categoryUrl='" + categoryUrl + '\'' +
				", categoryUrlHK='" + categoryUrlHK + '\'' +
				", categoryName='" + categoryName + '\'' +
				", categoryFlag=" + categoryFlag +
				", categoryLogo='" + categoryLogo + '\'' +
				", isRead=" + isRead +
				", categoryId=" + categoryId +
				'}';
	}
}
