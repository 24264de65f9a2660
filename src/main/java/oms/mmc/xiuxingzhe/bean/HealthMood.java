/*
 * Holds a date, a week label and an integer mood for one entry, parsed from JSON by parseInfo;
 * MOOD_1 to MOOD_5 name the mood values 1 to 5.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class HealthMood extends BaseEntity {

    public static final  int MOOD_1 = 1;

    public static final  int MOOD_2 = 2;

    public static final  int MOOD_3 = 3;

    public static final  int MOOD_4 = 4;

    public static final  int MOOD_5 = 5;

	private static final long serialVersionUID = -4893333325041801111L;

	private String date;
    
    private String week;
    
    private int mood;

	public String getDate() {
		return date;
	}

	public int getMood() {
		return mood;
	}

	public String getWeek() {
		return week;
	}

	@Override
	protected void parseInfo(JSONObject jsonObject) {
		super.parseInfo(jsonObject);
		date = jsonObject.optString("date");
		week = jsonObject.optString("week");
		// When "mood" is missing, optInt gives 0, which matches none of the MOOD constants, so
		// range checks on mood will see an unnamed value.
		mood = jsonObject.optInt("mood");
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	@Override
	public String toString() {
		return "HealthMood{" +
				"date='" + date + '\'' +
				", week='" + week + '\'' +
				", mood=" + mood +
				'}';
	}
}
