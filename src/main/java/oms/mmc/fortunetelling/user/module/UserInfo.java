/*
 * Holds one user's profile as a plain Serializable bean, so it can travel between screens as an
 * intent extra, as EmailCheck reads it under KEY_DATA. Each private field has a matching getter
 * and setter with no checks, so any value, including null strings, is stored as given. The USER_*
 * constants are string keys for the same attributes, and several differ from the field names they
 * belong to. toString builds a one-line dump of most fields for logging.
 */
package oms.mmc.fortunetelling.user.module;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * Declared explicitly so the serialized form keeps this version id when fields are added or
	 * removed, rather than one derived from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric id, kept apart from the string userId; the two have separate keys, "id" and
	 * "userId".
	 */
	private long id;
	private String userId; // 用户id
	private String name;// 用户名称
	private int socre;// 积分
	private int showBirhtday;// 是否公开了生日
	private String isWeiboSina;// 是否是sina微博登陆
	private int work;// 就业状态
	private int sex;// 性别
	private int showPhone;// 是否公开了电话号码
	private int love;// 恋爱状态
	private int showQQ;// 是否公开了QQ
	/**
	 * EmailCheck sets this to 2 once a verification request returns a non-null result.
	 */
	private int verifyemail; // 邮箱验证状态
	private String isWeiboQq;// 是否是qq微博登陆
	private int constellation;// 星座
	private String city;// 城市
	private String country;// 国家
	private String province;// 省份
	private int month;// 出生月份
	private int year;// 出生的年
	private int day;// 出生的日
	/**
	 * Has no USER_* key and is not included in toString.
	 */
	private boolean setupDate;
	private int hour;// 出生的小时
	private long birthdayDate; // 出生时间
	private String mobilePhone;// 手机号
	private String imagUrl;// 图像路径
	private String qq;// QQ
	/**
	 * Holds a drawable in memory, unlike imagUrl which holds the image path; toString prints it
	 * through the drawable's own toString.
	 */
	private Drawable head;
	private String email;// 邮箱地址
	/**
	 * Key names are not always the field names: socre maps to "score", showBirhtday to
	 * "isshowBirthday", isWeiboSina to "isWeibo", isWeiboQq to "isqq" and birthdayDate to
	 * "birthday".
	 */
	public final static String USER_INFO = "UserInfo";
	public final static String USER_ID = "id";
	public final static String USER_USERID = "userId";
	public final static String USER_NAME = "name";
	public final static String USER_SOCRE = "score";
	public final static String USER_SHOWBIRHTDAY = "isshowBirthday";
	public final static String USER_WORK = "work";
	public final static String USER_SEX = "sex";
	public final static String USER_SHOWPHONE = "isshowPhone";
	public final static String USER_LOVE = "love";
	public final static String USER_SHOWQQ = "isshowQQ";
	public final static String USER_EMAIL_VERIF = "verifyemail";
	public final static String USER_ISWEIBO_SINA = "isWeibo";
	public final static String USER_ISWEIBO_QQ = "isqq";
	public final static String USER_CONSTELLATION = "constellation";
	public final static String USER_CITY = "city";
	public final static String USER_COUNTRY = "country";
	public final static String USER_PROVINCE = "province";
	public final static String USER_MONTH = "month";
	public final static String USER_YEAR = "year";
	public final static String USER_DAY = "day";
	/**
	 * The hour field is keyed as "hour" even though the constant is named USER_HOURS.
	 */
	public final static String USER_HOURS = "hour";// 时辰
	public final static String USER_BIRHTDATE = "birthday";
	public final static String USER_MOBILEPHONE = "mobilephone";
	public final static String USER_IMAGEURL = "imgUrl";
	public final static String USER_QQ = "qq";
	public final static String USER_EMAIL = "email";

	public long getBirthdayDate() {
		return birthdayDate;
	}

	public String getCity() {
		return city;
	}

	public int getConstellation() {
		return constellation;
	}

	public String getCountry() {
		return country;
	}

	public int getDay() {
		return day;
	}

	public String getEmail() {
		return email;
	}

	public Drawable getHead() {
		return head;
	}

	public int getHour() {
		return hour;
	}

	public long getId() {
		return id;
	}

	public String getImagUrl() {
		return imagUrl;
	}

	public String getIsWeiboQq() {
		return isWeiboQq;
	}

	public String getIsWeiboSina() {
		return isWeiboSina;
	}

	public int getLove() {
		return love;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public int getMonth() {
		return month;
	}

	public String getName() {
		return name;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * 
	 * @return qq
	 */
	public String getQq() {
		return qq;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * 
	 * @return 是否公开了生日
	 */
	public int getShowBirhtday() {
		return showBirhtday;
	}

	/**
	 * 
	 * @return 是否公开了电话号码
	 */
	public int getShowPhone() {
		return showPhone;
	}

	/**
	 * 
	 * @return 是否公开QQ
	 */
	public int getShowQQ() {
		return showQQ;
	}

	public int getSocre() {
		return socre;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Returns the raw status int; the only value the shown code ever writes here is 2, from
	 * EmailCheck.
	 */
	public int getVerifyemail() {
		return verifyemail;
	}

	public int getWork() {
		return work;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Uses the is prefix because setupDate is the class's only boolean field; every other accessor
	 * uses get.
	 */
	public boolean isSetupDate() {
		return setupDate;
	}

	public void setBirthdayDate(long birthdayDate) {
		this.birthdayDate = birthdayDate;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHead(Drawable head) {
		this.head = head;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImagUrl(String imagUrl) {
		this.imagUrl = imagUrl;
	}

	public void setIsWeiboQq(String isWeiboQq) {
		this.isWeiboQq = isWeiboQq;
	}

	public void setIsWeiboSina(String isWeiboSina) {
		this.isWeiboSina = isWeiboSina;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setSetupDate(boolean setupDate) {
		this.setupDate = setupDate;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setShowBirhtday(int showBirhtday) {
		this.showBirhtday = showBirhtday;
	}

	public void setShowPhone(int showPhone) {
		this.showPhone = showPhone;
	}

	public void setShowQQ(int showQQ) {
		this.showQQ = showQQ;
	}

	public void setSocre(int socre) {
		this.socre = socre;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Called by EmailCheck with 2 after a successful code check; any int is accepted without range
	 * checks.
	 */
	public void setVerifyemail(int verifyemail) {
		this.verifyemail = verifyemail;
	}

	public void setWork(int work) {
		this.work = work;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Concatenates fields into "UserInfo [id=..., ...]"; isWeiboSina, isWeiboQq and setupDate are
	 * not printed, and null strings appear as "null".
	 */
	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", userId=" + userId + ", name=" + name
				+ ", socre=" + socre + ", showBirhtday=" + showBirhtday
				+ ", work=" + work + ", sex=" + sex + ", showPhone="
				+ showPhone + ", love=" + love + ", showQQ=" + showQQ
				+ ", verifyemail=" + verifyemail + ", constellation="
				+ constellation + ", city=" + city + ", country=" + country
				+ ", province=" + province + ", month=" + month + ", year="
				+ year + ", day=" + day + ", hour=" + hour + ", birthdayDate="
				+ birthdayDate + ", mobilePhone=" + mobilePhone + ", imagUrl="
				+ imagUrl + ", qq=" + qq + ", head=" + head + ", email="
				+ email + "]";
	}

}
